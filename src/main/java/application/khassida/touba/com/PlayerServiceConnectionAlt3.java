/*
 * Handles the playback service binding for Audio53365. On connect it stores the service, sets
 * bound, updates the seek bar and restores a paused state. It then syncs playlists: the activity's
 * list fills an empty service, and the service's instance is adopted when the content matches. A
 * pending saved playlist and position are applied afterwards, and finishServiceBind always ends
 * the sequence. On disconnect only the bound flag is reset.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt3 implements ServiceConnection {
    final Audio53365 audioActivity;

    PlayerServiceConnectionAlt3(Audio53365 act) {
        super();
        this.audioActivity = act;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        this.audioActivity.audioService = (AudioService) binder.getService();
        this.audioActivity.bound = true;
        // updateSeekBar is called only after audioService is assigned.
        this.audioActivity.updateSeekBar();
        Audio53365.refreshPlayState();
        if (this.audioActivity.audioService.getState() == PlayerState.Paused) {
            Audio53365.restorePausedState(this.audioActivity);
        }
        if (this.audioActivity.playlist != null && this.audioActivity.audioService != null) {
            Playlist serviceList = this.audioActivity.audioService.getPlaylist();
            // The service receives the activity's playlist only when it has none or an empty one;
            // the current index then comes from currentTrackIndex().
            if (serviceList == null || serviceList.size() == 0) {
                this.audioActivity.audioService.setPlaylist(this.audioActivity.playlist);
                this.audioActivity.audioService.reloadPlaylist();
                this.audioActivity.audioService.setCurrentIndex(Audio53365.currentTrackIndex());
            } else if (this.audioActivity.playlist.isSameContent(serviceList)) {
                this.audioActivity.playlist = serviceList;
                this.audioActivity.audioService.reloadPlaylist();
                this.audioActivity.audioService.setCurrentIndex(Audio53365.currentTrackIndex());
                Audio53365.currentTrackIndex();
                PlaylistAdapter adapter = (PlaylistAdapter) this.audioActivity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }

            Audio53365.currentTrackIndex();

            // Apply pending restore
            if (this.audioActivity.needsRestore) {
                Audio53365.restoreSavedPlaylist(this.audioActivity);
                Audio53365.restoreSavedPosition(this.audioActivity);
            }
        }
        // Runs even when the playlist steps were skipped.
        Audio53365.finishServiceBind(this.audioActivity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService is not nulled here, only the bound flag.
        this.audioActivity.bound = false;
    }
}
