/*
 * Applies the playlist manager service's results to the Audio55090 activity. A loaded or expanded
 * playlist replaces the activity's playlist and keeps the stored repeat and shuffle modes. It is
 * then matched to the audio service's current track and redrawn. A failed load falls back to
 * expanding the playlist from resources, and an expand error stops the refresh spinner. The new
 * playlist is read from the manager's static current playlist, not from the intent, so that value
 * must be set before the broadcast is handled.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio55090$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio55090 activity;

    public Audio55090$PlaylistManagerReceiver(Audio55090 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context ctxt, Intent intent) {
        String action, statusName;
        PlaylistStatus status;
        Playlist updatedPlaylist;
        boolean playing;
        RepeatMode repeatMode;
        PlaylistMode playlistMode;

        action = intent.getAction();
        if ("application.khassida.touba.com.Audio55090.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the swap. The service gets the new playlist when it has none or holds
            // the same playlist as the one being replaced. With no bound service this is false,
            // which also keeps the later setPlaylist call from running on null.
            playing = this.activity.audioService != null &&
                    (this.activity.audioService.getPlaylist() == null
                            || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            // The stored modes are read before the swap and put on the new playlist, so loading
            // does not undo the user's shuffle and repeat choices.
            repeatMode = this.activity.getRepeatMode();
            playlistMode = this.activity.getPlaylistMode();
            updatedPlaylist = Audio55090_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity and the service as they were.
            if (updatedPlaylist != null) {
                this.activity.playlist = updatedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                // The service's current track and player state are copied onto the new playlist
                // before the list is refreshed, so the rows are drawn with the playing track
                // marked.
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateModeIndicators();
                // Only a load writes the playlist back here. Expansion is requested with
                // save-after-expanding set, so the expanded branch does not save again.
                this.activity.savePlaylist();
                if (playing) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.applyPlaylist();
                }
                this.activity.updateSeekBar();
                // After a load, a paused service that holds this playlist gets the blinking time
                // display back.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist()
                        && this.activity.audioService.getState() == PlayerState.Paused) {
                    this.activity.blinkCurrentTime();
                }
            }
        } else if ("application.khassida.touba.com.Audio55090.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist could be loaded, so the playlist is rebuilt from the resource
            // arrays through the manager.
            this.activity.expandPlaylist();
        } else if ("application.khassida.touba.com.Audio55090.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            playing = this.activity.audioService != null &&
                    (this.activity.audioService.getPlaylist() == null
                            || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            repeatMode = this.activity.getRepeatMode();
            playlistMode = this.activity.getPlaylistMode();
            updatedPlaylist = Audio55090_PlaylistManager.getCurrentPlaylist();
            if (updatedPlaylist != null) {
                this.activity.playlist = updatedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                this.activity.updateModeIndicators();
                if (playing) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.applyPlaylist();
                }
            }
            // The refresh spinner is hidden even when no playlist came back.
            this.activity.hideRefreshProgress();
        } else if ("application.khassida.touba.com.Audio55090.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("application.khassida.touba.com.Audio55090.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The status arrives as an enum name. A missing or unknown name ends handling, and
            // only ERROR_EXPANDING has an effect: it stops the refresh spinner.
            statusName = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                try {
                    status = PlaylistStatus.valueOf(statusName);
                } catch (IllegalArgumentException e) {
                    return;
                }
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
