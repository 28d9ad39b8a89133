/*
 * Links the Audio49827 screen to the playback service. On connect it stores the service on the
 * activity, refreshes the seek bar, status and controls, and reconciles the activity's playlist
 * with the one the service already holds. On disconnect it only clears the bound flag.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    
    final Audio49827 audioActivity;
    
    AudioServiceConnection(final Audio49827 audio) {
        this.audioActivity = audio;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // We've bound to AudioService, cast the IBinder and get the AudioService
        // instance
        this.audioActivity.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audioActivity.serviceBound = true;

        // Update the seek bar
        this.audioActivity.updateSeekBar();

        this.audioActivity.updateStatus();

        if (this.audioActivity.audioService.getState() == PlayerState.Paused) {
            this.audioActivity.showPausedState();
        }

        if ((this.audioActivity.playlist != null) && (this.audioActivity.audioService != null)) {
            Playlist servicePlaylist = this.audioActivity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's; prepare comes
            // before setCurrentTrack, so the track is set on the new list. When both lists match,
            // the activity adopts the service's object and points the list adapter at it. Lists
            // that do not match are left as they are.
            if ((servicePlaylist == null) || (servicePlaylist.getCount() == 0)) {
                // No playlist in the service, so upload this one.
                this.audioActivity.audioService.setPlaylist(this.audioActivity.playlist);

                this.audioActivity.audioService.prepare();

                this.audioActivity.audioService.setCurrentTrack(this.audioActivity.getCurrentTrack());
            } else if (this.audioActivity.playlist.matches(servicePlaylist)) {
                this.audioActivity.playlist = servicePlaylist;
                this.audioActivity.audioService.prepare();
                this.audioActivity.audioService.setCurrentTrack(this.audioActivity.getCurrentTrack());
                this.audioActivity.getCurrentTrack();

                PlaylistAdapter adapter = (PlaylistAdapter)this.audioActivity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            this.audioActivity.getCurrentTrack();
            // syncWithService and updatePlaylistSelection run only when needsSync is set, and only
            // after the playlist has been settled above.
            if (this.audioActivity.needsSync) {
                this.audioActivity.syncWithService();
                this.audioActivity.updatePlaylistSelection();
            }
        }

        // Update buttons, state, etc.
        this.audioActivity.updateControls();
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Only the flag changes; the activity's audioService reference stays set.
        this.audioActivity.serviceBound = false;
    }
}
