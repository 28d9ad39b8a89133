/*
 * Brings the cache service's per-item states in line with the playlist and the player on a
 * background thread, and reports whether anything changed. Entries marked downloaded are reset
 * unless the file check is on and confirms the file. With the audio service bound, queued items
 * may start downloading and the current item's state follows play, stream or pause. onPostExecute
 * refreshes the list adapter only on a change and when the task was not cancelled. The audio field
 * must be assigned before execute, since the constructor does not set it.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask9 extends AsyncTask
{
	CacheRefreshTask9()
	{
	}

	@Override
	protected final Object doInBackground(Object aobj[])
	{
		boolean changed;
		// Without a playlist or a cache service there is nothing to reconcile, so the result is
		// false.
		if (audio.playlist == null || audio.audioCacheService == null)
		{
			if (audio.playlist != null)
			{
				AudioCacheService audiocacheservice = audio.audioCacheService;
			}
			changed = false;
		} else
		{
			boolean flag = AppPrefs.isFileCheckEnabled();
			boolean flag1 = AppPrefs.isAutoDownloadEnabled();
			if (audio.audioService != null)
			{
				// The current item is taken from the service only when it plays this same
				// playlist; otherwise AudioItem.empty() is compared against each entry.
				boolean flag2 = audio.playlist.sameAs(audio.audioService.getPlaylist());
				AudioItem audioitem1;
				if (flag2)
					audioitem1 = audio.audioService.getCurrentItem();
				else
					audioitem1 = AudioItem.empty();
				int j1 = audio.playlist.size();
				changed = false;
				// isCancelled is checked on each pass so a cancel ends the scan early, while
				// changed keeps what was found so far.
				for (int j = 0; j < j1 && !isCancelled(); j++)
				{
					AudioItem audioitem2 = audio.playlist.getItem(j);
					if (audioitem2 != null)
					{
						String s = audioitem2.getKey();
						boolean flag4 = audioitem2.isSame(audioitem1);
						if (audio.audioCacheService.containsItem(s))
						{
							CacheItem cacheitem = audio.audioCacheService.getItem(s);
							// a downloaded entry is reset unless the file check confirms it
							if (cacheitem.isDownloaded() && !(flag && Audio53346.isCached(audio, s)))
							{
								audio.audioCacheService.setDownloaded(s, false);
								changed = true;
							}
							CacheState cachestate = cacheitem.getState();
							// Queued items start downloading only with auto-download on, and only
							// when they are cacheable and not from a local source.
							if (flag1 && cachestate == CacheState.QUEUED)
							{
								if (audioitem2.isCacheable() && !audioitem2.getSource().isLocal())
									audio.audioCacheService.download(audioitem2.getKey(), false, false);
							} else
							if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!flag2 || !flag4))
							{
								audio.audioCacheService.setStatus(s, CacheState.STOPPED);
								changed = true;
							}
						}
						// The current item's state then follows the service: STREAMING or PLAYING
						// while playing, PAUSED when paused, unchanged otherwise.
						if (flag2 && flag4)
						{
							if (audio.audioService.isPlaying())
							{
								if (audio.audioService.isStreaming())
								{
									audio.audioCacheService.setStatus(s, CacheState.STREAMING);
									changed = true;
								} else
								{
									audio.audioCacheService.setStatus(s, CacheState.PLAYING);
									changed = true;
								}
							} else
							if (audio.audioService.isPaused())
							{
								audio.audioCacheService.setStatus(s, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else
			{
				// With no audio service bound, only the downloaded-flag check runs.
				int j1 = audio.playlist.size();
				changed = false;
				for (int j = 0; j < j1 && !isCancelled(); j++)
				{
					AudioItem audioitem2 = audio.playlist.getItem(j);
					if (audioitem2 != null)
					{
						String s = audioitem2.getKey();
						if (audio.audioCacheService.containsItem(s) && audio.audioCacheService.getItem(s).isDownloaded() && !(flag && Audio53346.isCached(audio, s)))
						{
							audio.audioCacheService.setDownloaded(s, false);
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
	protected final void onPostExecute(Object obj)
	{
		Boolean boolean1 = (Boolean)obj;
		// isCancelled is checked again, since the task can be cancelled after doInBackground
		// returns.
		if (!isCancelled() && boolean1.booleanValue())
		{
			BaseAdapter listadapter = (BaseAdapter)audio.getListAdapter();
			if (listadapter != null)
				listadapter.notifyDataSetChanged();
		}
	}

	Audio53346 audio;
}
