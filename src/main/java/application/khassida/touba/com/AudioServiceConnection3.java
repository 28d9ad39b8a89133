/*
 * Connects the Audio51035 activity to the playback service. On connect it stores the service,
 * marks it bound, refreshes the seek bar and reconciles the activity's playlist with the
 * service's. On disconnect it only clears the bound flag. The audioService field set here is what
 * the progress updater and seek bar listener read.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection
{

	/* Package-Private Instance Fields */
	final Audio51035 audio;

	/* Constructors */
	AudioServiceConnection3( Audio51035 activity )
	{
		audio = activity;
	}

	/* Public Instance Functions */
	@Override
	public final void onServiceConnected( ComponentName className, IBinder service )
	{
		// The binder must be a ServiceBinder whose service is an AudioService; any other binder
		// fails with a ClassCastException.
		audio.audioService = ( AudioService ) ( ( ServiceBinder ) service )
				.getService( );
		audio.serviceBound = true;
		audio.updateSeekBar( );
		Audio51035.access$3900( );
		// audioService was assigned just above, so it is non-null here; a paused player gets the
		// extra call below.
		if ( audio.audioService.getState( ) == PlayerState.Paused )
		{
			Audio51035.access$6400( audio );
		}
		// When the activity has no playlist yet, nothing is reconciled and only the final call
		// runs.
		if ( ( audio.playlist != null ) && ( audio.audioService != null ) )
		{
			Playlist audioServicePlaylist = audio.audioService.getPlaylist( );
			// A non-empty service playlist that matches the activity's replaces it, so both share
			// one instance, and the adapter is switched to it.
			if ( ( audioServicePlaylist != null )
					&& ( audioServicePlaylist.size( ) != 0 ) )
			{
				boolean hasSignificantChange = audio.playlist
						.matches( audioServicePlaylist );
				if ( hasSignificantChange )
				{
					audio.playlist = audioServicePlaylist;
					audio.audioService.onPlaylistChanged( );
					audio.audioService.setClientName( Audio51035.access$4600( ) );
					Audio51035.access$4600( );
					PlaylistAdapter adapter = ( PlaylistAdapter ) audio
							.getListAdapter( );
					if ( adapter != null )
					{
						adapter.setPlaylist( audioServicePlaylist );
					}
				}
			}
			else
			{
				// An absent or empty service playlist is filled from the activity's, so the
				// service takes over the list the activity shows.
				audio.audioService.setPlaylist( audio.playlist );
				audio.audioService.onPlaylistChanged( );
				audio.audioService.setClientName( Audio51035.access$4600( ) );
			}
			Audio51035.access$4600( );
			// A restore flagged earlier runs only after the playlists have been reconciled.
			if ( audio.pendingRestore )
			{
				Audio51035.access$7200( audio );
				Audio51035.access$7300( audio );
			}
		}
		Audio51035.access$6700( audio );
	}

	@Override
	public final void onServiceDisconnected( ComponentName className )
	{
		// Only the flag is cleared; audioService keeps its last value.
		audio.serviceBound = false;
	}

}
