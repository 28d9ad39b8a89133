/*
 * Ties Audio50748 to the bound AudioService. On connect the screen gets the service and the bound
 * flag, its seek bar is refreshed, a paused service starts the time blinking, and the playlists
 * are reconciled. A pending sync then redraws the list, and the shuffle and repeat indicators are
 * set from the current modes. On disconnect only serviceBound is cleared.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Reconciles playlists on bind. An empty service list receives the activity's list, and a matching
 * one replaces the activity's copy.
 */
final class PlaybackServiceConnection50748 implements ServiceConnection {
    private final Audio50748 audio;

    PlaybackServiceConnection50748(Audio50748 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Requires a ServiceBinder holding an AudioService; any other binder throws
        // ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        // A service found paused blinks the time once bound.
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.progressTicker.startBlinking();
        }
        if (audio.playlist != null) {
            Playlist boundPlaylist = audio.audioService.getPlaylist();
            // A different non-empty service playlist matches neither branch, so the service keeps
            // its list and the screen keeps its own.
            if (boundPlaylist == null || boundPlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
            } else if (audio.playlist.isSamePlaylist(boundPlaylist)) {
                // Adopt the service's copy of the playlist and show it in the list
                audio.playlist = boundPlaylist;
                audio.audioService.refresh();
                PlaylistAdapter listAdapter = (PlaylistAdapter) audio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(boundPlaylist);
                }
            }
            if (audio.pendingSync) {
                audio.updateListAdapter(audio.getListView());
            }
        }
        // The indicators are updated on every connect, after the playlist step, whether or not the
        // screen had a playlist.
        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceBound = false;
    }
}
