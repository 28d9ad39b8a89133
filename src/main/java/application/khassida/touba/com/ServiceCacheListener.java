/*
 * Adapts CacheListener to AudioCacheService: each status report for an item URL goes unchanged to
 * broadcastStatusChange, so callers need no reference to the service itself.
 */
package application.khassida.touba.com;

/** Broadcasts each state change of the service's cache map as STATUS_CHANGE. */
class ServiceCacheListener implements CacheListener {

    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String itemUrl, CacheState status) {
        service.broadcastStatusChange(itemUrl, status);
    }
}
