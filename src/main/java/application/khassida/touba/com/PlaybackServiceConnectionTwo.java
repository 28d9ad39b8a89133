/*
 * Handles Audio50917's binding to the playback service. On connect it stores the service,
 * refreshes the seek bar and starts the time blink when playback is paused. It then reconciles
 * playlists: an empty service takes the activity's playlist, a matching one replaces the
 * activity's copy and feeds the list adapter, and a different one leaves both unchanged. A pending
 * playlist sync then plays the first track before mode indicators refresh.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionTwo implements ServiceConnection {

    private final Audio50917 audio;

    PlaybackServiceConnectionTwo(Audio50917 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        audio.audioService = (AudioService) binder.getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();

        Audio50917.shouldRefreshOnPlay();

        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio50917.startTimeBlink(audio);
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist boundPlaylist = audio.audioService.getPlaylist();

            // A null or zero-size service playlist counts as empty, so a freshly started service
            // receives the activity's list, reloads it and takes the stored mode.
            if (boundPlaylist == null || boundPlaylist.size() == 0) {
                // Service's playlist is empty or null — push the activity's playlist and set its mode
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reload();
                audio.audioService.setMode(Audio50917.getPlaylistModeValue());
            } else if (audio.playlist.sameAs(boundPlaylist)) {
                // The service holds the same playlist — adopt its copy and show it in the list
                audio.playlist = boundPlaylist;
                audio.audioService.reload();
                audio.audioService.setMode(Audio50917.getPlaylistModeValue());
                Audio50917.getPlaylistModeValue();
                PlaylistAdapter listAdapter = (PlaylistAdapter) audio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(boundPlaylist);
                }
            }

            Audio50917.getPlaylistModeValue();

            // The pending flag is cleared only after playFirstTrack, and only when the activity
            // has a playlist; without one the request stays pending.
            if (audio.pendingPlaylistSync) {
                Audio50917.playFirstTrack(audio);
                Audio50917.clearPendingPlaylistSync(audio);
            }
        }

        Audio50917.updateModeIndicators(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // Only the flag is cleared; audio.audioService keeps its reference after a disconnect.
        audio.serviceBound = false;
    }
}
