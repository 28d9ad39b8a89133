/*
 * Background sweep over Audio50709's playlist that reconciles each item's cache record with the
 * keep-cache and auto-download settings and with the player's state. doInBackground reads the
 * shared playlist, cache service and audio service from the activity. onPostExecute redraws the
 * list only when a record changed.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Task for synchronizing the audio cache with the current state of the playlist
final class CacheRefreshTask3 extends AsyncTask<Object, Void, Boolean> {
    Audio50709 audio;

    /**
     * Runs off the UI thread and returns whether any cache entry changed. A downloaded entry loses
     * its mark unless its file is kept and still cached; a queued entry is downloaded when that is
     * enabled; the playing track's entry follows the player's state.
     */
    protected final Boolean doInBackground(Object... params) {
        Playlist playlist = audio.playlist;
        AudioCacheService cache = audio.audioCacheService;
        AudioService service = audio.audioService;
        if (playlist == null || cache == null)
            return false;
        boolean keep = AppPrefs.isKeepCache();
        boolean download = AppPrefs.isAutoDownloadEnabled();
        // The player counts as playing this list only if a service exists and holds the same
        // playlist; otherwise current is empty and no item is current.
        boolean playing = service != null && playlist.isSamePlaylist(service.getPlaylist());
        AudioItem current = playing ? service.getCurrentItem() : AudioItem.empty();
        boolean changed = false;
        // A cancel stops the loop between items, and changes already made stay.
        for (int i = 0; i < playlist.size() && !isCancelled(); i++) {
            AudioItem item = playlist.getItem(i);
            String key = item.getUri();
            boolean isCurrent = playing && item.isSameAs(current);
            if (cache.containsItem(key)) {
                CacheItem cached = cache.getItem(key);
                if (cached.isDownloaded() && !(keep && audio.isCached(key))) {
                    cache.setDownloaded(key, false);
                    changed = true;
                }
                CacheState state = cached.getStatus();
                // Queued downloads start only when the audio service is non-null, auto-download is
                // on and the item is cacheable; starting one does not count as a change.
                if (service != null && download && state == CacheState.QUEUED && item.isCacheable()) {
                    cache.download(key, false, false);
                } else if (service != null && (state == CacheState.PLAYING || state == CacheState.STREAMING)
                        && !isCurrent) {
                    cache.setStatus(key, CacheState.STOPPED);
                    changed = true;
                }
            }
            // isCurrent implies that service is non-null. Paused wins over streaming; for example,
            // a paused stream becomes PAUSED. While the current item plays, every run reports a
            // change, so the list is redrawn each time.
            if (isCurrent && (service.isPlaying() || service.isPaused())) {
                cache.setStatus(key, service.isPaused() ? CacheState.PAUSED
                        : service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                changed = true;
            }
        }
        return changed;
    }

    protected final void onPostExecute(Boolean changed) {
        // The list is redrawn only when at least one entry changed and the task was not cancelled.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
