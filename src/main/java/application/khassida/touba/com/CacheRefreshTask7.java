/*
 * Runs in the background to bring each playlist entry's cache record in line with current settings
 * and player state, and returns whether any record changed. Entries marked cached lose that mark
 * when caching is off or access$3300 rejects the path. With an audio service, the entry that is
 * the service's current item gets PLAYING, STREAMING or PAUSED and stale PLAYING or STREAMING
 * marks elsewhere become STOPPED. onPostExecute refreshes the list adapter on a change. The
 * activity field must be set before execute, as every step reads it.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask7
extends AsyncTask<Object, Object, Object> {
    Audio53253 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // Without a playlist or a cache service the result is false and no record is touched.
        if (this.activity.playlist == null || this.activity.cacheService == null) {
            if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.cacheService;
            }
            changed = false;
        } else {
            // Both settings are read once per run, so a change during the loop takes effect on the
            // next run.
            boolean cachingEnabled = AppPrefs.isCachingEnabled();
            boolean autoCacheEnabled = AppPrefs.isAutoCacheEnabled();
            if (this.activity.audioService != null) {
                boolean samePlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
                // When this playlist is not the one the service plays, the checks below also test
                // samePlaylist, so no entry is treated as current.
                AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                changed = false;
                // The loop stops early once the task is cancelled; records already written stay
                // written.
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem audioItem = this.activity.playlist.getItem(i);
                    if (audioItem == null) continue;
                    String path = audioItem.getPath();
                    boolean isCurrent = audioItem.isSameAs(currentItem);
                    if (this.activity.cacheService.contains(path)) {
                        CacheItem cacheItem = this.activity.cacheService.get(path);
                        // a cached entry stays only while caching is on and its file is still usable
                        if (cacheItem.isCached() && !(cachingEnabled && Audio53253.access$3300(this.activity, path))) {
                            this.activity.cacheService.setCached(path, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // With auto-cache on, a QUEUED entry is unqueued only if it is cacheable
                        // and not from a local source, and this does not count as a change.
                        if (autoCacheEnabled && state == CacheState.QUEUED) {
                            if (audioItem.isCacheable() && !audioItem.getSource().isLocal()) {
                                this.activity.cacheService.setQueued(audioItem.getPath(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                            this.activity.cacheService.setState(path, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The steps below apply only to the service's current item in this playlist; a
                    // service neither playing nor paused leaves that item's state alone.
                    if (!samePlaylist || !isCurrent) continue;
                    // The current item's state is written on each run even if unchanged, so
                    // changed is true whenever the service is playing or paused on this playlist.
                    if (this.activity.audioService.isPlaying()) {
                        if (this.activity.audioService.isStreaming()) {
                            this.activity.cacheService.setState(path, CacheState.STREAMING);
                            changed = true;
                            continue;
                        }
                        this.activity.cacheService.setState(path, CacheState.PLAYING);
                        changed = true;
                        continue;
                    }
                    if (!this.activity.audioService.isPaused()) continue;
                    this.activity.cacheService.setState(path, CacheState.PAUSED);
                    changed = true;
                }
            } else {
                // Without an audio service only the cached marks are checked; playback states stay
                // as they are.
                int count = this.activity.playlist.size();
                changed = false;
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem audioItem = this.activity.playlist.getItem(i);
                    if (audioItem == null) continue;
                    String path = audioItem.getPath();
                    if (!this.activity.cacheService.contains(path) || !this.activity.cacheService.get(path).isCached() || (cachingEnabled && Audio53253.access$3300(this.activity, path))) continue;
                    this.activity.cacheService.setCached(path, false);
                    changed = true;
                }
            }
        }
        // The flag is boxed because the task's result type is Object.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object object) {
        Boolean changed = (Boolean)object;
        // A cancelled task, or one that changed nothing, leaves the list as drawn.
        if (!this.isCancelled() && changed.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
