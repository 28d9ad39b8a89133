/*
 * Background pass over the player's playlist that aligns each item's cache entry with preferences
 * and the playback service, then redraws the list if anything changed. doInBackground clears
 * downloaded marks that keep-cache does not protect, starts downloads for queued remote items when
 * auto-download is on, and sets the active item's state from the service while stopping other
 * PLAYING or STREAMING entries; with no service bound only downloaded marks are handled. Its
 * Boolean result goes to onPostExecute on the UI thread. The player field must be set before
 * execute, since the constructor leaves it null.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask12 extends AsyncTask {
    /**
     * Read by every method without a null check.
     */
    Audio54387 player;
	
    protected final Object doInBackground(final Object[] params) {
        // Set whenever an entry changes in a way the list must show.
        boolean disturbed = false;

        // Without a playlist or cache service nothing is checked, and false means no redraw.
        if (player.playlist == null || player.audioCacheService == null) {
            return new Boolean(disturbed);
        }

        final boolean keepCache = AppPrefs.isKeepCache();
        final boolean autoDownload = AppPrefs.isAutoDownloadEnabled();

        if (player.audioService != null) {
            final boolean playingPlaylist = player.playlist.matchesPlaylist(player.audioService.getPlaylist());
            // When another playlist is playing, activeItem is AudioItem.empty(), so no entry here
            // is treated as the current one.
            final AudioItem activeItem = playingPlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();

            final int size = player.playlist.getSize();
            // isCancelled is tested before each item, so a cancelled pass stops between items.
            for (int index = 0; index < size && !isCancelled(); index++) {
                final AudioItem item = player.playlist.getItem(index);
                if (item == null) {
                    continue;
                }

                final String url = item.getKey();
                final boolean sameItem = item.isSameItem(activeItem);

                if (player.audioCacheService.containsItem(url)) {
                    final CacheItem cacheItem = player.audioCacheService.getItem(url);

                    if (cacheItem.isDownloaded()) {
                        // Example: with keep-cache off every downloaded entry loses its mark; with
                        // it on, only keys that isItemProtected rejects lose it.
                        final boolean keep = keepCache && Audio54387.isItemProtected(player, url);
                        if (!keep) {
                            player.audioCacheService.setDownloaded(url, false);
                            disturbed = true;
                        }
                    }

                    final CacheState status = cacheItem.getState();
                    if (autoDownload && status == CacheState.QUEUED) {
                        // Items from a local source are never sent for download here.
                        if (item.isRemote() && !item.getSource().isLocal()) {
                            player.audioCacheService.download(item.getKey(), false, false);
                        }
                    } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                        if (!playingPlaylist || !sameItem) {
                            player.audioCacheService.setStatus(url, CacheState.STOPPED);
                            disturbed = true;
                        }
                    }
                }

                // A streaming service gives STREAMING, other playback gives PLAYING, paused gives
                // PAUSED; otherwise the entry keeps whatever state it had.
                if (playingPlaylist && sameItem) {
                    if (player.audioService.isPlaying()) {
                        if (player.audioService.isStreaming()) {
                            player.audioCacheService.setStatus(url, CacheState.STREAMING);
                        } else {
                            player.audioCacheService.setStatus(url, CacheState.PLAYING);
                        }
                        disturbed = true;
                    } else if (player.audioService.isPaused()) {
                        player.audioCacheService.setStatus(url, CacheState.PAUSED);
                        disturbed = true;
                    }
                }
            }
        } else {
            // Playback states are left untouched in this branch.
            final int size = player.playlist.getSize();
            for (int index = 0; index < size && !isCancelled(); index++) {
                final AudioItem item = player.playlist.getItem(index);
                if (item == null) {
                    continue;
                }

                final String url = item.getKey();
                if (player.audioCacheService.containsItem(url)) {
                    final CacheItem cacheItem = player.audioCacheService.getItem(url);
                    if (cacheItem.isDownloaded()) {
                        final boolean keep = keepCache && Audio54387.isItemProtected(player, url);
                        if (!keep) {
                            player.audioCacheService.setDownloaded(url, false);
                            disturbed = true;
                        }
                    }
                }
            }
        }

        return new Boolean(disturbed);
    }

    protected final void onPostExecute(final Object result) {
        boolean disturbed = ((Boolean) result).booleanValue();

        // A cancelled task skips the redraw even if entries changed.
        if (!isCancelled()) {
            if (disturbed) {
                final BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    protected final void onCancelled() {
    }

    CacheRefreshTask12() {
    }
}
