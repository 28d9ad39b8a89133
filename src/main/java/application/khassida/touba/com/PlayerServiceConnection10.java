/*
 * Binding callback for the playback service. On connect it stores the service, marks it bound,
 * refreshes the player's state and display, and restores the paused state if the service is
 * paused, then reconciles playlists: an empty service queue receives the player's list, while a
 * service list that isCopyOf the player's replaces the player's list and the adapter's. A pending
 * auto-play is then applied and started, and onServiceReady runs last. Disconnect only clears the
 * bound flag.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection10 implements ServiceConnection {
    final Audio54709 player;

    public final void onServiceConnected(final ComponentName cn, final IBinder service) {
        player.audioService = (AudioService) ((ServiceBinder) service).getService();
        player.serviceBound = true;
        player.refreshPlayerState();

        Audio54709.refreshDisplay();

        if (player.audioService.getState() == PlayerState.Paused) {
            Audio54709.restorePausedState(player);
        }

        if (player.playlist != null && player.audioService != null) {
            Playlist serviceList = player.audioService.getPlaylist();
            if (serviceList == null || serviceList.getSize() == 0) {
                // In both branches the queue is refreshed and the saved position becomes the
                // current index.
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refreshQueue();
                player.audioService.setCurrentIndex(Audio54709.getSavedPosition());
            } else if (player.playlist.isCopyOf(serviceList)) {
                // Adopting the service's list leaves player and service holding one object; a
                // differing list that is not a copy is left untouched.
                player.playlist = serviceList;
                player.audioService.refreshQueue();
                player.audioService.setCurrentIndex(Audio54709.getSavedPosition());
                Audio54709.getSavedPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }

            Audio54709.getSavedPosition();

            if (player.autoPlayPending) {
                Audio54709.applyPendingPlaylist(player);
                Audio54709.startPendingPlayback(player);
            }
        }

        Audio54709.onServiceReady(player);
    }

    public final void onServiceDisconnected(ComponentName cn) {
        player.serviceBound = false;
    }

    PlayerServiceConnection10(Audio54709 activity) {
        player = activity;
    }
}
