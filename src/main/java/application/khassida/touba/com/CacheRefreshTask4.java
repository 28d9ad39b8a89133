/*
 * Walks the Audio50917 playlist in the background and brings each track's cache entry in line with
 * the disk cache and the player's state. It returns whether anything changed, so onPostExecute on
 * the UI thread refreshes the list adapter only when needed. With the player service bound, it
 * clears stale cached flags, starts caching queued entries when auto-cache is on, stops
 * non-current PLAYING or STREAMING entries, and gives the current track its player state. Without
 * the service it only clears stale cached flags. The audio field must be set before execute, since
 * doInBackground dereferences it at once.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask
{

	/* Package-Private Instance Fields */
	Audio50917 audio;

	/* Protected Instance Functions */
	@Override
	protected final Object doInBackground( Object [ ] params )
	{
		boolean needsAdapterUpdate = false;

		// With no playlist or no cache service there is nothing to reconcile, and the result is
		// false.
		if ( ( audio.playlist == null ) || ( audio.audioCacheService == null ) )
		{
			needsAdapterUpdate = false;
		}
		else
		{
			// Both preferences are read once per pass, so a change made during the pass applies on
			// the next run.
			boolean signoffEnabled = AppPrefs.isSignoffEnabled( );
			boolean autoCacheEnabled = AppPrefs.isAutoCacheEnabled( );
			if ( audio.audioService != null )
			{
				// The player's current item is used only when the service plays this same
				// playlist; otherwise the empty item is compared instead, and the state updates
				// further down are skipped anyway because isPlaylistPlayable is false.
				boolean isPlaylistPlayable = audio.playlist.matches( audio.audioService
						.getPlaylist( ) );
				AudioItem currentPlayableItem;
				if ( isPlaylistPlayable )
				{
					currentPlayableItem = audio.audioService.getCurrentItem( );
				}
				else
				{
					currentPlayableItem = AudioItem.empty( );
				}
				int i = audio.playlist.size( );
				// The size is read once, and isCancelled is checked before each item, so
				// cancel(true) stops the pass between items.
				for ( int i2 = 0; ( i2 < i ) && ( !isCancelled( ) ); i2++ )
				{
					AudioItem playlistItem = audio.playlist.getItem( i2 );
					// Null slots in the playlist are skipped.
					if ( playlistItem != null )
					{
						String itemUrl = playlistItem.getUri( );
						boolean isCurrentItem = playlistItem
								.isSameAs( currentPlayableItem );
						if ( ( audio.audioCacheService.contains( itemUrl ) ) )
						{
							CacheItem cacheItem = audio.audioCacheService
									.getItem( itemUrl );
							// A cached entry loses its cached flag unless signoff is enabled and
							// the track is cached on disk for its URL.
							boolean shouldClearCache = cacheItem.isCached( );
							if ( ( shouldClearCache ) && ( signoffEnabled )
									&& ( Audio50917.isTrackCached( audio, itemUrl ) ) )
							{
								shouldClearCache = false;
							}
							if ( shouldClearCache )
							{
								audio.audioCacheService.setCached( itemUrl, false );
								needsAdapterUpdate = true;

							}
							CacheState cacheState = cacheItem.getState( );
							// The else-if below is reached whenever this test fails, so a PLAYING
							// or STREAMING entry is checked whether or not auto-cache is on.
							if ( ( autoCacheEnabled )
									&& ( cacheState == CacheState.QUEUED ) )
							{
								if ( ( playlistItem.isCacheable( ) )
										&& ( !playlistItem.getSource( ).isLocal( ) ) )
								{
									audio.audioCacheService.startCaching( playlistItem
											.getUri( ), false, false );
								}
							}
							else if ( ( cacheState == CacheState.PLAYING )
									|| ( cacheState == CacheState.STREAMING ) )
							{
								// An entry left PLAYING or STREAMING from an earlier track, or
								// from a playlist the player is not using, is reset to STOPPED.
								if ( ( !isPlaylistPlayable )
										|| ( !isCurrentItem ) )
								{
									audio.audioCacheService.setState( itemUrl,
											CacheState.STOPPED );
									needsAdapterUpdate = true;
								}
							}
						}
						// This block runs whether or not the URL has an entry in the cache
						// service.
						if ( ( isPlaylistPlayable ) && ( isCurrentItem ) )
						{
							// A player that is neither playing nor paused leaves the current
							// entry's state unchanged.
							if ( audio.audioService.isPlaying( ) )
							{
								if ( audio.audioService.isStreaming( ) )
								{
									audio.audioCacheService.setState(
											itemUrl, CacheState.STREAMING );
									needsAdapterUpdate = true;
								}
								else
								{
									audio.audioCacheService.setState(
											itemUrl, CacheState.PLAYING );
									needsAdapterUpdate = true;
								}
							}
							else if ( audio.audioService.isPaused( ) )
							{
								audio.audioCacheService.setState( itemUrl,
										CacheState.PAUSED );
								needsAdapterUpdate = true;
							}
						}
					}
				}
			}
			else
			{
				// Without the player service only stale cache entries are cleared
				int i = audio.playlist.size( );
				for ( int i2 = 0; ( i2 < i ) && ( !isCancelled( ) ); i2++ )
				{
					AudioItem playlistItem = audio.playlist.getItem( i2 );
					if ( playlistItem != null )
					{
						String itemUrl = playlistItem.getUri( );
						if ( ( audio.audioCacheService.contains( itemUrl ) )
								&& ( audio.audioCacheService.getItem( itemUrl ).isCached( ) )
								&& ( !( ( signoffEnabled )
										&& ( Audio50917.isTrackCached( audio, itemUrl ) ) ) ) )
						{
							audio.audioCacheService.setCached( itemUrl, false );
							needsAdapterUpdate = true;
						}
					}
				}
			}
		}
		// The result is boxed because the AsyncTask is used raw, with Object parameters and
		// results.
		return new Boolean( needsAdapterUpdate );
	}

	@Override
	protected final void onCancelled( )
	{
		return;
	}

	@Override
	protected final void onPostExecute( Object result )
	{
		Boolean boolResult = ( Boolean ) result;
		// A cancelled task never touches the adapter, and notifyDataSetChanged runs only when some
		// entry changed.
		if ( ( !isCancelled( ) ) && ( boolResult.booleanValue( ) ) )
		{
			BaseAdapter adapter = ( BaseAdapter ) audio.getListAdapter( );
			if ( adapter != null )
			{
				adapter.notifyDataSetChanged( );
			}
		}
	}

}
