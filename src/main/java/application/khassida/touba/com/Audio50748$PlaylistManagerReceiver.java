/*
 * Reacts to the playlist manager service's broadcasts by installing a loaded or expanded playlist
 * into the activity and the audio service. When a playlist arrives, the activity's stored repeat
 * and shuffle modes are applied, the service is synced through syncServicePlaylist, and the list
 * and mode indicators are redrawn. A NOT_LOADED reply starts an expansion, whose result comes back
 * here as PLAYLIST_EXPANDED or ERROR. The refresh spinner is hidden once an expansion ends or
 * fails.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio50748$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio50748 activity;
	
	public Audio50748$PlaylistManagerReceiver(Audio50748 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("application.khassida.touba.com.Audio50748.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before activity.playlist is replaced: autoplay holds when the service has
			// no playlist, or when its playlist is the same as the one the activity showed until
			// now.
			boolean autoplay = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			// The manager hands its result over through static state, not through the intent.
			Playlist loaded = Audio50748_PlaylistManager.getCurrentPlaylist();
			if (loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
					
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				// Only this path saves again; the EXPANDED path relies on expandPlaylist having
				// asked the manager to save after expanding.
				activity.savePlaylist();
		
				if (autoplay) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepare();
				}
				activity.refreshSeekBar();
				
				// refreshSeekBar leaves the ticker as it is, so a service paused on this playlist
				// has its ticker paused here.
				if (activity.audioService != null && activity.isPlaybackActive() && activity.audioService.getState() == PlayerState.Paused) {
					if (activity.progressTicker != null) {
						activity.progressTicker.pause();
					}
				}
			}
		}
		else if ("application.khassida.touba.com.Audio50748.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		}
		else if ("application.khassida.touba.com.Audio50748.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same autoplay rule as for PLAYLIST_LOADED, also worked out before the playlist is
			// swapped.
			boolean autoplay = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist loaded = Audio50748_PlaylistManager.getCurrentPlaylist();
			if (loaded != null) {
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);

				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
		
				if (autoplay) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepare();
				}
			}
			
			// Runs even when no playlist came back, so the spinner never stays up after an
			// expansion reply.
			activity.hideRefreshProgress();
		}
		else if ("application.khassida.touba.com.Audio50748.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("application.khassida.touba.com.Audio50748.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status_string = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");
			if (status_string != null) {
				// valueOf throws if the STATUS extra names no PlaylistStatus constant; only
				// ERROR_EXPANDING is acted on.
				PlaylistStatus status = PlaylistStatus.valueOf(status_string);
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
