/*
 * Runs off the UI thread to reconcile the cache service's entries for every playlist item with the
 * playback service. It clears downloaded flags, requeues queued downloads, and resets or assigns
 * each item's PLAYING, STREAMING, PAUSED or STOPPED state. doInBackground returns a Boolean
 * telling whether any flag or state was changed. onPostExecute then refreshes the list adapter
 * only when something changed and the task was not cancelled.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask11 extends AsyncTask {
    /**
     * No constructor sets this field, so the caller must assign it before execute(); both
     * doInBackground and onPostExecute dereference it.
     */
    Audio53364 audioActivity;

    @Override
    protected final Object doInBackground(Object[] args) {
        boolean changed = false;
        // Without a playlist or a cache service, nothing is touched and the result is false.
        if (this.audioActivity.playlist != null && this.audioActivity.cacheService != null) {
            boolean downloadOnly;
            AudioItem current;
            boolean samePlaylist;
            // Both preferences are read once, so every item in this pass is judged by the same
            // settings.
            boolean autoDownload = AppPrefs.isAutoDownload();
            downloadOnly = AppPrefs.isKeepCache();
            if (this.audioActivity.audioService != null) {
                Playlist servicePlaylist = this.audioActivity.audioService.getPlaylist();
                samePlaylist = this.audioActivity.playlist.isSamePlaylist(servicePlaylist);
                // If the service holds a different playlist, current becomes AudioItem.empty().
                // The state-assignment block further down is then skipped for every item, because
                // samePlaylist is false.
                if (samePlaylist) {
                    current = this.audioActivity.audioService.getCurrentItem();
                } else {
                    current = AudioItem.empty();
                }
                int count = this.audioActivity.playlist.size();
                int i = 0;
                boolean statusChanged = false;
                // Cancellation is checked before each item, so cancel(true) stops the pass early;
                // changes already made to the cache service stay in place.
                while (i < count && !this.isCancelled()) {
                    AudioItem audioItem = this.audioActivity.playlist.getItem(i);
                    if (audioItem != null) {
                        String key = audioItem.getUrl();
                        boolean isCurrent = audioItem.isSameItem(current);
                        if (this.audioActivity.cacheService.containsItem(key)) {
                            CacheItem cacheItem = this.audioActivity.cacheService.getItem(key);
                            // A downloaded entry is cleared unless autoDownload is on and
                            // isFileProtected reports the key; with autoDownload off, every
                            // downloaded entry is cleared.
                            if (cacheItem.isDownloaded() && (!(autoDownload && Audio53364.isFileProtected(this.audioActivity, key)))) {
                                this.audioActivity.cacheService.setDownloaded(key, false);
                                statusChanged = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // When the keep-cache preference is on, queued entries are sent to
                            // download again if cacheable and not local; this path does not set
                            // statusChanged.
                            if (downloadOnly && cacheState == CacheState.QUEUED) {
                                if (audioItem.isCacheable() && !audioItem.getLocation().isLocal()) {
                                    this.audioActivity.cacheService.download(audioItem.getUrl(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // A PLAYING or STREAMING mark is reset to STOPPED on every item
                                // except the service's current item in the same playlist, leaving
                                // at most that one marked active.
                                if (!samePlaylist || !isCurrent) {
                                    this.audioActivity.cacheService.setStatus(key, CacheState.STOPPED);
                                    statusChanged = true;
                                }
                            }
                        }
                        // This runs even when the key was not in the cache, so the current item
                        // gets a state from the service: streaming gives STREAMING, other playback
                        // gives PLAYING, paused gives PAUSED, and anything else leaves it
                        // unchanged.
                        if (samePlaylist && isCurrent) {
                            if (this.audioActivity.audioService.isPlaying()) {
                                if (this.audioActivity.audioService.isStreaming()) {
                                    this.audioActivity.cacheService.setStatus(key, CacheState.STREAMING);
                                    statusChanged = true;
                                } else {
                                    this.audioActivity.cacheService.setStatus(key, CacheState.PLAYING);
                                    statusChanged = true;
                                }
                            } else if (this.audioActivity.audioService.isPaused()) {
                                this.audioActivity.cacheService.setStatus(key, CacheState.PAUSED);
                                statusChanged = true;
                            }
                        }
                    }
                    i = i + 1;
                }
                changed = statusChanged;
            } else {
                // With no playback service bound, only the downloaded flags are reconciled;
                // playback states are left as they are.
                int count = this.audioActivity.playlist.size();
                int i = 0;
                boolean statusChanged = false;
                while (i < count && !this.isCancelled()) {
                    AudioItem item = this.audioActivity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUrl();
                        if (this.audioActivity.cacheService.containsItem(key)) {
                            CacheItem cacheItem2 = this.audioActivity.cacheService.getItem(key);
                            if (cacheItem2.isDownloaded()) {
                                if (!(autoDownload && Audio53364.isFileProtected(this.audioActivity, key))) {
                                    this.audioActivity.cacheService.setDownloaded(key, false);
                                    statusChanged = true;
                                }
                            }
                        }
                    }
                    i = i + 1;
                }
                changed = statusChanged;
            }
        }
        // The boxed value is unboxed again in onPostExecute.
        return new Boolean(changed);
    }

    /**
     * Left empty, so a cancelled run never refreshes the list.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean changed = ((Boolean) result).booleanValue();
        // The adapter may not exist yet, so it is null-checked before notifyDataSetChanged.
        if (!this.isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.audioActivity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
