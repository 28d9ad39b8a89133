/*
 * Reacts to the playlist manager's broadcasts for the audio screen. When a playlist has been
 * loaded or expanded, it takes the manager's current playlist, reapplies the repeat and shuffle
 * modes stored in preferences, hands it to the audio service and redraws the list and the
 * indicators. A playlist that could not be loaded starts an expansion, and the end of an
 * expansion, or an expansion error, hides the refresh spinner.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Audio53347$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio53347 activity;
	
	public Audio53347$PlaylistManagerReceiver(Audio53347 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("application.khassida.touba.com.Audio53347.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced: true when the service has no playlist
			// or holds the same playlist as the one shown so far, and only then is the service
			// moved onto the new copy below.
			boolean needSync = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			// Swap in the new playlist to the UI and the audio service
			RepeatMode repeatMode = activity.getRepeatMode();
			// Both modes are read from preferences before the swap, so the user's current choices
			// override whatever the loaded copy carried.
			PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist playlist = Audio53347_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				// Update the playlist
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				
				// Update the audio service -- it is possible the playlist has changed
				// since the last load
				activity.syncServicePlaylist(activity.playlist);
				
				ListView listView = activity.getListView();
				if (listView != null)
					activity.updateListView(listView);
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// The loaded playlist is written back through the manager at once; the expanded
				// branch skips this because expandPlaylist asks the manager to save after
				// expanding.
				activity.savePlaylist();
				if (needSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.refreshPlayerUi();
				// The blink is resumed here when the service is paused on this playlist, since
				// refreshPlayerUi does not start it.
				if (activity.audioService != null && activity.isPlayingCurrentPlaylist() &&
						activity.audioService.getState() == PlayerState.Paused) {
					if (activity.controlsFader != null)
						activity.controlsFader.startBlinking();
				}
			}
		} else if ("application.khassida.touba.com.Audio53347.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A playlist that cannot be loaded from its file is rebuilt from the resource arrays
			// instead.
			activity.expandPlaylist();
		} else if ("application.khassida.touba.com.Audio53347.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean needSync = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
        	RepeatMode repeatMode = activity.getRepeatMode();
        	PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist playlist = Audio53347_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				// Update the playlist
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				
				// Update the audio service -- it is possible the playlist has changed
				// since the last load
				activity.syncServicePlaylist(activity.playlist);
				
				ListView listView = activity.getListView();
				if (listView != null)
					activity.updateListView(listView);
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (needSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
			
			// Runs even when the manager has no current playlist, so the spinner does not outlast
			// a finished expansion.
			activity.hideRefreshProgress();
		} else if ("application.khassida.touba.com.Audio53347.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once saved
		} else if ("application.khassida.touba.com.Audio53347.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");
			if (status != null) {
				// Only ERROR_EXPANDING has an effect; the status extra must name a PlaylistStatus
				// constant or valueOf throws.
				switch(PlaylistStatus.valueOf(status)) {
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
