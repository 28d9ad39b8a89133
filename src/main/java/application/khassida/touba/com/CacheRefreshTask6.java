/*
 * On a background thread, brings the cache records for every track in the activity's playlist in
 * line with current settings and playback, then refreshes the list view if any record changed.
 * With the playback service bound, each pass does four things: it clears auto-cache flags that are
 * no longer allowed, requests caching for queued items, resets stale PLAYING or STREAMING marks to
 * STOPPED and writes a fresh status for the now-playing track. Without the service, only the
 * auto-cache pass runs. The loop checks isCancelled on each step, so a cancel stops it early.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask6 extends AsyncTask {
    /**
     * The constructor does not set this field, so the creator must assign it before execute; every
     * method here dereferences it.
     */
    Audio53251 audio;
    
    protected final Object doInBackground(Object[] params) {
        String id;
        boolean changed = false;
        if (audio.playlist != null && audio.audioCacheService != null) {
            boolean autocache_enabled = AppPrefs.isAutocacheEnabled();
            boolean cache_playlists = AppPrefs.isCachePlaylistsEnabled();
            if (audio.audioService != null) {
                boolean is_current_playlist = audio.playlist.isSame(audio.audioService.getPlaylist());

                // When the activity's list is not the one being played, current_track is
                // AudioItem.empty() and is_current_playlist is false, so every PLAYING or
                // STREAMING entry in this list is set to STOPPED.
                AudioItem current_track = is_current_playlist ? audio.audioService.getCurrentItem() : AudioItem.empty();

                int count = audio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        id = item.getId();
                        boolean is_current_track = item.isSameAs(current_track);
                        if (audio.audioCacheService.contains(id)) {
                            CacheItem cache_item = audio.audioCacheService.getItem(id);
                            if (cache_item.isAutoCached()) {
                                // An auto-cached flag survives only when the preference is on and
                                // access$3300 returns true for this id; either being false clears
                                // it.
                                if (!(autocache_enabled && Audio53251.access$3300(audio, id))) {
                                    audio.audioCacheService.setAutoCached(id, false);
                                    changed = true;
                                }
                            }
                            CacheState status = cache_item.getStatus();
                            // Requesting a cache for a QUEUED item does not set changed, so that
                            // alone never triggers a list refresh.
                            if (cache_playlists && status == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getLocation().isLocal()) {
                                    audio.audioCacheService.requestCache(item.getId(), false, false);
                                }
                            } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                                if (!is_current_playlist || !is_current_track) {
                                    audio.audioCacheService.setStatus(id, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // Runs whether or not the cache service already held the id, so the
                        // current track's status is written on each pass. A player that is neither
                        // playing nor paused writes nothing.
                        if (is_current_playlist && is_current_track) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    audio.audioCacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                int count = audio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        id = item.getId();
                        if (audio.audioCacheService.contains(id)) {
                            CacheItem cache_item = audio.audioCacheService.getItem(id);
                            if (cache_item.isAutoCached()) {
                                if (!(autocache_enabled && Audio53251.access$3300(audio, id))) {
                                    audio.audioCacheService.setAutoCached(id, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Always a non-null Boolean, so the unboxing in onPostExecute cannot fail.
        return new Boolean(changed);
    }
    
    protected final void onCancelled() {
    }
    
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A task cancelled after its background work finished still skips the refresh.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
