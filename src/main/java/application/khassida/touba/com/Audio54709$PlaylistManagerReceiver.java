/*
 * Installs playlists produced by Audio54709_PlaylistManager in the activity it was built with. For
 * PLAYLIST_LOADED and PLAYLIST_EXPANDED the new playlist is read from the manager's static current
 * playlist rather than from the intent. It is then given the stored shuffle and repeat modes,
 * offered to the audio service through applyPlaylist and shown in the list. It also becomes the
 * service playlist when the service was on the old list or had none. PLAYLIST_NOT_LOADED starts an
 * expansion from resources, whose answer comes back later as PLAYLIST_EXPANDED, or as an ERROR
 * with ERROR_EXPANDING status that only hides the spinner. The activity registers this receiver in
 * onStart and unregisters it in onStop, so answers sent while it is stopped are not received here.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// handle receiving broadcasts from the Audio54709_PlaylistManager
// refresh the list and playback settings such as shuffle and repeat mode
public class Audio54709$PlaylistManagerReceiver extends
        BroadcastReceiver {

    /**
     * Set once by the constructor. Every change goes through this activity's fields and methods.
     */
    final Audio54709 activity;

    public Audio54709$PlaylistManagerReceiver(final Audio54709 act) {
        activity = act;
    }

    @Override
    public void onReceive(final Context context,
                          final Intent intent) {
        final String action = intent.getAction();

        // These action strings must equal the ones onStart adds to the playlist filter, or the
        // broadcast never reaches this method.
        if ("application.khassida.touba.com.Audio54709.PlaylistManager.broadcast.PLAYLIST_LOADED".
                equals(action)) {
            // playlist loaded: set pending playlist
            boolean usesCurrentTrack = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().matches(
                            activity.playlist));
            // usesCurrentTrack was computed against the old visible playlist, before it is
            // replaced below. The stored preferences, not the loaded file, decide the shuffle and
            // repeat modes.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getShuffleMode();
            // A null value from the manager skips every step below, leaving the list, the service
            // and the saved file untouched.
            final Playlist loadedPlaylist = Audio54709_PlaylistManager.
                    getCurrentPlaylist();
            if (loadedPlaylist != null) {
                // set the new pending playlist
                activity.playlist = loadedPlaylist;
                // apply settings before applying playlist
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                // update the service
                activity.applyPlaylist(activity.playlist);
                // update the list
                activity.refreshList(activity.getListView());
                // set the new shuffle/repeat mode icons
                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                // save the playlist
                activity.savePlaylist();

                // If the service was on the old list, it is moved to the new one.
                if (usesCurrentTrack) {
                    // update the current track after refreshing play list
                    activity.audioService.setPlaylist(activity.playlist);
                    // Example: a service still playing the old copy of this list gets the new
                    // object from setPlaylist above, followed by refresh. A service on another
                    // playlist keeps playing that one, and only the visible list changes.
                    activity.audioService.refresh();
                }

                // Runs whether or not the service was moved. When the service is on another list,
                // isPlaylistPlaying is false and this only disables the seek bar.
                activity.refreshPlayerState();

                // A paused service blinks the time, as the Paused broadcast would.
                if (activity.audioService != null &&
                        activity.isPlaylistPlaying()) {
                    if (activity.audioService.getState() == PlayerState.Paused) {
                        if (activity.progressTimer != null) {
                            activity.progressTimer.startBlinking();
                        }
                    }
                }

            }
        } else if ("application.khassida.touba.com.Audio54709.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".
                equals(action)) {
            // No saved playlist is available, so the playlist is built from resources instead.
            activity.expandPlaylist();
        } else if ("application.khassida.touba.com.Audio54709.PlaylistManager.broadcast.PLAYLIST_EXPANDED".
                equals(action)) {
            // Taken before activity.playlist is replaced, as in the loaded case. A service with no
            // playlist of its own also counts as using the current one, while a missing service
            // gives false.
            boolean usesCurrentTrack = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().matches(
                            activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getShuffleMode();
            final Playlist loadedPlaylist = Audio54709_PlaylistManager.
                    getCurrentPlaylist();
            // Same steps as the loaded case but without savePlaylist, because the expand request
            // already carried SAVE_AFTER_EXPANDING.
            if (loadedPlaylist != null)  {
                // set the new pending playlist
                activity.playlist = loadedPlaylist;
                // apply settings before applying playlist
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                // update the service
                activity.applyPlaylist(activity.playlist);
                // update the array adapter's playlist
                activity.refreshList(activity.getListView());
                // set the new shuffle/repeat mode icons
                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());

                // Unlike the loaded case, refreshPlayerState is not called in this branch, so the
                // seek bar and times wait for the next refresh or audio broadcast.
                if (usesCurrentTrack) {
                    // update the current track after refreshing play list
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // The spinner is hidden even when no playlist came back.
            activity.hideExpandingProgress();
        } else if ("application.khassida.touba.com.Audio54709.PlaylistManager.broadcast.PLAYLIST_SAVED".
                equals(action)) {
        } else if ("application.khassida.touba.com.Audio54709.PlaylistManager.broadcast.ERROR".
                equals(action)) {
            final String state = intent.getStringExtra(
                    "application.khassida.touba.com.PlaylistManager.extra.STATUS");
            // STATUS must be a PlaylistStatus constant name; only ERROR_EXPANDING changes anything
            // on screen.
            if (state != null) {
                // valueOf throws IllegalArgumentException when STATUS is not a PlaylistStatus
                // constant name. The null check above only covers a missing extra.
                final PlaylistStatus status =
                        PlaylistStatus.valueOf(state);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideExpandingProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
