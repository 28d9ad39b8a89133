/*
 * Receives the playlist manager's answers to the activity's LOAD, EXPAND and SAVE requests and
 * installs the resulting playlist in the activity. The playlist is not carried in the broadcast.
 * Both success branches read it from the manager's static getCurrentPlaylist, then reapply the
 * stored modes, pass it to the service, and redraw the list and the indicators. A failed load
 * starts an expansion, and an expansion error hides the refresh progress. PLAYLIST_SAVED is in the
 * activity's filter but matches no branch here.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity; LOADED and EXPANDED share most steps.
 */
public class Audio52286$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio52286 activity;

	public Audio52286$PlaylistManagerReceiver(Audio52286 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("application.khassida.touba.com.Audio52286.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced. It is true when the service has no
			// playlist or holds the old one, and false when not bound.
			boolean playerAndServiceOnSameItem = false;

			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null) {
					playerAndServiceOnSameItem = true;
				} else {
					playerAndServiceOnSameItem =
							activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
				}
			}

			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode shuffleMode = activity.getShuffleMode();
			// A null result keeps the old playlist and skips every step below, the service handoff
			// included.
			Playlist updatePlaylist = Audio52286_PlaylistManager.getCurrentPlaylist();

			if (updatePlaylist != null) {
				activity.playlist = updatePlaylist;
				// Modes come from preferences, so a loaded file cannot override the user's choice.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				// activity.playlist is already replaced, so inside syncServicePlaylist the
				// service's list is compared with the new list, not with the one it replaced.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshPlaylistView(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only LOADED saves again; an expansion already asked the manager to save.
				activity.savePlaylist();

				// The flag stays false without a bound service, so this branch only runs with
				// audioService set. It then points the service at the new list object and saves
				// its state.
				if (playerAndServiceOnSameItem) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.saveState();
				}

				// The seek bar is refreshed for the new list. The ticker below restarts the blink
				// only when the service is paused on this playlist.
				activity.updateSeekBar();

				if (activity.audioService != null
						&& activity.isPlayingPlaylist()) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						if (activity.progressUpdater != null) {
							activity.progressUpdater.start();
						}
					}
				}
			}
		} else if ("application.khassida.touba.com.Audio52286.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A missing or stale saved file falls back to a full expansion.
			activity.expandPlaylist();
		} else if ("application.khassida.touba.com.Audio52286.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same check as for LOADED, taken before the playlist is replaced.
			boolean playerAndServiceOnSameItem = false;

			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null) {
					playerAndServiceOnSameItem = true;
				} else {
					playerAndServiceOnSameItem =
							activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
				}
			}

			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode shuffleMode = activity.getShuffleMode();
			Playlist updatePlaylist = Audio52286_PlaylistManager.getCurrentPlaylist();

			if (updatePlaylist != null) {
				activity.playlist = updatePlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshPlaylistView(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (playerAndServiceOnSameItem) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.saveState();
				}
			}

			// Runs even when the manager returned no playlist, so the progress does not outlive an
			// expansion result.
			activity.hideRefreshProgress();
		} else if ("application.khassida.touba.com.Audio52286.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusString =
					intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");

			// A missing status leaves the progress as it is.
			if (statusString != null) {
				// An unknown status name makes valueOf throw. Only ERROR_EXPANDING hides the
				// progress.
				PlaylistStatus playlistStatus =
						PlaylistStatus.valueOf(statusString);

				switch (playlistStatus) {
				case ERROR_EXPANDING: {
					activity.hideRefreshProgress();
					break;
				}

				default: {
					break;
				}
				}
			}
		}
	}
}
