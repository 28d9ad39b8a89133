/*
 * Runs through the activity's playlist off the main thread and reconciles each cached entry with
 * the preferences and the player service. Downloaded flags that may not be kept are cleared,
 * queued entries start downloading, and statuses follow the service. The Boolean returned by
 * doInBackground tells onPostExecute whether to redraw the list, which it skips after
 * cancellation. The task depends on audio's playlist, cacheService and service, so audio must be
 * set before execute.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskAlt extends AsyncTask {
	/**
	 * Has no constructor, so the creator must assign it before the task runs.
	 */
	Audio53248 audio;

	// Returns whether any cache entry of the playlist changed, so the list can be redrawn.
	@Override
	protected final Object doInBackground(final Object[] noArgs) {
		boolean itemUpdated = false;
		if (this.audio.playlist != null && this.audio.cacheService != null) {
			// The preferences are sampled once at the start, and later changes apply from the next
			// run.
			final boolean keepCache = AppPrefs.shouldKeepCache();
			final boolean queueDownloading = AppPrefs.isQueueEnabled();
			if (this.audio.service != null) {
				final boolean samePlaylist = this.audio.playlist.matchesPlaylist(this.audio.service.getPlaylist());
				// The service's current item is only used when both hold the same playlist.
				// Otherwise sameItem cannot matter, since the stopping test and the live-status
				// test both also check samePlaylist.
				final AudioItem currentItem = (samePlaylist == true)?this.audio.service.getCurrentItem():AudioItem.empty();
				for (int i = 0, n = this.audio.playlist.size(); i < n; i += 1) {
					// Cancellation is checked before each entry, and entries already changed keep
					// their new values.
					if (this.isCancelled() == true) {
						break;
					}
					else {
						final AudioItem item = this.audio.playlist.getItem(i);
						if (item != null) {
							final String sourceKey = item.getKey();
							final boolean sameItem = item.isSameAs(currentItem);
							if (this.audio.cacheService.containsItem(sourceKey) == true) {
								final CacheItem storedItem = this.audio.cacheService.getItem(sourceKey);
								// A downloaded flag is kept only if keepCache is true and the key
								// is protected. If keepCache is false, every downloaded flag is
								// cleared.
								if (storedItem.isDownloaded() == true && (keepCache == false || this.audio.isProtected(sourceKey) == false)) {
									this.audio.cacheService.setDownloaded(sourceKey, false);
									itemUpdated = true;
								}
								final CacheState cacheState = storedItem.getStatus();
								// A queued download that starts here leaves itemUpdated unchanged,
								// so it alone causes no redraw.
								if (queueDownloading == true && cacheState == CacheState.QUEUED) {
									if (item.isDownloadable() == true && item.getCacheFile().exists() == false) {
										this.audio.cacheService.download(item.getKey(), false, false);
									}
								}
								else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
									if (samePlaylist == false || sameItem == false) {
										this.audio.cacheService.setStatus(sourceKey, CacheState.STOPPED);
										itemUpdated = true;
									}
								}
							}
							// The live status is written on every run, and itemUpdated becomes
							// true even when the stored status already matched. A service that is
							// neither playing nor paused leaves the entry unchanged.
							if (samePlaylist == true && sameItem == true) {
								if (this.audio.service.isPlaying() == true) {
									if (this.audio.service.isStreaming() == true) {
										this.audio.cacheService.setStatus(sourceKey, CacheState.STREAMING);
										itemUpdated = true;
									}
									else {
										this.audio.cacheService.setStatus(sourceKey, CacheState.PLAYING);
										itemUpdated = true;
									}
								}
								else if (this.audio.service.isPaused() == true) {
									this.audio.cacheService.setStatus(sourceKey, CacheState.PAUSED);
									itemUpdated = true;
								}
							}
						}
					}
				}
			}
			else {
				// With no player service, only downloaded flags are reconciled.
				for (int i = 0, n = this.audio.playlist.size(); i < n; i += 1) {
					if (this.isCancelled() == true) {
						break;
					}
					else {
						final AudioItem item = this.audio.playlist.getItem(i);
						if (item != null) {
							final String sourceKey = item.getKey();
							if (this.audio.cacheService.containsItem(sourceKey) == true) {
								final CacheItem storedItem = this.audio.cacheService.getItem(sourceKey);
								if (storedItem.isDownloaded() == true && (keepCache == false || this.audio.isProtected(sourceKey) == false)) {
									this.audio.cacheService.setDownloaded(sourceKey, false);
									itemUpdated = true;
								}
							}
						}
					}
				}
			}
		}
		else if (this.audio.playlist != null && this.audio.cacheService != null) {
			
		}
		
		return new Boolean(itemUpdated);
	}

	@Override
	protected final void onCancelled() { }

	@Override
	protected final void onPostExecute(final Object result) {
		final Boolean itemUpdated = (Boolean)result;
		// The adapter is refreshed only when the task finished uncancelled and reported a change.
		if (this.isCancelled() == false && itemUpdated == true) {
			final BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
