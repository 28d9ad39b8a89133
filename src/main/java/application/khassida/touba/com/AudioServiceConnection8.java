/*
 * Wires the playback service into an Audio54711 instance and reconciles the two playlists once the
 * binding arrives. onServiceConnected stores the service, marks it bound, refreshes the seek bar
 * and playback display, then decides which playlist wins. A null or empty service playlist is
 * replaced by the activity's, while a matching one replaces the activity's copy.
 * onServiceDisconnected only clears serviceBound; audioService keeps its last reference.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection8
implements ServiceConnection {

    final Audio54711 audio;

    AudioServiceConnection8 (final Audio54711 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected (final ComponentName className, final IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioService, otherwise this cast
        // throws ClassCastException.
        this.audio.audioService = (AudioService)((ServiceBinder)service).getService();
        this.audio.serviceBound = true;
        this.audio.refreshSeekBar();
        this.audio.refreshPlayback();
        // Only the Paused state calls resumeDisplay; playing or stopped states skip it.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.resumeDisplay();
        }
        // audioService was just assigned, so its null check only matters if getService returned
        // null.
        if ( (this.audio.playlist != null) && (this.audio.audioService != null) ) {
            final Playlist backendPlaylist = this.audio.audioService.getPlaylist();
            // Both branches reset the service and move it to the requested index; when the service
            // holds a different, non-matching playlist, neither runs and the service keeps its own
            // list.
            if ( (backendPlaylist == null) || ( backendPlaylist.size() == 0 ) ) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.reset();
                this.audio.audioService.setCurrentIndex(this.audio.getRequestedIndex());
            } else if (this.audio.playlist.matches( backendPlaylist )) {
                // Adopting the service's instance makes the activity, the service and the list
                // adapter share one Playlist object.
                this.audio.playlist = backendPlaylist;
                this.audio.audioService.reset();
                this.audio.audioService.setCurrentIndex(this.audio.getRequestedIndex());
                this.audio.getRequestedIndex();
                final PlaylistAdapter listAdapter = (PlaylistAdapter)this.audio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(backendPlaylist);
                }
            }
            this.audio.getRequestedIndex();
            if (this.audio.needsListRefresh) {
                this.audio.reloadTrackList();
                this.audio.restorePlaybackState();
            }
        }
        this.audio.updateUi();
    }

    @Override
    public final void onServiceDisconnected (final ComponentName arg0) {
        this.audio.serviceBound = false;
    }
}
