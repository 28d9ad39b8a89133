/*
 * Reacts to the playlist manager's broadcasts for this screen. LOADED and EXPANDED both take the
 * manager's current playlist, carry over the stored repeat and shuffle modes, sync it to the
 * service, and redraw the list and indicators. LOADED also saves the playlist and refreshes the
 * seek bar, while EXPANDED hides the refresh spinner. NOT_LOADED falls back to expansion, so a
 * failed load is followed by an EXPANDED broadcast or an ERROR broadcast.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio49828$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Given by onStart at registration; through it the receiver replaces the activity's playlist
	 * field.
	 */
	final Audio49828 activity;
	public Audio49828$PlaylistManagerReceiver(Audio49828 activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("application.khassida.touba.com.Audio49828.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// True only when the service exists and holds either no playlist or the same playlist
			// as the current one. When it is true, the service is also non-null for the calls
			// below.
			boolean assumeNewPlaylist = !((activity.audioService == null) || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			// Modes are read before the playlist is replaced so the new list keeps the user's
			// shuffle and repeat choices.
			RepeatMode oldRepeat = activity.getRepeatMode();
			PlaylistMode oldMode = activity.getPlaylistMode();
			// getCurrentPlaylist reads a static slot that expandPlaylist and savePlaylist also
			// fill before they start the manager service.
			Playlist pl = Audio49828_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				activity.playlist = pl;
				activity.playlist.setRepeatMode(oldRepeat);
				activity.playlist.setPlaylistMode(oldMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updatePlaylistView(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// The loaded playlist is written back through the manager.
				activity.savePlaylist();
				// assumeNewPlaylist was computed before activity.playlist was replaced, so it
				// compares the service's list with the previous playlist, not with the one just
				// loaded.
				if (assumeNewPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
				activity.updateSeekBar();
				// The blink restarts only when the service is paused on this same playlist, the
				// same result the audio receiver gives for a Paused state.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused) {
					activity.startTimeBlink();
				}
			}
		} else if ("application.khassida.touba.com.Audio49828.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Without a usable saved copy, the playlist is expanded from the resource arrays.
			activity.expandPlaylist();
		} else if ("application.khassida.touba.com.Audio49828.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The same check as for PLAYLIST_LOADED, again taken before activity.playlist changes.
			// Unlike the loaded case, an expanded playlist is not saved here and the seek bar is
			// not refreshed.
			boolean assumeNewPlaylist = !((activity.audioService == null) || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			RepeatMode oldRepeat = activity.getRepeatMode();
			PlaylistMode oldMode = activity.getPlaylistMode();
			Playlist pl = Audio49828_PlaylistManager.getCurrentPlaylist();
			if (pl != null) {
				activity.playlist = pl;
				activity.playlist.setRepeatMode(oldRepeat);
				activity.playlist.setPlaylistMode(oldMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updatePlaylistView(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (assumeNewPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
			}
			// The spinner is hidden even when the manager hands back no playlist.
			activity.hideRefreshProgress();
		} else if ("application.khassida.touba.com.Audio49828.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("application.khassida.touba.com.Audio49828.PlaylistManager.broadcast.ERROR".equals(action)) {
			String stateText = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");
			if (stateText != null) {
				// valueOf throws when STATUS holds a name that is not a PlaylistStatus constant; a
				// missing extra is skipped by the null test above.
				PlaylistStatus state = PlaylistStatus.valueOf(stateText);
				switch (state) {
					// Only ERROR_EXPANDING stops the spinner; other error statuses change nothing
					// on screen.
					case ERROR_EXPANDING: activity.hideRefreshProgress(); break;
					default: break;
				}
			}
		}
	}
}
