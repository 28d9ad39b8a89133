/*
 * NONE is the state of a fresh CacheItem, and the last four values describe playback rather than
 * the download.
 */
package application.khassida.touba.com;

/**
 * State of a cached track: its download (QUEUED to DOWNLOADED, CANCELLED or ERROR, READY once it
 * is there to play) and, while it plays, its playback.
 */
enum CacheState {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, STREAMING, PAUSED, STOPPED
}
