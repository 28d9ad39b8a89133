/*
 * Receives FileDeleteTask's result on the main thread and turns it into cache updates and a
 * broadcast through AudioCacheService.
 */
package application.khassida.touba.com;

/**
 * Ends AudioCacheService.deleteCached once the file is deleted: the track is marked not downloaded
 * and READY, as for a file already gone, and DELETED is broadcast. A file that could not be
 * deleted gives ERROR.
 */
final class DeleteCallback {

    private final AudioCacheService service;
    private final String url;
    private final String filePath;

    DeleteCallback(AudioCacheService service, String url, String filePath) {
        this.service = service;
        this.url = url;
        this.filePath = filePath;
    }

    /**
     * deleted is the value of File.delete, so false covers both a missing file and one that could
     * not be removed.
     */
    void onDeleted(boolean deleted) {
        // The cache entry is updated before broadcastDeleted, so the service already holds the new
        // state when the broadcast goes out.
        if (deleted) {
            service.setDownloaded(url, false);
            service.setStatus(url, CacheState.READY);
            service.broadcastDeleted(url, filePath);
        } else {
            // On failure the cache entry is left as it was.
            service.broadcastFileError(filePath);
        }
    }
}
