package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the playlist's cache entries in line with the player's state off the UI thread. It
 * returns whether anything changed, so the list is redrawn only then.
 */
final class CacheSyncTask6 extends AsyncTask<Object,Object,Object> {

	/**
	 * Must be set before execute; doInBackground dereferences it unchecked.
	 */
	Audio54386 player;
	
	@Override
	protected final Object doInBackground(Object[] args) {
		boolean cacheChanged = false;
		
		// With no playlist or no cache service yet, there is nothing to sync and no change is
		// reported.
		if(player.playlist == null || player.audioCacheService == null) {
			return Boolean.valueOf(cacheChanged);
		}
		
		// Settings are read once per run; a change made mid-run applies on the next run.
		boolean dontClearCachedForActivePlaylist = AppPrefs.dontClearCachedForActivePlaylist();
		boolean autoDownload = AppPrefs.autoDownload();
		
		if(player.audioService != null) {
			
			// Determine which item in the playlist (if any) is being played by the audio service instance
			boolean hasPlayingItem = player.playlist.isSameAs(player.audioService.getPlaylist());
			// If the service plays a different playlist, an empty item is used so no entry counts
			// as playing.
			AudioItem playingItem = hasPlayingItem ? player.audioService.getCurrentItem() : AudioItem.empty();
			
			int count = player.playlist.size();
			
	        // isCancelled is checked before each item, so a cancel stops the scan between items.
	        for(int i = 0; i < count && ! this.isCancelled(); i++) {
	        	AudioItem item = player.playlist.getItem(i);
	        	if(item != null) {
	        		String path = item.getPath();
	        		boolean isPlaying = item.isSameItem(playingItem);
					
					if(player.audioCacheService.containsItem(path)) {
						CacheItem citem = player.audioCacheService.getItem(path);
						
						// Downloaded files are cleared unless the keep setting is on and the path
						// is still referenced.
						if(citem.isDownloaded()) {
							// Delete downloaded file (unless file is cached and a user setting prevents deletion of cached files)
							if( ! dontClearCachedForActivePlaylist || ! player.isReferenced(path)) {
								player.audioCacheService.setDownloaded(path, false);
								cacheChanged = true;
							}
						}
						
						CacheState cacheState = citem.getState();
						boolean queued = cacheState == CacheState.QUEUED;
						boolean streaming = cacheState == CacheState.STREAMING;
						boolean playing = cacheState == CacheState.PLAYING;
						
						// A queued, streamable, non-local item is downloaded when auto-download is
						// on. Otherwise an entry marked playing or streaming that is no longer
						// played becomes STOPPED.
						if(autoDownload && queued) {
							// auto-download equals TRUE, add download to queue if item is streamable and NOT local file
							if(item.isStreamable() && ! item.getSource().isLocalFile()) {
								player.audioCacheService.download(item.getPath(), false, false);
							}
						} else if((playing || streaming) && ( ! hasPlayingItem || ! isPlaying)) {
							// Item is no longer playing, set stopped
							player.audioCacheService.setStatus(path, CacheState.STOPPED);
							cacheChanged = true;
						}
					}
					
					// The played item gets STREAMING, PLAYING or PAUSED even without a cache
					// entry. A service that is neither playing nor paused leaves its state
					// unchanged.
					if(hasPlayingItem && isPlaying) {
						// Update status of the item being played
						if(player.audioService.isPlaying()) {
							// Cache state is either streaming or playing, update accordingly
							if(player.audioService.isStreaming()) {
								player.audioCacheService.setStatus(path, CacheState.STREAMING);
								cacheChanged = true;
							} else {
								player.audioCacheService.setStatus(path, CacheState.PLAYING);
								cacheChanged = true;
							}
						} else if(player.audioService.isPaused()) {
							// Cache state is paused, update accordingly
							player.audioCacheService.setStatus(path, CacheState.PAUSED);
							cacheChanged = true;
						}
					}
	        	}
	        }
		} else {
			// With no audio service, only downloaded files are cleared; play states are not
			// touched.
			int count = player.playlist.size();
			
	        for(int i = 0; i < count && ! this.isCancelled(); i++) {
	        	AudioItem item = player.playlist.getItem(i);
	        	if(item != null) {
	        		String path = item.getPath();
	        		// Delete downloaded file (unless file is cached and a user setting prevents deletion of cached files)
	        		if(player.audioCacheService.containsItem(path) && player.audioCacheService.getItem(path).isDownloaded()
	        				&& ( ! dontClearCachedForActivePlaylist || ! player.isReferenced(path))) {
	        			player.audioCacheService.setDownloaded(path, false);
	        			cacheChanged = true;
	        		}
	        	}
	        }
		}
        
		return new Boolean(cacheChanged);
	}
	
	/**
	 * Cache updates already made are kept, and the list is not refreshed.
	 */
	@Override
	protected final void onCancelled() {
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		// doInBackground always returns a Boolean, so this cast holds.
		Boolean cacheChanged = (Boolean)result;
		
		if( ! this.isCancelled()) {
			if(cacheChanged.booleanValue()) {
				// The adapter is null before the list is set up; then nothing is redrawn.
				BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
