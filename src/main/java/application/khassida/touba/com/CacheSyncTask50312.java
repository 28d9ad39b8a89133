/*
 * Background pass over Audio50312's playlist. doInBackground reads the playlist, cache service and
 * audio service from the activity. With an audio service it both trims downloaded flags and syncs
 * playback states; without one it only trims flags. onPostExecute redraws the list when the pass
 * reports a change.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings each playlist item's cache record in line with the cache settings
 * and the player's state. The result tells whether any record changed.
 */
final class CacheSyncTask50312 extends AsyncTask<Object, Void, Object> {

	Audio50312 activity;

	/**
	 * The params are not read; all input comes from the activity fields and the two AppPrefs
	 * settings.
	 */
	protected final Object doInBackground(Object params[]) {
		boolean changed = false;
		// Without both a playlist and a cache service there is nothing to compare, so the task
		// returns false.
		if (activity.playlist != null && activity.cacheService != null) {
			boolean keepDownloaded = AppPrefs.keepActiveItems();
			boolean autoDownload = AppPrefs.autoDownload();
			if (activity.audioService != null) {
				// Items count as current only when this playlist contains the service's playlist.
				// Otherwise nowPlaying is AudioItem.empty().
				boolean playing = activity.playlist
						.isSamePlaylist(activity.audioService.getPlaylist());
				AudioItem nowPlaying = playing ? activity.audioService
						.getCurrentItem() : AudioItem.empty();
				// The size is read once, so items appended during the pass are not visited.
				int size = activity.playlist.size();
				// A cancel stops the loop between items. Changes already made stay in place.
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = activity.playlist.getItem(i);
					// Null entries are skipped and never counted as changes.
					if (item != null) {
						String key = item.getKey();
						// When not playing, nowPlaying is empty and current is combined with
						// playing below, so no item is treated as current.
						boolean current = item.isSameAs(nowPlaying);
						if (activity.cacheService.containsItem(key)) {
							CacheItem cacheItem = activity.cacheService
									.getItem(key);
							// The downloaded flag is cleared unless keeping is enabled and the
							// item is still active.
							if (cacheItem.isDownloaded()
									&& (!keepDownloaded || !activity
											.isItemActive(key))) {
								activity.cacheService.setDownloaded(key, false);
								changed = true;
							}
							CacheState state = cacheItem.getState();
							// A queued item is downloaded only when auto-download is on and its
							// source is not local. A PLAYING or STREAMING record for any item
							// other than the current one is reset to STOPPED.
							if (autoDownload && state == CacheState.QUEUED) {
								if (item.isCacheable()
										&& !item.getSource().isLocal()) {
									activity.cacheService.download(
											item.getKey(), false, false);
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
									&& (!playing || !current)) {
								activity.cacheService.setStatus(key,
										CacheState.STOPPED);
								changed = true;
							}
						}
						// This runs even for items without a cache record. If the player is
						// neither playing nor paused, the status is left unchanged.
						if (playing && current) {
							// Streaming is checked only while playing. A current item therefore
							// reports a change on every pass while it plays or is paused.
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(key,
											CacheState.STREAMING);
									changed = true;
								} else {
									activity.cacheService.setStatus(key,
											CacheState.PLAYING);
									changed = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(key,
										CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// With no audio service, only the downloaded flags are trimmed and playback states
				// are left alone.
				int size = activity.playlist.size();
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String key = item.getKey();
						if (activity.cacheService.containsItem(key)) {
							CacheItem cacheItem = activity.cacheService
									.getItem(key);
							if (cacheItem.isDownloaded()
									&& (!keepDownloaded || !activity
											.isItemActive(key))) {
								activity.cacheService.setDownloaded(key, false);
								changed = true;
							}
						}
					}
				}
			}
		} else if (activity.playlist != null) {
			AudioCacheService service = activity.cacheService;
		}
		// The result is always a non-null Boolean, which onPostExecute relies on when it unboxes
		// it.
		return Boolean.valueOf(changed);
	}

	/**
	 * When the task is cancelled, AsyncTask calls this instead of onPostExecute, so records
	 * changed before the cancel are not followed by a redraw.
	 */
	protected final void onCancelled() {
	}

	/**
	 * The list is redrawn only when something changed and the task was not cancelled.
	 */
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		if (!isCancelled() && changed.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
