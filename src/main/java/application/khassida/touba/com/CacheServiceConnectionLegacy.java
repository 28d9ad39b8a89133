/*
 * Binding callback for the audio cache service. On connect it stores the bound service on the
 * player, sets pendingAction to true and switches the service to the cache file named for this
 * player class; on disconnect it sets pendingAction to false and passes the loss to
 * handleServiceLost.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionLegacy implements ServiceConnection {
    final Audio54710 player;

    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        player.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        player.pendingAction = true;
        player.cacheService.switchCache("Audio54710_cache.dat");
        Audio54710.getSavedPosition();
    }

    public final void onServiceDisconnected(ComponentName className) {
        player.pendingAction = false;
        Audio54710.handleServiceLost(player);
        Audio54710.getSavedPosition();
    }

    CacheServiceConnectionLegacy(Audio54710 activity) {
        player = activity;
    }
}
