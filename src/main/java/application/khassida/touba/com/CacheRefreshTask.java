/*
 * Walks the Audio49827 playlist on a background thread and brings each item's cache-service record
 * in line with the current settings and player. It clears download flags that should no longer
 * hold, queues auto-downloads, stops stale playing or streaming states, and marks the current item
 * as playing, streaming or paused. doInBackground returns whether any record changed.
 * onPostExecute then refreshes the list adapter only in that case.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    /**
     * Must be assigned before execute. doInBackground and onPostExecute dereference it without a
     * null check.
     */
    Audio49827 audio;

    CacheRefreshTask() {
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        if (this.audio.playlist != null && this.audio.cacheService != null) {
            boolean cachingEnabled = AppPrefs.isCachingEnabled();
            boolean autoDownload = AppPrefs.isAutoDownloadEnabled();
            // With a bound audio service, the task also compares each item against the service's
            // current item. Without one, only the download flags are checked.
            if (this.audio.audioService != null) {
                boolean isCurrentPlaylist = this.audio.playlist.isSameAs(this.audio.audioService.getPlaylist());
                // If this playlist isn't the one the service is playing, an empty item is used, so
                // no entry matches as current.
                AudioItem currentItem = isCurrentPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.audio.playlist.size();
                changed = false;
                // The loop also stops early when the task is cancelled. The value returned then
                // reflects only the items visited so far.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = this.audio.playlist.getItem(i);
                    if (audioItem != null) {
                        String key = audioItem.getKey();
                        boolean isCurrentItem = audioItem.isSameItem(currentItem);
                        if (this.audio.cacheService.containsItem(key)) {
                            CacheItem item = this.audio.cacheService.getItem(key);
                            // A downloaded flag is kept only when caching is enabled and the key
                            // is the current track. For example, with caching disabled every
                            // downloaded item is reset to not downloaded and changed becomes true.
                            if (item.isDownloaded() && !(cachingEnabled && Audio49827.isCurrentTrack(this.audio, key))) {
                                this.audio.cacheService.setDownloaded(key, false);
                                changed = true;
                            }
                            CacheState state = item.getState();
                            // A QUEUED item is downloaded only when auto-download is on, the item
                            // is remote and its source is not a local file.
                            if (autoDownload && state == CacheState.QUEUED) {
                                if (audioItem.isRemote() && !audioItem.getSource().isLocalFile()) {
                                    this.audio.cacheService.download(audioItem.getKey(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                this.audio.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs even for keys the cache service didn't contain, so the current
                        // item always gets its live status written.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.audio.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // This loop applies the same download-flag rule as above, without any player
                // status updates.
                int count = this.audio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioItem = this.audio.playlist.getItem(i);
                    if (audioItem != null) {
                        String key = audioItem.getKey();
                        if (this.audio.cacheService.containsItem(key) && this.audio.cacheService.getItem(key).isDownloaded() && !(cachingEnabled && Audio49827.isCurrentTrack(this.audio, key))) {
                            this.audio.cacheService.setDownloaded(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (this.audio.playlist != null) {
                AudioCacheService service = this.audio.cacheService;
            }
            // With no playlist or no cache service, nothing is touched and false is returned.
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override // android.os.AsyncTask
    protected final void onCancelled() {
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object obj) {
        BaseAdapter baseAdapter;
        Boolean bool = (Boolean) obj;
        // Cancellation is rechecked here, so a cancelled task never refreshes the list. The list
        // is notified only when the background pass reported a change.
        if (!isCancelled() && bool.booleanValue() && (baseAdapter = (BaseAdapter) this.audio.getListAdapter()) != null) {
            baseAdapter.notifyDataSetChanged();
        }
    }
}
