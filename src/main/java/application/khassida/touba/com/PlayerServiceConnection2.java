/*
 * Connects the audio screen to the player service. On connect it stores the service, starts seek
 * updates, reflects a paused state, reconciles the screen's playlist with the service's, and
 * refreshes the playback UI. On disconnect it only clears serviceBound.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ─── Service connections ─────────────────────────────────────────────────────
final class PlayerServiceConnection2 implements ServiceConnection {
	private final Audio50705 audio;
	PlayerServiceConnection2(Audio50705 audio) { this.audio = audio; }
	public final void onServiceConnected(ComponentName name, IBinder bnd) {
		// The binder must be a ServiceBinder; any other type throws ClassCastException here.
		audio.audioService = (AudioService) ((ServiceBinder) bnd).getService();
		audio.serviceBound = true;
		audio.onPlayerServiceConnected();
		Audio50705.startSeekUpdates();
		if (audio.audioService.getState() == PlayerState.Paused) {
			Audio50705.updatePauseState(audio);
		}
		// Pull the live playlist FIRST, then decide what to do
		if (audio.playlist != null && audio.audioService != null) {
			Playlist svcPlaylist = audio.audioService.getPlaylist();
			// A service with no playlist, or an empty one, receives the screen's playlist and a
			// pending resume at the current track index.
			if (svcPlaylist == null || svcPlaylist.size() == 0) {
				audio.audioService.setPlaylist(audio.playlist);  // share Activity's playlist with service
				audio.audioService.refreshPlaylist();
				audio.audioService.setPendingResume(Audio50705.getCurrentTrackIndex());
			} else if (audio.playlist.matches(svcPlaylist)) {
				audio.playlist = svcPlaylist;  // adopt the service's playlist
				audio.audioService.refreshPlaylist();
				audio.audioService.setPendingResume(Audio50705.getCurrentTrackIndex());
				Audio50705.getCurrentTrackIndex();
				PlaylistAdapter listAdapter = (PlaylistAdapter) audio.getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(svcPlaylist);
				}
			}
			Audio50705.getCurrentTrackIndex();
			if (audio.reloadPending) {
				Audio50705.resumePendingReload(audio);
				Audio50705.refreshPlaylistView(audio);
			}
		}
		Audio50705.refreshPlaybackUi(audio);
	}
	/**
	 * Only the flag changes; the audioService reference is left as it is.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}
}
