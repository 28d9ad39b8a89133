/*
 * Walks each item of the Audio53250 playlist on a background thread and adjusts its entry in the
 * cache service. It clears the cached flag under the Wi-Fi rule, starts queued downloads, stops
 * play states left on items that are no longer current, and marks the current item as playing,
 * streaming or paused. doInBackground reports whether anything changed. onPostExecute then
 * refreshes the list adapter only in that case.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache entries of the playlist in line with the player's current state
final class CacheSyncTask5 extends AsyncTask<Void, Integer, Boolean>
{
	/**
	 * Never assigned here, so it must be set before the task runs, because doInBackground reads it
	 * at once.
	 */
	Audio53250 audio;

	@Override
	protected final Boolean doInBackground(final Void[] params)
	{
		boolean changed;
		// Without a playlist or cache service there is nothing to reconcile, so the task reports
		// no change.
		if (this.audio.playlist == null || this.audio.audioCacheService == null)
		{
			changed = false;
		}
		else
		{
			final boolean cacheWifiOnly = AppPrefs.isCacheWifiOnly();
			final boolean cacheEnabled = AppPrefs.isCacheEnabled();
			final boolean activeTrack;

			changed = false;

			if (this.audio.service != null)
			{
				// activeTrack is true only when the service holds this same playlist. Otherwise
				// playing is AudioItem.empty(), and the later activeTrack && isPlaying test fails
				// for every item.
				activeTrack = this.audio.playlist.isSamePlaylist(this.audio.service.getPlaylist());
				final AudioItem playing = activeTrack ? this.audio.service.getCurrentItem() : AudioItem.empty();

				final int count = this.audio.playlist.getCount();

				// isCancelled is checked before each item, so a cancel stops the scan between
				// items rather than mid-item.
				for (int i = 0; i < count && !this.isCancelled(); i++)
				{
					final AudioItem item = this.audio.playlist.getItem(i);

					if (item != null)
					{
						final String url = item.getUrl();
						final boolean isPlaying = item.isSameItem(playing);

						if (this.audio.audioCacheService.contains(url))
						{
							final CacheItem cacheItem = this.audio.audioCacheService.getCacheItem(url);

							// A cached entry loses its flag when Wi-Fi-only caching is off, or
							// when access$3300 returns false for its url.
							if (cacheItem.isCached() && (!cacheWifiOnly || !Audio53250.access$3300(this.audio, url)))
							{
								this.audio.audioCacheService.setCached(url, false);
								changed = true;
							}

							final CacheState cacheState = cacheItem.getState();

							// A queued entry starts caching only if caching is enabled and the
							// item is downloadable and its source is not a stream.
							if (cacheEnabled && cacheState == CacheState.QUEUED)
							{
								if (item.isDownloadable() && !item.getSource().isStream())
								{
									this.audio.audioCacheService.startCaching(item.getUrl(), false, false);
								}
							}
							else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!activeTrack || !isPlaying))
							{
								// An entry still marked playing or streaming is stopped when the
								// service holds another playlist or a different item is playing,
								// for example after the service moved to the next track.
								this.audio.audioCacheService.setState(url, CacheState.STOPPED);
								changed = true;
							}
						}

						// The current item then takes its state from the live service. If the
						// service is neither playing nor paused, the entry keeps whatever state it
						// had.
						if (activeTrack && isPlaying)
						{
							if (this.audio.service.isPlaying())
							{
								if (this.audio.service.isStreaming())
								{
									this.audio.audioCacheService.setState(url, CacheState.STREAMING);
									changed = true;
								}
								else
								{
									this.audio.audioCacheService.setState(url, CacheState.PLAYING);
									changed = true;
								}
							}
							else if (this.audio.service.isPaused())
							{
								this.audio.audioCacheService.setState(url, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			}
			else
			{
				// With no player service bound, only the cached-flag rule runs and play states are
				// left as they are.
				final int count = this.audio.playlist.getCount();

				for (int i = 0; i < count && !this.isCancelled(); i++)
				{
					final AudioItem item = this.audio.playlist.getItem(i);

					if (item != null)
					{
						final String url = item.getUrl();

						if (this.audio.audioCacheService.contains(url) && this.audio.audioCacheService.getCacheItem(url).isCached() && (!cacheWifiOnly || !Audio53250.access$3300(this.audio, url)))
						{
							this.audio.audioCacheService.setCached(url, false);
							changed = true;
						}
					}
				}
			}
		}

		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled()
	{
		
	}

	@Override
	protected final void onPostExecute(final Boolean changed)
	{
		// A cancelled task skips the refresh even if its scan finished.
		if (!isCancelled())
		{
			if (changed)
			{
				// The adapter is cast to BaseAdapter so that notifyDataSetChanged can redraw the
				// rows with the new cache states; a null adapter is skipped.
				final BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();

				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
