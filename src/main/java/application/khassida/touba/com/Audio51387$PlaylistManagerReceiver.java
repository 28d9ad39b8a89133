/*
 * Applies results from Audio51387_PlaylistManager to the owning screen. On a load or an expansion
 * it takes the manager's playlist and reapplies the user's stored repeat and shuffle modes. It
 * then syncs the playlist into the audio service and rebuilds the list and indicators. It hands
 * the playlist to the service only when the service had no playlist or had the same one. A failed
 * load starts an expansion instead, and both the expansion result and an ERROR_EXPANDING error
 * hide the refresh indicator.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio51387$PlaylistManagerReceiver extends BroadcastReceiver
    {
    final Audio51387 activity;

    public Audio51387$PlaylistManagerReceiver(Audio51387 activity)
        {
        this.activity = activity;
        }

    @Override
    public void onReceive(Context context, Intent intent)
        {
        final String PLAYLIST_LOADED = "application.khassida.touba.com.Audio51387.PlaylistManager.broadcast.PLAYLIST_LOADED";
        final String PLAYLIST_NOT_LOADED = "application.khassida.touba.com.Audio51387.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
        final String PLAYLIST_SAVED = "application.khassida.touba.com.Audio51387.PlaylistManager.broadcast.PLAYLIST_SAVED";
        final String PLAYLIST_EXPANDED = "application.khassida.touba.com.Audio51387.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
        final String ERROR = "application.khassida.touba.com.Audio51387.PlaylistManager.broadcast.ERROR";

        String action = intent.getAction();

        if(PLAYLIST_LOADED.equals(action))
            {
            // Update the service afterwards only if it has no playlist or
            // already plays this one.

            boolean updateService = false;

            // Decided before activity.playlist is replaced, so the comparison is against the
            // playlist the screen showed before this broadcast.
            if(activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
                updateService = true;

            // The modes come from SharedPreferences through the activity's getters, so they
            // override whatever modes the manager's playlist carries.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getPlaylistMode();

            Playlist pl = Audio51387_PlaylistManager.getPlaylist();

            if(pl != null)
                {
                // Assigned before syncServicePlaylist and refreshListAdapter, so both work on the
                // new list.
                activity.playlist = pl;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshListAdapter(activity.getListView());
                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());

                // Make sure we save our current version.

                activity.savePlaylist();

                // updateService is true only when audioService was non-null, so these calls need
                // no further check.
                if(updateService)
                    {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                    }

                activity.updateControls();

                // If the service is already paused on this playlist, the ticker stays frozen after
                // updateControls.
                if(activity.audioService != null && activity.isServicePlayingPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused)
                    {
                    if(activity.positionPoller != null)
                        activity.positionPoller.pause();
                    }
                }
            }

        else if(PLAYLIST_NOT_LOADED.equals(action))
            {
            // When no saved playlist could be loaded, expandPlaylist rebuilds it from the track
            // resources and shows the refresh indicator.
            activity.expandPlaylist();
            }

        else if(PLAYLIST_EXPANDED.equals(action))
            {
            // Same rule as the loaded branch: the decision is made before the playlist field
            // changes.
            boolean updateService = false;

            if(activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
                updateService = true;

            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getPlaylistMode();
            Playlist pl = Audio51387_PlaylistManager.getPlaylist();

            if(pl != null)
                {
                activity.playlist = pl;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);

                // Refresh the list adapter with the new playlist.

                activity.refreshListAdapter(activity.getListView());
                activity.updateShuffleIcon(activity.getPlaylistMode());
                activity.updateRepeatIcon(activity.getRepeatMode());

                if(updateService)
                    {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                    }
                }

            // In any case, hide the refresh indicator.

            activity.hideRefreshIndicator();
            }

        else if(PLAYLIST_SAVED.equals(action))
            ;

        else if(ERROR.equals(action))
            {
            String statusStr = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");

            if(statusStr != null)
                {
                // valueOf throws IllegalArgumentException for a status name that is not a
                // PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);

                switch(status)
                    {
                case ERROR_EXPANDING:
                    // Just reset the refresh indicator.
                    activity.hideRefreshIndicator();
                    break;
                default:
                    break;
                    }
                }
            }
        }
    }
