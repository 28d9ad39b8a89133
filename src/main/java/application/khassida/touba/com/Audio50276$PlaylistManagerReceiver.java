/*
 * Reacts to the playlist manager's broadcasts by installing the playlist that manager holds as the
 * activity's playlist. A LOADED or EXPANDED result is read from
 * Audio50276_PlaylistManager.getCurrentPlaylist(), given the saved repeat and shuffle modes,
 * handed to the audio service and shown in the list. A NOT_LOADED result starts an expand, whose
 * EXPANDED broadcast later comes back here. An ERROR with status ERROR_EXPANDING, like EXPANDED
 * itself, ends the refresh progress indicator.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio50276$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio50276 activity;
    public Audio50276$PlaylistManagerReceiver(Audio50276 activity) {
        this.activity = activity;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("application.khassida.touba.com.Audio50276.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Decided before activity.playlist is replaced, so the service playlist is checked
			// against the old activity playlist; the service receives the new one only when it had
			// none or held the old one.
			boolean shouldAdvance = false;
			if (activity.audioService != null) {
				Playlist servicePlaylist = activity.audioService.t();
				if (servicePlaylist == null) {
					// It's empty. We can safely add items to it.
					shouldAdvance = true;
				} else if (servicePlaylist.b(activity.playlist)) {
					// It's the same. Ok to add items.
					shouldAdvance = true;
				}
			}
			// getRepeatMode and getPlaylistMode read the shared preferences first, so the user's
			// saved choices override whatever modes the loaded playlist carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio50276_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.a(repeatMode);
				activity.playlist.a(playlistMode);
				activity.applyPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				// Also re-apply the shuffle and repeat states so they will show.
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only the loaded path saves here; the expand request is already sent with
				// SAVE_AFTER_EXPANDING set.
				activity.savePlaylist();
				if (shouldAdvance) {
					// shouldAdvance is true only when audioService was non-null at the check
					// above.
					activity.audioService.a(activity.playlist);
					activity.audioService.b();
				}
				// Update the seek bar, etc.
				activity.syncSeekBar();
				if (activity.audioService != null && activity.isPlaylistPlaying()) {
					if (activity.audioService.u() == PlayerState.Paused) {
						if (activity.positionUpdater != null) {
							activity.positionUpdater.a();
						}
					}
				}
			}
		} else if ("application.khassida.touba.com.Audio50276.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Start expanding the playlist.
			activity.expandPlaylist();
		} else if ("application.khassida.touba.com.Audio50276.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean shouldAdvance = false;
			if (activity.audioService != null) {
				Playlist servicePlaylist = activity.audioService.t();
				if (servicePlaylist == null) {
					// It's empty. We can safely add items to it.
					shouldAdvance = true;
				} else if (servicePlaylist.b(activity.playlist)) {
					// It's the same. Ok to add items.
					shouldAdvance = true;
				}
			}

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio50276_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.a(repeatMode);
				activity.playlist.a(playlistMode);
				activity.applyPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				// Also re-apply the shuffle and repeat states so they will show.
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (shouldAdvance) {
					activity.audioService.a(activity.playlist);
					activity.audioService.b();
				}
			}
			// Runs even when no playlist came back, so the progress indicator started by
			// expandPlaylist is cleared either way.
			activity.hideRefreshProgress();
		} else {
			if ("application.khassida.touba.com.Audio50276.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("application.khassida.touba.com.Audio50276.PlaylistManager.broadcast.ERROR".equals(action)) {
				String msg = intent
						.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");
				if (msg != null) {
					// Abort the loading progress indicator here
					PlaylistStatus status = PlaylistStatus.valueOf(msg);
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

}
