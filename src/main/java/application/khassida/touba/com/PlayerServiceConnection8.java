/*
 * Handles the playback service binding for Audio53364. On connect it stores the service, sets
 * bound, sets up the playback views and restores a paused state. It then reconciles playlists: the
 * activity's list is pushed into the service when the service has none, and the service's instance
 * is adopted when the content matches. Any pending saved playlist and position are then restored,
 * and finishServiceBind always runs last. On disconnect only the bound flag is cleared.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection8 implements ServiceConnection {
    final Audio53364 audioActivity;

    PlayerServiceConnection8(Audio53364 audio) {
        super();
        this.audioActivity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        this.audioActivity.audioService = (AudioService) binder.getService();
        this.audioActivity.bound = true;
        // Views are set up only after audioService is assigned, since the service is now available
        // to them.
        this.audioActivity.initPlaybackViews();
        Audio53364.refreshPlayState();
        // The paused check runs on every connect, before any playlist reconciliation.
        if (this.audioActivity.audioService.getState() == PlayerState.Paused) {
            Audio53364.restorePausedState(this.audioActivity);
        }
        if (this.audioActivity.playlist != null && this.audioActivity.audioService != null) {
            Playlist serviceList = this.audioActivity.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the activity's own, and the
            // current index is set from currentTrackIndex().
            if (serviceList == null || serviceList.size() == 0) {
                this.audioActivity.audioService.setPlaylist(this.audioActivity.playlist);
                this.audioActivity.audioService.reloadPlaylist();
                this.audioActivity.audioService.setCurrentIndex(Audio53364.currentTrackIndex());
            } else if (this.audioActivity.playlist.isSameContent(serviceList)) {
                this.audioActivity.playlist = serviceList;
                this.audioActivity.audioService.reloadPlaylist();
                this.audioActivity.audioService.setCurrentIndex(Audio53364.currentTrackIndex());
                Audio53364.currentTrackIndex();
                PlaylistAdapter adapter = (PlaylistAdapter) this.audioActivity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }

            Audio53364.currentTrackIndex();

            // Apply pending restore
            if (this.audioActivity.needsRestore) {
                Audio53364.restoreSavedPlaylist(this.audioActivity);
                Audio53364.restoreSavedPosition(this.audioActivity);
            }
        }
        // Called whether or not the playlist block ran.
        Audio53364.finishServiceBind(this.audioActivity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its old reference.
        this.audioActivity.bound = false;
    }
}
