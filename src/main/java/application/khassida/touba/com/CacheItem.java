/*
 * Serializable per-track cache record that starts as NONE, not downloaded, with zero progress.
 * Every boolean accessor returns the downloaded flag, and both state accessors return state.
 */
package application.khassida.touba.com;

import java.io.Serializable;

/**
 * A track's record in the cache map: its state, its saved progress, the path of its cached file
 * and whether that file was downloaded.
 */
final class CacheItem implements Serializable {

    /**
     * Fixed so that serialized records stay readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    CacheState state = CacheState.NONE;
    int progress;
    String filePath = "";
    boolean downloaded;

    /** The record of a track the cache does not hold. */
    static CacheItem empty() {
        // Returns a new instance on each call, so callers can change it independently.
        return new CacheItem();
    }

    CacheState getState() {
        return state;
    }

    CacheState getStatus() {
        return getState();
    }

    CacheState b() {
        return getState();
    }

    boolean isDownloaded() {
        return downloaded;
    }

    boolean isCached() {
        return isDownloaded();
    }

    boolean isMarked() {
        return isDownloaded();
    }

    boolean isAutoCached() {
        return isDownloaded();
    }

    boolean isCaching() {
        return isDownloaded();
    }

    boolean c() {
        return isDownloaded();
    }
}
