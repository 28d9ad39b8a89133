/*
 * Builds a ServiceCacheListener bound to the service the loader receiver holds, adding no
 * behaviour of its own.
 */
package application.khassida.touba.com;

/** The listener of a map the loader receiver put in place: as ServiceCacheListener. */
final class LoaderCacheListener extends ServiceCacheListener {

    LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
