/*
 * Installs the playlist manager's results on the screen it was built with. A loaded or expanded
 * playlist replaces the screen's list, takes the stored shuffle and repeat modes, and is merged
 * into the audio service and shown. When nothing could be loaded, the receiver asks for an
 * expansion. An expansion result, good or failed, hides the refresh spinner.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio54711$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio54711 activity;

    public Audio54711$PlaylistManagerReceiver(Audio54711 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean serviceIsPlaying = false;
        Playlist newList;
        if ("application.khassida.touba.com.Audio54711.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Checked before the screen's list is replaced. The service counts as on this list
            // when it has none or its list matches the old one, and only then is it handed the new
            // list.
            if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist))) {
                serviceIsPlaying = true;
            }

            // The stored preference modes override whatever modes the loaded list came with.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getShuffleMode();
            newList = Audio54711_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.mergePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.updateModeIndicators();
                // Only this branch saves; expandPlaylist already asks the manager to save after
                // expanding.
                activity.savePlaylist();
                if (serviceIsPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }

                activity.refreshSeekBar();
                // After the reload, a paused track's clock goes back to blinking.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    activity.resumeDisplay();
                }
            }
        } else if ("application.khassida.touba.com.Audio54711.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be used, so one is built from the track resources; the
            // manager answers with PLAYLIST_EXPANDED or an error.
            activity.expandPlaylist();
        } else if ("application.khassida.touba.com.Audio54711.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist))) {
                serviceIsPlaying = true;
            }

            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getShuffleMode();
            newList = Audio54711_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.mergePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.updateModeIndicators();
                if (serviceIsPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }
            }

            // Runs even when the manager holds no list, so this path always takes the spinner
            // down.
            activity.hideProgress();
        } else if ("application.khassida.touba.com.Audio54711.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("application.khassida.touba.com.Audio54711.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws on a status that isn't an enum constant name; only
                // ERROR_EXPANDING has an effect.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                    default:
                        break;
                }

            }
        }
    }
}
