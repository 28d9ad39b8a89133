/*
 * For Audio53252, reconciles the cache records of every playlist track with the preferences and
 * the player's state in the background, and refreshes the list adapter when something changed. If
 * the playback service is bound, the pass does four things: it drops auto-cache flags that are no
 * longer permitted, asks for QUEUED items to be cached, turns stale PLAYING or STREAMING marks
 * into STOPPED and stamps the current track with STREAMING, PLAYING or PAUSED. Without the
 * service, only the auto-cache flags are checked. isCancelled is tested on every iteration so
 * cancellation ends the loop early.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskAlt2 extends AsyncTask {
    /**
     * Must be assigned by whoever creates the task before execute, since there is no constructor
     * and every method reads it.
     */
    Audio53252 audio;
    
    protected final Object doInBackground(Object[] params) {
        String id;
        // Starts true, but every path below assigns false before its loop, so the result reflects
        // only changes actually made.
        boolean changed = true;
        if (audio.playlist == null || audio.audioCacheService == null) {
            changed = false;
        } else {
            boolean autocache_enabled = AppPrefs.isAutocacheEnabled();
            boolean cache_playlists = AppPrefs.isCachePlaylistsEnabled();
            if (audio.audioService != null) {
                boolean is_current_playlist = audio.playlist.isSame(audio.audioService.getPlaylist());

                // If this is not the list being played, current_track is AudioItem.empty() and
                // is_current_playlist is false, so all PLAYING or STREAMING entries here become
                // STOPPED.
                AudioItem current_track = is_current_playlist ? audio.audioService.getCurrentItem() : AudioItem.empty();

                changed = false;
                int count = audio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        id = item.getId();
                        boolean is_current_track = item.isSameAs(current_track);
                        if (audio.audioCacheService.contains(id)) {
                            CacheItem cache_item = audio.audioCacheService.getItem(id);
                            if (cache_item.isAutoCached()) {
                                // The flag is kept only if autocache is enabled and access$3300
                                // returns true for the id; otherwise it is cleared.
                                if (!(autocache_enabled && Audio53252.access$3300(audio, id))) {
                                    audio.audioCacheService.setAutoCached(id, false);
                                    changed = true;
                                }
                            }
                            CacheState status = cache_item.getStatus();
                            // A cache request for a QUEUED item leaves changed untouched, so it
                            // never forces a refresh on its own.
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
                        // Applies even to ids the cache service does not yet contain. When the
                        // player is neither playing nor paused, no status is written.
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
                changed = false;
                int count = audio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        id = item.getId();
                        if (audio.audioCacheService.contains(id)) {
                            CacheItem cache_item = audio.audioCacheService.getItem(id);
                            if (cache_item.isAutoCached()) {
                                if (!(autocache_enabled && Audio53252.access$3300(audio, id))) {
                                    audio.audioCacheService.setAutoCached(id, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Never null, so onPostExecute can unbox it directly.
        return new Boolean(changed);
    }
    
    protected final void onCancelled() {
    }
    
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // If the task was cancelled after the work ran, the adapter is not notified.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
