/*
 * Token whose only constructor reachable from outside ignores its byte argument.
 */
package application.khassida.touba.com;

public final class PrivateConstructorToken {
    private PrivateConstructorToken() {
    }

    PrivateConstructorToken(byte b) {
        this();
    }
    
}
