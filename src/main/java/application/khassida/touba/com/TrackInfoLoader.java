/*
 * On a background thread, walks Audio50669's playlist and brings each item's cache entry into line
 * with the settings and the playback service. Afterwards it refreshes the list adapter on the UI
 * thread if anything changed. The audio field has no constructor and must be set before execute.
 * The work needs both a playlist and a cache service, and without a playback service only
 * downloaded flags are cleared.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class TrackInfoLoader extends AsyncTask<Object, Void, Object> {
	Audio50669 audio;

	protected final Object doInBackground(Object params[]) {
		boolean changed = false;
		if (audio.playlist != null && audio.cacheService != null) {
			// Both settings are read once per run.
			boolean keepDownloaded = AppPrefs.keepActiveItems();
			boolean autoDownload = AppPrefs.autoDownload();
			if (audio.audioService != null) {
				// If the service holds another playlist, nowPlaying is the none item and no item
				// counts as current.
				boolean playing = audio.playlist
						.isSamePlaylist(audio.audioService.getPlaylist());
				AudioItem nowPlaying = playing ? audio.audioService
						.getCurrentItem() : AudioItem.none();
				int size = audio.playlist.size();
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						String key = item.getKey();
						boolean current = item.matches(nowPlaying);
						if (audio.cacheService.containsItem(key)) {
							CacheItem cacheItem = audio.cacheService
									.getItem(key);
							// A downloaded flag is cleared unless keepActiveItems is on and the
							// item is active.
							if (cacheItem.isDownloaded()
									&& (!keepDownloaded || !this.audio
											.isItemActive(key))) {
								audio.cacheService.setDownloaded(key, false);
								changed = true;
							}
							CacheState state = cacheItem.getState();
							if (autoDownload && state == CacheState.QUEUED) {
								if (item.needsDownload()
										&& !item.getSource().isLocal()) {
									audio.cacheService.download(item.getKey(),
											false, false);
								}
							} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
									&& (!playing || !current)) {
								// Reached for a playing or streaming entry when this playlist is
								// not the one playing or the item is not current.
								audio.cacheService.setStatus(key,
										CacheState.STOPPED);
								changed = true;
							}
						}
						// Runs even for items missing from the cache. The current item becomes
						// streaming, playing or paused, and it counts as a change even if its
						// state already matched.
						if (playing && current) {
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									audio.cacheService.setStatus(key,
											CacheState.STREAMING);
									changed = true;
								} else {
									audio.cacheService.setStatus(key,
											CacheState.PLAYING);
									changed = true;
								}
							} else if (audio.audioService.isPaused()) {
								audio.cacheService.setStatus(key,
										CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				int size = audio.playlist.size();
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = audio.playlist.getItem(i);
					if (item != null) {
						String key = item.getKey();
						if (audio.cacheService.containsItem(key)) {
							CacheItem cacheItem = audio.cacheService
									.getItem(key);
							if (cacheItem.isDownloaded()
									&& (!keepDownloaded || !this.audio
											.isItemActive(key))) {
								audio.cacheService.setDownloaded(key, false);
								changed = true;
							}
						}
					}
				}
			}
		} else if (this.audio.playlist != null) {
			AudioCacheService service = audio.cacheService;
		}
		return Boolean.valueOf(changed);
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// A cancelled task never touches the adapter, and a pass with no change skips the refresh.
		if (!isCancelled() && changed.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
