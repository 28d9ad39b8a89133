package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background sync of the cache service's item states for Activity 50748 with
 * its playlist and the current playback state. Returns whether anything changed.
 */
final class CacheSyncTask3 extends AsyncTask<Object, Integer, Boolean> {
    /**
     * Has to be set before execute(); doInBackground uses it without a null check.
     */
    Audio50748 audio;

    @Override
    protected final Boolean doInBackground(Object[] params) {
        // Needs the playlist, and the cache service has to be connected.
        if (audio.playlist == null || audio.audioCacheService == null) {
            return false;
        }

        // Preferences are read once per run, so a change during a sync applies to the next run.
        boolean autoDownload = AppPrefs.isCachingEnabled();
        boolean backgroundDl = AppPrefs.isBackgroundDownloadEnabled();
        boolean changed = false;

        // Playback states are only synced while the audio service is connected.
        final boolean serviceConnected = audio.audioService != null;

        // Does the audio service think this is the same playlist we've got?
        boolean sameList = serviceConnected &&
                audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
        AudioItem activeTrack = null;
        if (serviceConnected) {
            // When the service holds another list, items are compared against AudioItem.none()
            // rather than a track from that other list.
            activeTrack = sameList ? audio.audioService.getCurrentItem() : AudioItem.none();
        }

        final int total = audio.playlist.size();
        // Cancellation is checked before each item. A cancelled run returns the changes made so
        // far, but onPostExecute does not refresh the list for it.
        for (int i = 0; i < total && !isCancelled(); i++) {
            AudioItem item = audio.playlist.getItem(i);
            if (item == null) continue;

            final String key = item.getKey();
            boolean isCurrent = serviceConnected && item.isSameAs(activeTrack);

            if (audio.audioCacheService.containsItem(key)) {
                CacheItem cached = audio.audioCacheService.getItem(key);

                // Strip the downloaded flag unless caching is enabled and the
                // item's file is still cached.
                if (cached.isDownloaded()) {
                    // The downloaded flag is kept only when caching is enabled and the item's
                    // file is still cached.
                    boolean running = autoDownload && audio.isCached(key);
                    if (!running) {
                        audio.audioCacheService.setDownloaded(key, false);
                        changed = true;
                    }
                }

                if (serviceConnected) {
                    // Queued items are handed back to the cache service for
                    // download. Items with no source aren't downloadable, so skip 'em.
                    CacheState status = cached.getStatus();
                    if (backgroundDl && status == CacheState.QUEUED) {
                        // The item must be downloadable and have a non-empty source.
                        if (item.isDownloadable() && !item.getUri().isEmpty()) {
                            audio.audioCacheService.download(item.getKey(), false, false);
                        }
                    } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                        if (!sameList || !isCurrent) {
                            // marked as playing, but it's not the current item anymore
                            audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                }
            }

            // the entry we're currently playing gets real-time state updates
            if (sameList && isCurrent) {
                // This runs even if the cache service has no entry for the key. A player that is
                // neither playing nor paused leaves the status as it is.
                if (audio.audioService.isPlaying()) {
                    if (audio.audioService.isStreaming()) {
                        audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                        changed = true;
                    } else {
                        audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                        changed = true;
                    }
                } else if (audio.audioService.isPaused()) {
                    audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                    changed = true;
                }
            }
        }

        return changed;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // cancelled tasks should be totally quiet, don't touch the UI
        if (isCancelled()) return;

        // Unboxing never sees null, because doInBackground always returns a boolean.
        if ((boolean) result) {
            BaseAdapter listAdapter = (BaseAdapter) audio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
