/*
 * Receives the audio service binding for Audio49828 and syncs the screen with it. It stores the
 * service and marks it bound, refreshes the seek bar and player UI, and shows the paused state if
 * needed. It then reconciles playlists: it pushes the screen's playlist into a service that has
 * none, or it adopts the service's copy when both are the same playlist. A pending sync runs after
 * that.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection49828 implements ServiceConnection {
    final Audio49828 audio;

    AudioServiceConnection49828(Audio49828 audio49828) {
        this.audio = audio49828;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder is assumed to be a ServiceBinder wrapping an AudioService. Any other binder
        // would fail with a ClassCastException here.
        this.audio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        Audio49828.refreshPlayerUi();
        // A service that was already paused before binding gets the paused UI right away instead
        // of waiting for a state change.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            Audio49828.showPausedState(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // An empty or missing service playlist is filled with this screen's playlist. The
            // resume key is set so playback can pick up at the cached track.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.updatePlaylist();
                this.audio.audioService.setPendingResume(Audio49828.getCurrentCacheKey());
            } else if (this.audio.playlist.isSamePlaylist(servicePlaylist)) {
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.updatePlaylist();
                this.audio.audioService.setPendingResume(Audio49828.getCurrentCacheKey());
                Audio49828.getCurrentCacheKey();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio49828.getCurrentCacheKey();
            // needsSync is checked only after the playlist reconciliation above.
            if (this.audio.needsSync) {
                Audio49828.loadPendingPlaylist(this.audio);
                Audio49828.refreshPendingState(this.audio);
            }
        }
        Audio49828.refreshAfterConnect(this.audio);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared. audioService keeps its last reference, so code must check
        // serviceBound before trusting it.
        this.audio.serviceBound = false;
    }
}
