/*
 * Finishes binding to the audio service: stores the service, sets the bound flag, refreshes the
 * playback UI, then reconciles playlists. A service with no playlist or an empty one receives the
 * activity's playlist; a service already holding a matching playlist has its copy adopted by the
 * activity and by the list adapter. In both cases the service reloads saved state and applies the
 * preferences from access$4600. access$6700 runs last on each connect.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5
implements ServiceConnection {
    final Audio53254 activity;

    AudioServiceConnection5(Audio53254 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        this.activity.audioServiceBound = true;
        this.activity.updatePlaybackUi();
        Audio53254.access$3900();
        // A service found already paused triggers access$6400 on the activity.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio53254.access$6400(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.loadState();
                this.activity.audioService.applyPreferences(Audio53254.access$4600());
            } else if (this.activity.playlist.matches(playlist)) {
                this.activity.playlist = playlist;
                this.activity.audioService.loadState();
                this.activity.audioService.applyPreferences(Audio53254.access$4600());
                Audio53254.access$4600();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            Audio53254.access$4600();
            // access$7200 then access$7300 run only when startOnConnect is set and the activity
            // has a playlist.
            if (this.activity.startOnConnect) {
                Audio53254.access$7200(this.activity);
                Audio53254.access$7300(this.activity);
            }
        }
        Audio53254.access$6700(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.activity.audioServiceBound = false;
    }
}
