/*
 * Handles the playlist manager's replies. A loaded or expanded playlist replaces the activity's
 * playlist, takes the stored repeat and shuffle modes, is synced with the audio service and
 * redrawn. A failed load starts an expansion, and an expansion error hides the refresh progress.
 * onStart registers this receiver and onStop unregisters it. The new playlist is not carried in
 * the intent; it is read from the manager's static current playlist.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Installs playlists produced by the manager and keeps the service and the controls in step with
 * them.
 */
public class Audio53364$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio53364 activity;
	
	public Audio53364$PlaylistManagerReceiver(Audio53364 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("application.khassida.touba.com.Audio53364.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist is replaced, since isSameAs has to compare the
			// service's playlist against the old one.
			boolean playing = this.activity.audioService != null &&
					(this.activity.audioService.getPlaylist() == null ||
					this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
			
			// The stored modes are read first and applied to the new playlist, so user settings
			// win over those it carries.
			RepeatMode repeat = this.activity.getRepeatMode();
			PlaylistMode shuffle = this.activity.getPlaylistMode();
			
			// Returns whatever the manager last stored; null leaves the activity's playlist, list
			// and controls unchanged.
			Playlist newPlaylist = Audio53364_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
			
				// The modes are set before syncServicePlaylist, so the service receives the
				// playlist with the stored modes already applied.
				this.activity.playlist.setRepeatMode(repeat);
				this.activity.playlist.setPlaylistMode(shuffle);
				
				Audio53364.syncServicePlaylist(this.activity, this.activity.playlist);
				Audio53364.updateList(this.activity, this.activity.getListView());
				Audio53364.updateModeIcons(this.activity);
				// The loaded playlist is saved back right after it is installed.
				this.activity.savePlaylist();
				
				// playing is also true when the service had no playlist at all, so such a service
				// is given this playlist and its state is saved.
				if (playing) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.saveState();
				}

				// Runs only after a successful load, so the seek bar and buttons are redone for
				// the new playlist; the blink restarts only for a paused service on this playlist.
				this.activity.initPlaybackViews();
										
				if (this.activity.audioService != null && 
						this.activity.isPlayingTrack() && this.activity.audioService.getState() == PlayerState.Paused) {
					Audio53364.startBlinking(this.activity);
				}
			}
		} else if ("application.khassida.touba.com.Audio53364.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When loading fails, the playlist is rebuilt by expanding it from the resource
			// arrays.
			this.activity.expandPlaylist();
		} else if ("application.khassida.touba.com.Audio53364.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same steps as PLAYLIST_LOADED, except that the playlist is not saved here and the
			// playback views are not refreshed; expandPlaylist sends SAVE_AFTER_EXPANDING with its
			// request.
			boolean playing = this.activity.audioService != null &&
					(this.activity.audioService.getPlaylist() == null ||
					this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
			
			RepeatMode repeat = this.activity.getRepeatMode();
			PlaylistMode shuffle = this.activity.getPlaylistMode();
			
			Playlist newPlaylist = Audio53364_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.activity.playlist = newPlaylist;
			
				this.activity.playlist.setRepeatMode(repeat);
				this.activity.playlist.setPlaylistMode(shuffle);
				
				Audio53364.syncServicePlaylist(this.activity, this.activity.playlist);
				Audio53364.updateList(this.activity, this.activity.getListView());
				Audio53364.updateModeIcons(this.activity);
				
				if (playing) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.saveState();
				}
			}
			
			// Hidden even when the manager returned no playlist, so the progress never stays on
			// screen.
			this.activity.hideRefreshProgress();
		} else if ("application.khassida.touba.com.Audio53364.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// do nothing
		} else if ("application.khassida.touba.com.Audio53364.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException unless the STATUS extra names a
				// PlaylistStatus constant.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				// Only ERROR_EXPANDING acts, clearing the progress an expansion shows; any other
				// status is ignored.
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
	
}
