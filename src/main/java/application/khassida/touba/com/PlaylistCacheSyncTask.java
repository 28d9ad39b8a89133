package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheSyncTask extends AsyncTask<Object, Integer, Boolean> {

    PlaylistCacheSyncTask() {
    }

    /**
     * Has to be set before execute(); doInBackground uses it without a null check.
     */
    Audio50841 audio;

    @Override
    protected final Boolean doInBackground(Object[] params) {
        // Can't do anything without both a playlist and a cache service handle
        if (audio.playlist == null || audio.cacheService == null) {
            return false;
        }

        // Pull the two preference bits that shape the sync logic
        boolean cleanupEnabled = AppPrefs.isCachingEnabled();
        // Both preferences are read once per run, so a change during a sync applies only to the
        // next run.
        boolean downloadEnabled = AppPrefs.isBackgroundDownloadEnabled();

        // Playback states are only synced while the audio service is connected.
        boolean serviceConnected = audio.audioService != null;

        // Only treat the current item specially if the audio service is on the
        // same playlist.
        boolean serviceMatches = serviceConnected &&
                audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
        AudioItem current = null;
        if (serviceConnected) {
            // When the service holds another list, items are compared against AudioItem.none()
            // rather than a track from that other list.
            current = serviceMatches ? audio.audioService.getCurrentItem() : AudioItem.none();
        }

        boolean statusChanged = false;

        // Walk every slot in the playlist.
        int count = audio.playlist.size();
        for (int idx = 0; idx < count; idx++) {
            // Checked before each item. A cancelled run returns the changes made so far, and the
            // list is then not refreshed.
            if (isCancelled()) break;

            AudioItem item = audio.playlist.getItem(idx);
            if (item == null) continue;

            String key = item.getKey();
            boolean isCurrent = serviceConnected && item.isSameAs(current);
            CacheItem cached = null;

            if (audio.cacheService.containsItem(key)) {
                cached = audio.cacheService.getItem(key);

                // Clear the download flag unless caching is enabled and the
                // item is still playing.
                if (cached.isDownloaded()) {
                    // The downloaded flag is kept only when caching is enabled and the item's
                    // cache file is still there.
                    boolean pinned = cleanupEnabled && audio.isCached(key);
                    if (!pinned) {
                        audio.cacheService.setDownloaded(key, false);
                        statusChanged = true;
                    }
                }

                if (serviceConnected) {
                    // Queued items are handed back to the cache service for download.
                    CacheState status = cached.getStatus();
                    if (downloadEnabled && status == CacheState.QUEUED) {
                        // The item must be downloadable and have a non-empty source.
                        if (item.isDownloadable() && !item.getUri().isEmpty()) {
                            audio.cacheService.download(item.getKey(), false, false);
                        }
                    }
                    // If nobody is actually playing it anymore, flip any stuck
                    // PLAYING/STREAMING status back to STOPPED so the UI doesn't
                    // show phantom playback indicators.
                    else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                        if (!serviceMatches || !isCurrent) {
                            audio.cacheService.setStatus(key, CacheState.STOPPED);
                            statusChanged = true;
                        }
                    }
                }
            }

            // The currently playing item gets its real status mirrored back
            // to the cache service.
            if (serviceMatches && isCurrent) {
                // This runs even if the cache service has no entry for the key. A player that is
                // neither playing nor paused leaves the status unchanged.
                if (audio.audioService.isPlaying()) {
                    if (audio.audioService.isStreaming()) {
                        audio.cacheService.setStatus(key, CacheState.STREAMING);
                        statusChanged = true;
                    } else {
                        audio.cacheService.setStatus(key, CacheState.PLAYING);
                        statusChanged = true;
                    }
                } else if (audio.audioService.isPaused()) {
                    audio.cacheService.setStatus(key, CacheState.PAUSED);
                    statusChanged = true;
                }
            }
        }

        return statusChanged;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // If the task was cancelled, don't touch the UI even if some status
        // changed before we stopped.
        if (isCancelled()) return;

        // Unboxing never sees null, because doInBackground always returns a boolean.
        if ((boolean) result) {
            // Only refresh the list if something actually changed
            BaseAdapter baseAdapter = (BaseAdapter) audio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
