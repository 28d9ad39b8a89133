/*
 * Connects the activity to the player service, then brings the two playlists into line and
 * restores the playback UI. An empty or missing service playlist gets the activity's playlist. A
 * service playlist that matches replaces the activity's own instance, and the list adapter is
 * pointed at it. needsInitialLoad makes playFirstTrack run on one connect only. Mode indicators
 * are updated on every connect, even without a playlist.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection7 implements ServiceConnection {

    final Audio53363 activity;

    PlayerServiceConnection7(Audio53363 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className,
    IBinder service) {
        activity.audioService =
            (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio53363.updateSeekBarView();
        // A paused player starts the time blinking at once, so the UI reflects the pause on
        // reconnect.
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio53363.startTimeBlinking(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // Example: a freshly started service with zero items receives the activity's playlist
            // and resumes at its saved current index.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reloadPlaylist();
                activity.audioService.setCurrentIndex(
                    activity.playlist.getCurrentIndex());
            } else {
                // A non-matching service playlist is left alone and the activity keeps its own.
                if (activity.playlist.matches(playlist)) {
                    activity.playlist = playlist;
                    activity.audioService.reloadPlaylist();
                    activity.audioService.setCurrentIndex(
                        activity.playlist.getCurrentIndex());
                    Audio53363.getPlaylistIndex();
                    PlaylistAdapter listAdapter = (PlaylistAdapter)
                        activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(playlist);
                    }
                }
            }
            Audio53363.getPlaylistIndex();
            if (activity.needsInitialLoad) {
                Audio53363.playFirstTrack(activity);
                // Cleared after the first load so that later reconnects do not restart playback.
                activity.needsInitialLoad = false;
            }
        }
        Audio53363.updateModeIndicators(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared. audioService keeps its last value.
        activity.serviceBound = false;
    }

}
