/*
 * Holds one shared token, created when this class is first initialized.
 */
package application.khassida.touba.com;

final class TokenHolder {
    static public final PrivateConstructorToken token = new PrivateConstructorToken((byte) 0);
}
