/*
 * Holds one shared Sentinel, created when this class is initialized.
 */
package application.khassida.touba.com;

final class SentinelHolder {
    public static final Sentinel INSTANCE = new Sentinel((byte) 0);
}
