/*
 * Connects Audio50669 to the playback service and brings the two into agreement. On connect it
 * stores the service, marks it bound, refreshes the seek bar and display, and shows the paused
 * look if the service is paused. It then reconciles the playlists, replays a pending selection and
 * calls finishConnect. On disconnect only serviceBound is cleared and audioService is left
 * assigned.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {

	final Audio50669 audio;

	PlaybackServiceConnection(Audio50669 audio) {
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioService = ((AudioService) ((ServiceBinder) service)
				.getService());
		audio.serviceBound = true;
		audio.updateSeekBar();
		audio.updateDisplayState();
		if (audio.audioService.getState() == PlayerState.Paused) {
			audio.showPausedState();
		}
		if (audio.playlist != null && audio.audioService != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			// An empty service takes this activity's playlist. A matching one replaces the
			// activity's playlist, and the adapter is pointed at it so the list matches what the
			// service plays.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.prepare();
				audio.audioService.restoreMode(Audio50669.getSavedPosition());
			} else if (audio.playlist.matches(servicePlaylist)) {
				audio.playlist = servicePlaylist;
				audio.audioService.prepare();
				audio.audioService.restoreMode(Audio50669.getSavedPosition());
				audio.getSavedPosition();
				PlaylistAdapter adapter = (PlaylistAdapter) audio
						.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			audio.getSavedPosition();
			// Runs after the playlists are reconciled, so the selection sees the final playlist.
			if (audio.selectionPending) {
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
