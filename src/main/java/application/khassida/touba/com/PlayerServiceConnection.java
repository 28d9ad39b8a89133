/*
 * Hooks the bound player service into an Audio49900 activity. On connect it stores the service,
 * refreshes controls and the track display, and handles a paused player. It then reconciles
 * playlists: an empty service playlist receives the activity's list, while a matching one replaces
 * the activity's list and adapter contents so both share one object. Selection and list position
 * are restored when scrollToCurrent is set, and onConnectionReady always runs last.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {

    final Audio49900 audio;

    PlayerServiceConnection(Audio49900 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        ServiceBinder serviceBinder = (ServiceBinder) binder;
        audio.audioService = (AudioService) serviceBinder.getService();
        audio.serviceBound = true;
        audio.refreshPlayerControls();
        Audio49900.updateTrackDisplay();
        // A player that was already paused when the activity bound gets the paused handling at
        // once.
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio49900.handlePausedState(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A null or empty service playlist is filled from the activity, and playback restarts
            // at the activity's current index.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.resetPlayback();
                audio.audioService.setCurrentIndex(Audio49900.getCurrentIndex());
            } else if (audio.playlist.matches(servicePlaylist)) {
                // Adopting the service's instance keeps the activity, adapter and service on the
                // same Playlist object.
                audio.playlist = servicePlaylist;
                audio.audioService.resetPlayback();
                audio.audioService
                        .setCurrentIndex(Audio49900.getCurrentIndex());
                Audio49900.getCurrentIndex();
                PlaylistAdapter listAdapter = (PlaylistAdapter) audio
                        .getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio49900.getCurrentIndex();
            // Selection and list position are restored only when scrollToCurrent is set, and only
            // when the activity has a playlist.
            if (audio.scrollToCurrent) {
                Audio49900.restoreSelection(audio);
                Audio49900.restoreListPosition(audio);
            }
        }
        Audio49900.onConnectionReady(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService still refers to the old service object.
        audio.serviceBound = false;
    }
}
