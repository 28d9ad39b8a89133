package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Updates the UI state after a playlist service event occurs. */
public class Audio50691$PlaylistManagerReceiver
	extends BroadcastReceiver
{
	final Audio50691 activity;

	public Audio50691$PlaylistManagerReceiver(Audio50691 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("application.khassida.touba.com.Audio50691.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// If the user was previously listening to this playlist, keep
			// listening to it.
			boolean isPlaying = false;
			if (activity.audioService != null)
			{
				// Checked before activity.playlist is replaced. A service with no playlist counts
				// as playing this one.
				isPlaying =
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isRelatedTo(activity.playlist));
			}

			// The saved modes are read before the swap and applied to the new list.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist newList =
				Audio50691_PlaylistManager.getCurrentPlaylist();
			if (newList != null)
			{
				activity.playlist = newList;

				// Adjust the playlist controls.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// Ensure the playlist used by the audio service is current.
				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());

				// Update the player controls based on the new playlist.
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());

				// Save the playlist.
				activity.savePlaylist();

				// Hand the playlist to the audio service.
				if (isPlaying)
				{
					// isPlaying can only be true when audioService was non-null above.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.createProgressThread();
				}

				// Show the seek bar and the play button.
				activity.refreshPlayerState();

				// Restart the ticker if playback is paused.
				if (activity.audioService != null && activity.isPlaylistPlaying() &&
					activity.audioService.getState() == PlayerState.Paused)
				{
					if (activity.timeUpdater != null)
					{
						activity.timeUpdater.start();
					}
				}
			}
		}
		else if ("application.khassida.touba.com.Audio50691.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// A playlist that can't be loaded is expanded instead.
			activity.expandPlaylist();
		}
		else if ("application.khassida.touba.com.Audio50691.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// If the user was previously listening to this playlist, keep
			// listening to it.
			boolean isPlaying = false;
			if (activity.audioService != null)
			{
				isPlaying =
					(activity.audioService.getPlaylist() == null ||
					activity.audioService.getPlaylist().isRelatedTo(activity.playlist));
			}

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist newList =
				Audio50691_PlaylistManager.getCurrentPlaylist();
			if (newList != null)
			{
				activity.playlist = newList;

				// Adjust the playlist controls.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// Ensure the playlist used by the audio service is current.
				activity.syncServicePlaylist(activity.playlist);

				activity.refreshList(activity.getListView());

				// Update the player controls based on the new playlist.
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());

				// Hand the playlist to the audio service.
				if (isPlaying)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.createProgressThread();
				}
			}

			// Hide the progress indicator.
			activity.hideRefreshProgress();
		}
		else if ("application.khassida.touba.com.Audio50691.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do.
		}
		else if ("application.khassida.touba.com.Audio50691.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusText =
				intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");
			if (statusText != null)
			{
				// An unknown status name makes valueOf throw IllegalArgumentException; only
				// ERROR_EXPANDING acts.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status)
				{
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				}
			}
		}
	}
}
