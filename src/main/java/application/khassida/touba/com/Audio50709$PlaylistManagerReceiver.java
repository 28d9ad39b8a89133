/*
 * Applies Audio50709_PlaylistManager results to the Audio50709 screen. The manager hands playlists
 * over through its static current-playlist slot. On LOADED or EXPANDED this receiver fetches that
 * object, gives it the user's stored shuffle and repeat modes, attaches it to the audio service
 * and rebuilds the list and icons. It re-prepares the service when the service was playing this
 * screen's playlist. A NOT_LOADED result starts an expansion, and an EXPANDED or ERROR_EXPANDING
 * reply hides the refresh spinner.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio50709$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio50709 activity;

	public Audio50709$PlaylistManagerReceiver(Audio50709 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("application.khassida.touba.com.Audio50709.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// We got the loaded playlist
			// Check if the background service is playing the current playlist
			boolean playingPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().matchesPlaylist(
									activity.playlist));
			// Apply user modes
			RepeatMode savedRepeatMode = activity
					.getRepeatMode();
			PlaylistMode savedPlaylistMode = activity
					.getPlaylistMode();
			// playingPlaylist and the modes were read before activity.playlist is replaced below,
			// so they describe the old playlist; a service with no playlist at all also counts as
			// playing it.
			Playlist newObject = Audio50709_PlaylistManager.getCurrentPlaylist();

			// A null result leaves the current playlist and list untouched.
			if (newObject != null) {
				activity.playlist = newObject;
				// Set user modes
				activity.playlist.setRepeatMode(savedRepeatMode);
				activity.playlist.setPlaylistMode(savedPlaylistMode);
				// attachPlaylist carries the service's current index and player state into the new
				// playlist before handing it over.
				activity.attachPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIcon(activity
						.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				// savePlaylist puts this playlist back in the manager's static slot and asks the
				// manager to write the JSON file.
				activity.savePlaylist();

				if (playingPlaylist) {
					// Refresh the audio service playlist from the new playlist
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepare();
				}

				// Enable UI
				activity.refreshPlayerUi();

				// A service paused on this playlist keeps the progress timer paused after the
				// refresh.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					if (activity.progressTimer != null) {
						activity.progressTimer.pause();
					}
				}
			}
		} else if ("application.khassida.touba.com.Audio50709.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// The playlist is not loaded, expand it
			activity.expandPlaylist();
		} else if ("application.khassida.touba.com.Audio50709.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Check if the background service is playing the current playlist
			boolean playingPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().matchesPlaylist(
									activity.playlist));
			// Apply user modes
			RepeatMode savedRepeatMode = activity
					.getRepeatMode();
			PlaylistMode savedPlaylistMode = activity
					.getPlaylistMode();
			Playlist newObject = Audio50709_PlaylistManager.getCurrentPlaylist();

			// Same steps as the loaded case except the save, because expandPlaylist already asked
			// the manager to save after expanding.
			if (newObject != null) {
				activity.playlist = newObject;
				// Set user modes
				activity.playlist.setRepeatMode(savedRepeatMode);
				activity.playlist.setPlaylistMode(savedPlaylistMode);
				activity.attachPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIcon(activity
						.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());

				if (playingPlaylist) {
					// Refresh the audio service playlist from the new playlist
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepare();
				}
			}

			// Runs even when no playlist came back, so the spinner is hidden after every expansion
			// reply.
			activity.hideRefreshProgress();
		} else if ("application.khassida.touba.com.Audio50709.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("application.khassida.touba.com.Audio50709.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			// Only ERROR_EXPANDING gets a reaction; a non-null STATUS must name a PlaylistStatus
			// constant or valueOf throws.
			String stateName = intent
					.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");

			if (stateName != null) {
				PlaylistStatus state = PlaylistStatus
						.valueOf(stateName);

				switch (state) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
