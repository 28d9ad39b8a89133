/*
 * Connects an Audio50263 activity to the player service. On connect it stores the service, updates
 * the seek bar and track display, and applies paused handling when needed. It then syncs
 * playlists: an empty service takes the activity's list and index, and a matching service list
 * becomes the activity's and adapter's list. Selection and list position are restored if
 * needsSelectionRestore is set, and onConnectionReady is called at the end whatever happened
 * before.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt implements ServiceConnection {

    final Audio50263 audio;

    PlayerServiceConnectionAlt(Audio50263 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        ServiceBinder serviceBinder = (ServiceBinder) binder;
        audio.audioService = (AudioService) serviceBinder.getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();
        Audio50263.updateTrackDisplay();
        // Paused handling runs right after binding so a player left paused is shown that way.
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio50263.handlePausedState(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // An empty or null service playlist is seeded with the activity's list, then reset and
            // pointed at the activity's index.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.resetPlayback();
                audio.audioService.setCurrentIndex(Audio50263.getCurrentIndex());
            } else if (audio.playlist.matches(servicePlaylist)) {
                // The service's Playlist instance replaces the activity's, and the adapter is
                // pointed at it too, so all three share it.
                audio.playlist = servicePlaylist;
                audio.audioService.resetPlayback();
                audio.audioService
                        .setCurrentIndex(Audio50263.getCurrentIndex());
                Audio50263.getCurrentIndex();
                PlaylistAdapter listAdapter = (PlaylistAdapter) audio
                        .getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio50263.getCurrentIndex();
            // Restoring needs both needsSelectionRestore and a non-null activity playlist.
            if (audio.needsSelectionRestore) {
                Audio50263.restoreSelection(audio);
                Audio50263.restoreListPosition(audio);
            }
        }
        Audio50263.onConnectionReady(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the connected flag changes; the audioService field is kept.
        audio.serviceConnected = false;
    }
}
