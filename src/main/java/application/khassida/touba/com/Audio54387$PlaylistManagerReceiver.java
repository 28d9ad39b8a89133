/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the activity's playlist and takes the stored shuffle and repeat modes. It is then shown in the
 * list and, when the service had no playlist or this same one, handed to the service. A failed
 * load triggers an expansion, and an expansion result or expansion error ends the refresh
 * progress.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio54387$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio54387 activity;

	public Audio54387$PlaylistManagerReceiver(Audio54387 audio) {
		super();
		this.activity = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("application.khassida.touba.com.Audio54387.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This test must run before the activity's playlist is replaced below, because it
			// compares the service's playlist with the old one; playback of a different playlist
			// is left alone.
			boolean syncPlayback = false;
			if (activity.audioService != null) {
				if ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
					syncPlayback = true;
				} else {
					syncPlayback = false;
				}
			}
			// The modes come from the stored preferences and override whatever the manager's copy
			// carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getShuffleMode();
			Playlist newPlaylist = Audio54387_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				{
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
				}
				activity.applyPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only a freshly loaded list is saved here; the expand request already asks the
				// manager to save after expanding.
				activity.savePlaylist();
				if (syncPlayback) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.update();
				}
				activity.updatePlaybackUi();
				// A paused service gets its ticker restarted, as in the audio receiver's Paused
				// case.
				if ((activity.audioService != null) && activity.isCurrentPlaylistPlaying()) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						if (activity.progressTimer != null) {
							activity.progressTimer.start();
						}
					}
			 	}
			}
		} else if ("application.khassida.touba.com.Audio54387.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no stored playlist could be loaded, the list is rebuilt from the resource
			// arrays instead.
			activity.expandPlaylist();
		} else if ("application.khassida.touba.com.Audio54387.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("application.khassida.touba.com.Audio54387.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean syncPlayback = false;
			if (activity.audioService != null) {
				if ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
					syncPlayback = true;
				} else {
					syncPlayback = false;
				}
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getShuffleMode();
			Playlist newPlaylist = Audio54387_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				{
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
				}
				activity.applyPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (syncPlayback) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.update();
				}
			}
			// The refresh progress ends whether or not the manager had a playlist to hand over.
			activity.hideRefreshProgress();
		} else if ("application.khassida.touba.com.Audio54387.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// Only a failed expansion is acted on; valueOf throws on a status string that is
				// not a constant name.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status) {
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
