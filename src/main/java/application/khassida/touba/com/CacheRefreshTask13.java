/*
 * Reconciles the download cache of an Audio54710 playlist with playback in the background and
 * reports whether any cache entry changed. doInBackground walks the playlist: without a playback
 * service it only clears downloaded flags; with one it also queues auto-downloads, stops stale
 * PLAYING or STREAMING entries and stamps the current item's live status. onPostExecute refreshes
 * the list adapter only when something changed and the task was not cancelled.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask13
extends AsyncTask<Object,Object,Object> {

    /**
     * Set by the caller before execute; there is no constructor taking it, and doInBackground
     * dereferences it immediately.
     */
    Audio54710 audio;

    @Override
    protected final Object doInBackground (final Object[] null_args) {

        boolean cleaned = false;

        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false.
        if ( (this.audio.playlist == null) || (this.audio.cacheService == null) ) {
            cleaned = false;
        } else {
            // Both preferences are read once per run, so a change made mid-run takes effect only
            // on the next execution.
            final boolean doDownload       = AppPrefs.isDownloadEnabled();
            final boolean listDownloaded   = AppPrefs.isAutoDownloadEnabled();
            String itemId;
            CacheItem cacheItem;
            CacheState cacheStatus;
            boolean currentPlaylist;
            AudioItem currentItem;
            boolean matchedPlaylist;

            if (this.audio.audioService == null) {
                // Not connected to the playback service
                // Manage download cache only
                for (int i = 0,  count = this.audio.playlist.size();  (i < count) && (!this.isCancelled());  ++i) {
                    final AudioItem item = this.audio.playlist.get(i);
                    if (item == null) {
                        continue;
                    }
                    itemId = item.getId();
                    // Items the cache does not know are skipped entirely in this branch.
                    if (!this.audio.cacheService.containsItem(itemId)) {
                        continue;
                    }
                    cacheItem = this.audio.cacheService.getItem(itemId);
                    // A downloaded entry is cleared when downloading is disabled, or otherwise
                    // unless isTrackPlaying reports this item; with downloads on, only that item
                    // keeps its downloaded flag.
                    if (cacheItem.isDownloaded()  &&
                        ( (!doDownload)  ||  (!Audio54710.isTrackPlaying(this.audio, itemId)) )
                       ) {
                        this.audio.cacheService.setDownloaded(itemId, false);
                        cleaned = true;
                    }
                }
            } else {
                // Service is connected
                currentPlaylist = this.audio.playlist.isSame( (this.audio.audioService.getPlaylist()) );
                currentItem = null;
                if (currentPlaylist) {
                    currentItem = this.audio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                for (int i = 0,  count = this.audio.playlist.size();  (i < count) && (!this.isCancelled());  ++i) {
                    final AudioItem item = this.audio.playlist.get(i);
                    if (item == null) {
                        continue;
                    }
                    itemId = item.getId();
                    matchedPlaylist = item.matches(currentItem);
                    if (this.audio.cacheService.containsItem(itemId)) {
                        cacheItem = this.audio.cacheService.getItem(itemId);
                        if (cacheItem.isDownloaded()  &&
                            ( (!doDownload)  ||  (!Audio54710.isTrackPlaying(this.audio, itemId)) )
                           ) {
                            this.audio.cacheService.setDownloaded(itemId, false);
                            cleaned = true;
                        }
                        cacheStatus = cacheItem.getStatus();
                        // Auto-download touches only QUEUED entries whose item is downloadable and
                        // not local.
                        if (listDownloaded &&
                            (cacheStatus == CacheState.QUEUED) ) {
                            if ( (item.isDownloadable())  &&  ( ! item.getLocation().isLocal() ) ) {
                                this.audio.cacheService.download(item.getId(), false, false);
                            }
                        } else if ( ( (cacheStatus == CacheState.PLAYING) ||
                                      (cacheStatus == CacheState.STREAMING) ) &&
                                    (!currentPlaylist  ||  !matchedPlaylist) ) {
                            // An entry left PLAYING or STREAMING is reset to STOPPED when the
                            // service plays another playlist or another item of this one.
                            this.audio.cacheService.setStatus(itemId, CacheState.STOPPED);
                            cleaned = true;
                        }
                    }
                    // Runs whether or not the cache contains the item and overrides the status set
                    // above. Example: same playlist, matching item, service playing but not
                    // streaming gives PLAYING and cleaned true; a stopped service leaves the
                    // status unchanged.
                    if (currentPlaylist && matchedPlaylist) {
                        if (this.audio.audioService.isPlaying()) {
                            if (this.audio.audioService.isStreaming()) {
                                this.audio.cacheService.setStatus(itemId, CacheState.STREAMING);
                                cleaned = true;
                            } else {
                                this.audio.cacheService.setStatus(itemId, CacheState.PLAYING);
                                cleaned = true;
                            }
                        } else if (this.audio.audioService.isPaused()) {
                            this.audio.cacheService.setStatus(itemId, CacheState.PAUSED);
                            cleaned = true;
                        }
                    }
                }
            }
        }

        // Boxed so the Object-typed result can carry the flag to onPostExecute.
        return new Boolean(cleaned);
    }

    @Override
    protected final void onPostExecute (final Object cleaned) {
        // A cancelled task leaves the list untouched even if entries changed.
        if (this.isCancelled()) {
            // NOOP
        } else if ((Boolean)cleaned) {
            // getListAdapter must return a BaseAdapter subclass or this cast throws.
            final BaseAdapter listAdapter = (BaseAdapter)this.audio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
        // NOOP
    }
}
