/*
 * Links Audio53253 to the playback service. On connect it keeps the AudioService from the
 * ServiceBinder, sets serviceConnected, refreshes the seek bar and lines up the two playlists. On
 * disconnect it only lowers that flag. An empty or null service playlist is replaced by the
 * activity's list. A matching one is taken over by the activity and handed to its PlaylistAdapter.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt implements ServiceConnection {
    final Audio53253 audio;
    
    AudioServiceConnectionAlt(Audio53253 audio) {
        this.audio = audio;
    }
    
    public final void onServiceConnected(ComponentName cn, IBinder service) {
        // ClassCastException results if the binder is not a ServiceBinder or its service is not an
        // AudioService.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();
        Audio53253.access$3900();
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio53253.access$6400(audio);
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setOwner(Audio53253.access$4600());
            } else {
                // If the service already holds a different, non-empty playlist, neither side is
                // changed.
                if (audio.playlist.matches(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refreshPlaylist();
                    audio.audioService.setOwner(Audio53253.access$4600());
                    Audio53253.access$4600();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }
            Audio53253.access$4600();
            if (audio.needsPlaylistSync) {
                Audio53253.access$7200(audio);
                Audio53253.access$7300(audio);
            }
        }
        Audio53253.access$6700(audio);
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        audio.serviceConnected = false;
    }
}
