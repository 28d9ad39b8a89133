/*
 * Reacts to the playlist manager service's results for this activity. A loaded or expanded
 * playlist replaces the activity's list, takes the shuffle and repeat modes stored in preferences,
 * is handed to the player service and redrawn; a failed load falls back to expanding the list from
 * resources. Expansion results and expansion errors also end the refresh spinner that the activity
 * shows while the manager works.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio53363$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio53363 activity;

    public Audio53363$PlaylistManagerReceiver(Audio53363 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("application.khassida.touba.com.Audio53363.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // the service also takes the new playlist if it has none or plays the same list
            boolean flag = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(
                    activity.playlist));
            // flag above is computed against the activity's previous playlist, so it must be read
            // before activity.playlist is replaced below. The modes come from preferences, so the
            // user's current choices override whatever the loaded list carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getShuffleMode();
            // A null result leaves the activity's current list and the screen untouched.
            Playlist loaded = Audio53363_PlaylistManager
                    .getCurrentPlaylist();
            if (null != loaded) {
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setMode(playlistMode);
                // syncServicePlaylist already gives the list to a bound service; when flag is true
                // the service is given it again and prepared.
                Audio53363.syncServicePlaylist(activity, activity.playlist);
                Audio53363.refreshListFor(activity, activity.getListView());
                Audio53363.updateModeIndicators(activity);
                // Writes the loaded list, now carrying the current modes, back through the
                // manager's SAVE action.
                activity.savePlaylist();

                if (flag) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }

                activity.updateSeekBar();

                // Restarts the blinking time when the service is paused on this list, since
                // updateSeekBar does not start it.
                if (null != activity.audioService
                        && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    Audio53363.startTimeBlinking(activity);
                }
            }
        } else if ("application.khassida.touba.com.Audio53363.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // On PLAYLIST_NOT_LOADED the activity asks the manager to expand the list from
            // resources; that result returns as PLAYLIST_EXPANDED and passes through the branch
            // below.
            activity.expandPlaylist();
        } else if ("application.khassida.touba.com.Audio53363.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same check as in the loaded branch, again made against the old list before it is
            // replaced. No save is started here because expandPlaylist already asks the manager to
            // save after expanding.
            boolean player_idle = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(
                    activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getShuffleMode();
            Playlist expanded = Audio53363_PlaylistManager
                    .getCurrentPlaylist();
            if (null != expanded) {
                activity.playlist = expanded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setMode(playlistMode);
                Audio53363.syncServicePlaylist(activity, activity.playlist);
                Audio53363.refreshListFor(activity, activity.getListView());
                Audio53363.updateModeIndicators(activity);

                if (player_idle) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }
            }

            // Runs even when no expanded list is available, so the spinner stops either way.
            activity.hideRefreshProgress();
        } else if ("application.khassida.touba.com.Audio53363.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // nothing to do once the playlist is saved
        } else if ("application.khassida.touba.com.Audio53363.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String statusText = intent
                    .getStringExtra(
                            "application.khassida.touba.com.PlaylistManager.extra.STATUS");
            if (null != statusText) {
                // valueOf throws on a status name that is not a PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    // Only an expansion failure ends the spinner; other error statuses change
                    // nothing on screen.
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
