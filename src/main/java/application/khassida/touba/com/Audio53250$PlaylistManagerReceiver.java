/*
 * Handles the playlist manager's results for the Audio53250 screen. A loaded or expanded playlist
 * is read from the manager's static current-playlist slot, given the stored shuffle and repeat
 * modes, synced to the audio service and shown in the list. A failed load falls back to expansion,
 * and an expansion error removes the refresh spinner. The activity registers the receiver in
 * onStart and unregisters it in onStop.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A helper class to handle events from the PlaylistManager.
 */
public class Audio53250$PlaylistManagerReceiver extends BroadcastReceiver {
	
	/**
	 * Owning activity, set once by the constructor; its playlist, service and list are replaced
	 * through this reference.
	 */
	final Audio53250 audio;

	public Audio53250$PlaylistManagerReceiver(Audio53250 activity) {
		super();
		this.audio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("application.khassida.touba.com.Audio53250.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist is replaced: true when the service has no playlist or
			// holds the same one as before.
			boolean playlistIsCurrent =
				audio.service != null && (
				  audio.service.getPlaylist() == null
				  || audio.service.getPlaylist().isSamePlaylist(audio.playlist));
			// The stored modes override whatever modes the loaded file carried.
			RepeatMode repeat =
				audio.getRepeatMode();
			PlaylistMode playlistMode =
				audio.getPlaylistMode();
			// The broadcast carries no playlist: the result comes from the manager's static slot,
			// the same slot that expandPlaylist and savePlaylist fill before they start the
			// manager.
			Playlist playlist = Audio53250_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				audio.playlist = playlist;
				audio.playlist.setRepeatMode(repeat);
				audio.playlist.setPlaylistMode(playlistMode);
				audio.syncServicePlaylist(audio.playlist);
				audio.updateList(audio.getListView());
				audio.updateShuffleIndicator(audio.getPlaylistMode());
				audio.updateRepeatIndicator(audio.getRepeatMode());
				// The loaded playlist is written back at once through the manager.
				audio.savePlaylist();
				// The service is switched to the loaded object only when it had no playlist or had
				// this same one; syncServicePlaylist above already returns early for a service on
				// a different playlist.
				if (playlistIsCurrent) {
					audio.service.setPlaylist(audio.playlist);
					audio.service.refresh();
				}
				// initService re-reads the seek bar and controls against the newly installed
				// playlist object.
				audio.initService();
				// A paused service restarts the blinking of the current time.
				if (audio.service != null
					&& audio.isPlaying()
					&& audio.service.getState()
						   == PlayerState.Paused) {
					if (audio.progressTimer != null)
						audio.progressTimer.startBlinking();
				}
				Audio53250 _audio = audio;
			}
		} else if ("application.khassida.touba.com.Audio53250.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing saved could be loaded, so the playlist is built by expansion instead.
			audio.expandPlaylist();
		} else if ("application.khassida.touba.com.Audio53250.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same sequence as PLAYLIST_LOADED, except that nothing is saved here, because the
			// EXPAND request already asked the manager to save after expanding.
			boolean playlistIsCurrent =
				audio.service != null && (
				  audio.service.getPlaylist() == null
				  || audio.service.getPlaylist().isSamePlaylist(audio.playlist));
			RepeatMode repeat =
				audio.getRepeatMode();
			PlaylistMode playlistMode =
				audio.getPlaylistMode();
			Playlist playlist = Audio53250_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				audio.playlist = playlist;
				audio.playlist.setRepeatMode(repeat);
				audio.playlist.setPlaylistMode(playlistMode);
				audio.syncServicePlaylist(audio.playlist);
				audio.updateList(audio.getListView());
				audio.updateShuffleIndicator(audio.getPlaylistMode());
				audio.updateRepeatIndicator(audio.getRepeatMode());
				if (playlistIsCurrent) {
					audio.service.setPlaylist(audio.playlist);
					audio.service.refresh();
				}
				Audio53250 _audio = audio;
			}
			// The spinner is hidden even when the manager returned no playlist.
			audio.hideRefreshProgress();
		} else if ("application.khassida.touba.com.Audio53250.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("application.khassida.touba.com.Audio53250.PlaylistManager.broadcast.ERROR".equals(action)) {
			// STATUS is read under the manager's extra prefix, not under this broadcast's prefix;
			// a missing status is ignored.
			String _status =
				intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");
			if (_status != null) {
				// valueOf throws for an unknown status name; only ERROR_EXPANDING changes
				// anything.
				PlaylistStatus status = PlaylistStatus.valueOf(_status);
				switch (status) {
					case ERROR_EXPANDING:
						audio.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
