/*
 * Binding callback for the audio cache service. On connect it stores the bound service on the
 * player, sets cacheServiceBound and switches the service to the cache file named for this player
 * class; on disconnect it clears that flag and passes the loss to handleServiceLost.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection18 implements ServiceConnection {
    final Audio54709 player;

    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        player.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        player.cacheServiceBound = true;
        player.cacheService.switchCache("Audio54709_cache.dat");
        Audio54709.getSavedPosition();
    }

    public final void onServiceDisconnected(ComponentName className) {
        player.cacheServiceBound = false;
        Audio54709.handleServiceLost(player);
        Audio54709.getSavedPosition();
    }

    CacheServiceConnection18(Audio54709 activity) {
        player = activity;
    }
}
