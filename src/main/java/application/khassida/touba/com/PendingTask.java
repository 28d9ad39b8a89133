/*
 * Declares the cache operations, each keyed by an item's URL or URI: per-item progress,
 * CacheState, file path and downloaded flag, plus the cache directory, lookups, file-name and path
 * building, and a CacheListener. The interface holds no state; the map behind it keeps the
 * entries.
 */
package application.khassida.touba.com;

/** The cache map's operations, which AudioCacheService forwards to the map it holds. */
interface PendingTask {
    void setProgress(String itemUrl, int progress);
    void updateItem(String itemUrl, int progress, CacheState status);
    void setStatus(String itemUrl, CacheState status);
    void setListener(CacheListener listener);
    void setFilePath(String itemUrl, String path);
    void setDownloaded(String itemUrl, boolean downloaded);
    String getCacheDirectory();
    CacheItem getItem(String fromUri);
    String getFilePath(String key);
    String getFileName(String key);
    boolean isCached(String fromUri);
    CacheState getStatus(String fromUri);
    boolean containsItem(String fromUri);
    String createFilePath(String url);
}
