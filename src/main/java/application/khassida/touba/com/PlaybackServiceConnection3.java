/*
 * Handles Audio50841's binding to the playback service. On connect it stores the service, syncs
 * the seek bar and starts the time blink if playback is paused. It then reconciles playlists: an
 * empty service takes the activity's playlist, a matching one replaces the activity's copy and
 * feeds the list adapter, and any other playlist leaves both sides unchanged. A pending
 * auto-select then runs, and mode indicators refresh last.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {

    private final Audio50841 audio;

    PlaybackServiceConnection3(Audio50841 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        final ServiceBinder binder = (ServiceBinder) service;
        audio.audioService = (AudioService) binder.getService();
        audio.serviceConnected = true;
        audio.syncSeekBar();

        Audio50841.refreshPlayerView();

        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.startBlinkingTime();
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist boundPlaylist = audio.audioService.getPlaylist();

            // A null or zero-size service playlist counts as empty, so a freshly started service
            // gets the activity's list, reloads it and takes the stored mode.
            if (boundPlaylist == null || boundPlaylist.size() == 0) {
                // Service's playlist is empty or null — push the activity's playlist to it
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reload();
                audio.audioService.setMode(Audio50841.getPlaylistModeValue());
            } else if (audio.playlist.sameAs(boundPlaylist)) {
                // Adopt the service's copy of the playlist and show it in the list
                audio.playlist = boundPlaylist;
                audio.audioService.reload();
                audio.audioService.setMode(Audio50841.getPlaylistModeValue());
                Audio50841.getPlaylistModeValue();
                PlaylistAdapter listAdapter = (PlaylistAdapter) audio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(boundPlaylist);
                }
            }

            Audio50841.getPlaylistModeValue();

            // Auto-select runs only after reconciliation, so it acts on whatever the service now
            // holds, and it is skipped whenever the activity has no playlist.
            if (audio.pendingAutoSelect) {
                audio.autoSelectPending();
                audio.autoLoadPlaylist();
            }
        }

        audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // Only the flag is cleared; audio.audioService keeps its reference, so audioService !=
        // null checks still pass after a disconnect.
        audio.serviceConnected = false;
    }
}
