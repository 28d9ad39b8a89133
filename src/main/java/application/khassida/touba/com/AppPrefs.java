/*
 * Fixed cache settings: two constant answers and a live storage check, which the cache tasks read
 * through many alias methods. Nothing is stored, and every call works out its answer afresh.
 */
package application.khassida.touba.com;

import android.os.Environment;

/**
 * The cache settings the cache tasks read. No screen changes them: a track's downloaded mark stays
 * while its cached file is there, and tracks left queued are downloaded when the list refreshes.
 * The tasks read them under many names.
 */
final class AppPrefs {

    /**
     * The class is not meant to be instantiated, since all its members are static.
     */
    private AppPrefs() {
    }

    /** A downloaded mark stays on a track whose cached file is still there. */
    static boolean isKeepCache() {
        return true;
    }

    /** Tracks left queued in the cache are downloaded when the list refreshes. */
    static boolean isAutoDownloadEnabled() {
        return true;
    }

    /** External storage, where the cache directory is, can be written. */
    static boolean isStorageAvailable() {
        // Only the fully mounted state counts, so a read-only mount (MEDIA_MOUNTED_READ_ONLY) or
        // absent storage gives false; calling equals on the constant also copes with a null state.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * All fourteen here return true through isKeepCache, so changing isKeepCache changes every one
     * of them.
     */
    static boolean a() { return isKeepCache(); }
    static boolean isCachingEnabled() { return isKeepCache(); }
    static boolean isKeepInUseEnabled() { return isKeepCache(); }
    static boolean isSignoffEnabled() { return isKeepCache(); }
    static boolean shouldKeepCache() { return isKeepCache(); }
    static boolean isCleanupEnabled() { return isKeepCache(); }
    static boolean isFileCheckEnabled() { return isKeepCache(); }
    static boolean isAutoDownload() { return isKeepCache(); }
    static boolean isCacheWifiOnly() { return isKeepCache(); }
    static boolean dontClearCachedForActivePlaylist() { return isKeepCache(); }
    static boolean isDeleteAfterPlay() { return isKeepCache(); }
    static boolean isAutocacheEnabled() { return isKeepCache(); }
    static boolean keepActiveItems() { return isKeepCache(); }
    static boolean isAutoCache() { return isKeepCache(); }

    /**
     * All twelve here return isAutoDownloadEnabled's value, which is true, and they follow it if
     * it changes.
     */
    static boolean b() { return isAutoDownloadEnabled(); }
    static boolean autoDownload() { return isAutoDownloadEnabled(); }
    static boolean isAutoCacheEnabled() { return isAutoDownloadEnabled(); }
    static boolean isBackgroundCachingEnabled() { return isAutoDownloadEnabled(); }
    static boolean isBackgroundDownloadEnabled() { return isAutoDownloadEnabled(); }
    static boolean isCacheEnabled() { return isAutoDownloadEnabled(); }
    static boolean isDownloadEnabled() { return isAutoDownloadEnabled(); }
    static boolean isPreloadEnabled() { return isAutoDownloadEnabled(); }
    static boolean isQueueEnabled() { return isAutoDownloadEnabled(); }
    static boolean isDownloadMissing() { return isAutoDownloadEnabled(); }
    static boolean isCachePlaylistsEnabled() { return isAutoDownloadEnabled(); }
    static boolean isManualMode() { return isAutoDownloadEnabled(); }
}
