/*
 * Stateless marker type that can be built outside itself only through the package-private byte
 * constructor.
 */
package application.khassida.touba.com;

public final class Sentinel {
    private Sentinel() {
    }

    Sentinel(byte b) {
        this();
    }
}
