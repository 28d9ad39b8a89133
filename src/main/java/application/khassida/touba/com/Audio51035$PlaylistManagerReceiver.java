package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver used to notify the activity when the playlist manager service sends
 * messages as a result of loading a playlist.
 *
 */
public class Audio51035$PlaylistManagerReceiver extends BroadcastReceiver {
	/** Stores a reference to the activity that registered this receiver */
	final Audio51035 activity;

	/**
	 * Constructor.
	 * 
	 * @param activity reference to the activity that registered this receiver
	 */
	public Audio51035$PlaylistManagerReceiver(Audio51035 activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Handles broadcasts sent by the playlist manager.
	 * 
	 * @param context context within which broadcast was fired.
	 * @param intent intent containing broadcast specifics.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean updated;
		if ("application.khassida.touba.com.Audio51035.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The new playlist goes to the audio service only if the service has no playlist
			// or is playing this activity's playlist
			updated = this.activity.audioService != null &&
					(this.activity.audioService.getPlaylist() == null || 
					this.activity.audioService.getPlaylist().matches(this.activity.playlist));
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlaylistMode playlistMode = this.activity.getShuffleMode();
			Playlist p = Audio51035_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				this.activity.playlist = p;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(playlistMode);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.refreshList(this.activity.getListView());
				this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
				this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
				// The loaded playlist is saved again. The EXPANDED branch does not save because
				// the expand intent asks the manager to save.
				this.activity.savePlaylist();
				if (updated) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.applyPlaylist();
				}
				this.activity.updateSeekBar();
				if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && 
						this.activity.audioService.getPlayerState() == PlayerState.Paused) {
					if (this.activity.loaderController != null)
						this.activity.loaderController.start();
				}
			}
		} else if ("application.khassida.touba.com.Audio51035.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no stored playlist could be loaded, the playlist is expanded from the resource
			// arrays instead.
			this.activity.expandPlaylist();
		} else if ("application.khassida.touba.com.Audio51035.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// The new playlist goes to the audio service only if the service has no playlist
			// or is playing this activity's playlist
			updated = this.activity.audioService != null &&
					(this.activity.audioService.getPlaylist() == null || 
					this.activity.audioService.getPlaylist().matches(this.activity.playlist));
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlaylistMode playlistMode = this.activity.getShuffleMode();
			Playlist p = Audio51035_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				this.activity.playlist = p;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(playlistMode);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.refreshList(this.activity.getListView());
				this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
				this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
				if (updated) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.applyPlaylist();
				}
			}
			// Progress is hidden even when the manager has no playlist to hand over.
			this.activity.hideRefreshProgress();
		} else if ("application.khassida.touba.com.Audio51035.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
		} else if ("application.khassida.touba.com.Audio51035.PlaylistManager.broadcast.ERROR".equals(action)) {
			String serializedStatus = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");
			if (serializedStatus != null) {
				// An unknown status name makes valueOf throw. Only ERROR_EXPANDING changes the UI.
				PlaylistStatus status = PlaylistStatus.valueOf(serializedStatus);
				switch (status) {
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
