/*
 * Connects Audio50691 to the playback service and brings the two into agreement. On connect it
 * stores the service, marks it bound, refreshes the player state and display, and starts the time
 * blinking if paused. It then reconciles the playlists, replays a pending reload and calls
 * finishConnect. On disconnect only serviceBound is cleared and audioService is left assigned.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {

	final Audio50691 audio;

	PlaybackServiceConnection2(Audio50691 audio) {
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioService = ((AudioService) ((ServiceBinder) service)
				.getService());
		audio.serviceBound = true;
		audio.refreshPlayerState();
		audio.updateDisplayState();
		if (audio.audioService.getState() == PlayerState.Paused) {
			audio.timeUpdater.startBlinking();
		}
		if (audio.playlist != null && audio.audioService != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			// An empty service takes this activity's playlist. Its copy of this one replaces the
			// activity's playlist, and the adapter is repointed so the list matches the service.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.prepare();
				audio.audioService.restoreMode(Audio50691.getSavedPosition());
			} else if (audio.playlist.isCopyOf(servicePlaylist)) {
				audio.playlist = servicePlaylist;
				audio.audioService.prepare();
				audio.audioService.restoreMode(Audio50691.getSavedPosition());
				audio.getSavedPosition();
				PlaylistAdapter adapter = (PlaylistAdapter) audio
						.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			audio.getSavedPosition();
			// Runs after the playlists are reconciled, so the reload sees the final playlist.
			if (audio.reloadPending) {
				audio.onSelectionPending();
				audio.onSelectionRestore();
			}
		}
		// Reached whether or not the activity has a playlist.
		audio.finishConnect();
	}

	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}
}
