/*
 * Reacts to the playlist manager's load, expand and error broadcasts for the Audio50841 screen. A
 * loaded or expanded playlist is read from Audio50841_PlaylistManager's static current playlist
 * and given the repeat and shuffle modes stored in preferences. It is then applied to the audio
 * service and shown in the list. A failed load falls back to expanding from the track resources,
 * and the refresh spinner is hidden when an expansion ends or fails.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for the broadcasts of the playlist manager.
 */
public class Audio50841$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Activity whose fields and methods each branch reads and calls directly.
	 */
	final Audio50841 activity;

	public Audio50841$PlaylistManagerReceiver(Audio50841 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("application.khassida.touba.com.Audio50841.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before activity.playlist is replaced: the service gets the new playlist
			// only if it has none or holds the activity's old one, so a service playing another
			// playlist keeps it.
			boolean useService = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSameAs(activity.playlist));
			// Modes come from preferences, not from the loaded data, so the user's latest choice
			// overrides whatever the saved playlist held.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getShuffleMode();

			Playlist playlist = Audio50841_PlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Audio50841.applyPlaylist(activity, activity.playlist);

				activity.refreshList(activity.getListView());

				activity.updateModeIndicators();

				// Only this branch asks for a save; the expand request already carries
				// SAVE_AFTER_EXPANDING.
				activity.savePlaylist();

				if (useService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				activity.syncSeekBar();

				// syncSeekBar does not start blinking, so a paused service needs it started here.
				if (activity.audioService != null && activity.isServicePlaying()
						&& activity.audioService.getPlayerState() == PlayerState.Paused) {
					activity.startBlinkingTime();
				}
			}
		}
		else if ("application.khassida.touba.com.Audio50841.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved playlist: rebuild it from the track resource arrays.
			activity.expandPlaylist();
		}
		else if ("application.khassida.touba.com.Audio50841.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean useService = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getShuffleMode();

			Playlist newPlaylist = Audio50841_PlaylistManager.getCurrentPlaylist();

			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Audio50841.applyPlaylist(activity, activity.playlist);

				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();

				if (useService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}

			// Runs even when getCurrentPlaylist returned null, so the spinner never outlives an
			// expansion.
			activity.hideProgressAction();
		}
		else if ("application.khassida.touba.com.Audio50841.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		}
		else if ("application.khassida.touba.com.Audio50841.PlaylistManager.broadcast.ERROR".equals(action)) {
			String playlistStatus;
			PlaylistStatus status;

			playlistStatus = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");

			if (playlistStatus != null) {
				// valueOf throws on a name that is not a PlaylistStatus constant; of the statuses,
				// only ERROR_EXPANDING has a visible effect here.
				status = PlaylistStatus.valueOf(playlistStatus);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgressAction();
					break;
				default:
				}
			}
		}
	}
}
