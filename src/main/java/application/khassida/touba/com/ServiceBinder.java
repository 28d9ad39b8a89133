/*
 * The service reference is fixed at construction, and a() returns the same object as getService().
 */
package application.khassida.touba.com;

import android.os.Binder;

/**
 * The binder a service hands the screens that bind to it in this process: getService() is the
 * service itself.
 */
class ServiceBinder<S> extends Binder {

    /**
     * The type parameter lets each service be handed back as its own class, with no cast.
     */
    private final S service;

    ServiceBinder(S service) {
        this.service = service;
    }

    S getService() {
        return service;
    }

    S a() {
        return getService();
    }
}
