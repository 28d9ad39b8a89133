/*
 * Keeps Audio55090's audioService and serviceBound fields in step with the binding. Playlist
 * reconciliation is left to the screen's syncServicePlaylist, which is called only when the screen
 * has a playlist. A set needsSync then redraws the list, and the mode indicators are always
 * updated last.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio55090's connection to AudioService: on bind it keeps the service, redraws the player bar
 * and hands the service this screen's playlist.
 */
final class PlayerServiceConnection12 implements ServiceConnection {
    final Audio55090 activity;

    PlayerServiceConnection12(Audio55090 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Throws ClassCastException if the binder is not a ServiceBinder holding an AudioService.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.blinkCurrentTime();
        }
        if (activity.playlist != null) {
            activity.syncServicePlaylist(activity.playlist);
            if (activity.needsSync) {
                activity.refreshList(activity.getListView());
            }
        }
        activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }
}
