/*
 * Installs playlists that the manager service publishes through
 * Audio50263_PlaylistManager.getCurrentPlaylist. The loaded and expanded broadcasts both apply the
 * stored repeat and shuffle modes to the new playlist, pass it to the service through
 * updateServicePlaylist, and rebuild the list and indicator icons. The loaded path also asks for a
 * save, refreshes the seek bar and restarts the ticker when playback is paused. A not-loaded
 * broadcast falls back to expansion, and the expanded path and the expanding-error status hide the
 * refresh spinner.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the playlist manager service.
 */
public class Audio50263$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * The activity to whom this receiver belongs.
     */
    final Audio50263 activity;

    public Audio50263$PlaylistManagerReceiver(Audio50263 activity) {
        this.activity = activity;
    }

    /**
     * Takes over loaded or expanded playlists and handles expansion errors.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("application.khassida.touba.com.Audio50263.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Whether the service is bound and either has no playlist or plays this one.
            boolean hasPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // hasPlaylist is computed before activity.playlist is replaced, so it compares the
            // service against the old playlist. The modes come from the shared preferences and
            // override whatever the incoming playlist carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getShuffleMode();
            Playlist playlist = Audio50263_PlaylistManager.getCurrentPlaylist();

            // With no published playlist, nothing on screen changes and no save is requested.
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                activity.updateServicePlaylist(activity.playlist);

                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                // savePlaylist makes this playlist the manager's current one and starts a SAVE
                // request for the same file name used for loading.
                activity.savePlaylist();

                // The service is switched to the new playlist object when it had none or was on
                // the screen's previous one.
                if (hasPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.update();
                }
                activity.updateSeekBar();
                // This matches the Paused case of the audio receiver, so the ticker runs while
                // playback of this playlist is paused.
                if (activity.audioService != null && activity.isPlaybackActive()
                		&& activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.updateTicker != null) {
                        activity.updateTicker.start();
                    }
                }
            }

        } else if ("application.khassida.touba.com.Audio50263.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

            // Expansion rebuilds the playlist from the resource arrays and later answers with
            // PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();

        } else if ("application.khassida.touba.com.Audio50263.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // Whether the service is bound and either has no playlist or plays this one.
            boolean hasPlaylist = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getShuffleMode();
            Playlist playlist = Audio50263_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);

                activity.updateServicePlaylist(activity.playlist);

                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());

                if (hasPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.update();
                }
            }
            // The spinner is hidden even when no playlist was published, so a failed expansion
            // does not leave it spinning.
            activity.hideRefreshProgress();

        } else if ("application.khassida.touba.com.Audio50263.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("application.khassida.touba.com.Audio50263.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status =
                intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws on an unknown status name; only ERROR_EXPANDING has an effect,
                // and other statuses are ignored.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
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
