/*
 * Binds Audio53252 to the playback service. On connect it stores the AudioService taken from the
 * ServiceBinder, marks the link live, refreshes the seek bar and reconciles playlists. On
 * disconnect it only clears the flag. When the service holds no playlist, the activity's list is
 * pushed into it. When the service already holds a matching one, the activity adopts the service's
 * instance and its list adapter is pointed at it.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
    final Audio53252 audio;
    
    AudioServiceConnection4(Audio53252 audio) {
        this.audio = audio;
    }
    
    public final void onServiceConnected(ComponentName cn, IBinder service) {
        // Both casts assume the binder is a ServiceBinder wrapping an AudioService; any other
        // binder throws ClassCastException here.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();
        Audio53252.access$3900();
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio53252.access$6400(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setOwner(Audio53252.access$4600());
            } else {
                // A non-empty service playlist that does not match leaves both the service and the
                // activity list untouched.
                if (audio.playlist.matches(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refreshPlaylist();
                    audio.audioService.setOwner(Audio53252.access$4600());
                    Audio53252.access$4600();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }
            Audio53252.access$4600();
            if (audio.needsPlaylistSync) {
                Audio53252.access$7200(audio);
                Audio53252.access$7300(audio);
            }
        }
        Audio53252.access$6700(audio);
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        audio.serviceConnected = false;
    }
}
