/*
 * Walks the screen's playlist off the UI thread and brings the cache service into line with it. It
 * clears downloaded flags, except under keep-in-use for a cached file, and starts queued downloads
 * when background caching is on. It stops playing or streaming marks that don't belong to this
 * playlist's current track, and it sets the current track's status from the live service. The
 * Boolean result says whether any flag or status was set, and onPostExecute redraws the adapter
 * only then.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// ─── Background cache refresh ────────────────────────────────────────────────
@SuppressWarnings("rawtypes")
final class CacheRefreshTask2 extends AsyncTask {
	/**
	 * Must be assigned before execute, because doInBackground reads the playlist, cache service
	 * and audio service through it.
	 */
	Audio50691 audio;

	@Override
	protected final Object doInBackground(Object[] params) {
		Playlist playlist = audio.playlist;
		AudioCacheService cacheService = audio.cacheService;
		// Returning FALSE means no redraw.
		if (playlist == null || cacheService == null) {
			return Boolean.FALSE;
		}

		boolean keepInUse = AppPrefs.isKeepInUseEnabled();
		boolean bgCachingEnabled = AppPrefs.isBackgroundCachingEnabled();
		boolean changed = false;

		AudioService svc = audio.audioService;
		if (svc != null) {
			// Only snapshot track identity once before the loop
			boolean playlistPlaying = playlist.isSameAs(svc.getPlaylist());
			AudioItem currentItem = playlistPlaying ? svc.getCurrentItem() : AudioItem.empty();
			int count = playlist.size();

			// isCancelled is checked on each step, so a cancelled task stops partway; changes
			// already made stay in place.
			for (int i = 0; i < count && !isCancelled(); i++) {
				AudioItem item = playlist.getItem(i);
				if (item == null) continue;

				String itemURL = item.getUrl();
				boolean trackMatch = item.isSameTrack(currentItem);

				// Clear finished caches unless they are kept while in use
				if (cacheService.containsItem(itemURL)) {
					CacheItem ci = cacheService.getItem(itemURL);
					// A finished download is marked not downloaded unless keep-in-use is on and
					// its file is still in the cache.
					if (ci.isDownloaded() && !(keepInUse && audio.isCached(itemURL))) {
						cacheService.setDownloaded(itemURL, false);
						changed = true;
					}
					CacheState st = ci.getState();
					if (bgCachingEnabled && st == CacheState.QUEUED) {
						if (item.isCacheable() && !item.getSource().isLocalFile()) {
							// Starting a download does not set changed, so on its own it causes no
							// redraw.
							cacheService.download(item.getUrl(), false, false);
						}
					} else if (st == CacheState.PLAYING || st == CacheState.STREAMING) {
						// For example, while another playlist is playing, every PLAYING or
						// STREAMING item in this one becomes STOPPED.
						if (!playlistPlaying || !trackMatch) {
							cacheService.setStatus(itemURL, CacheState.STOPPED);
							changed = true;
						}
					}
				}

				// Set status based on live service state
				if (playlistPlaying && trackMatch) {
					// A current track that is neither playing nor paused keeps its status.
					if (svc.isPlaying()) {
						if (svc.isStreaming()) {
							cacheService.setStatus(itemURL, CacheState.STREAMING);
						} else {
							cacheService.setStatus(itemURL, CacheState.PLAYING);
						}
						changed = true;
					} else if (svc.isPaused()) {
						cacheService.setStatus(itemURL, CacheState.PAUSED);
						changed = true;
					}
				}
			}
		} else {
			// No audioService — still clear finished caches unless they are kept while in use
			int count = playlist.size();
			for (int i = 0; i < count && !isCancelled(); i++) {
				AudioItem item = playlist.getItem(i);
				if (item == null) continue;
				String itemURL = item.getUrl();
				if (cacheService.containsItem(itemURL)) {
					CacheItem ci = cacheService.getItem(itemURL);
					if (ci.isDownloaded() && !(keepInUse && audio.isCached(itemURL))) {
						cacheService.setDownloaded(itemURL, false);
						changed = true;
					}
				}
			}
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Redraws only when the task was not cancelled and something changed. The list adapter
		// must be a BaseAdapter.
		boolean changed = ((Boolean) result).booleanValue();
		if (!isCancelled() && changed) {
			android.widget.BaseAdapter adapter =
				(android.widget.BaseAdapter) audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final void onCancelled() {
	}
}
