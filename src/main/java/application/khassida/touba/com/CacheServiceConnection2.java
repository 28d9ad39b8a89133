/*
 * Binds the cache service into an Audio49900 activity. On connect, it stores the service taken
 * from the binder, sets cacheBound and loads the activity's own cache file. On disconnect, it
 * clears the flag and lets the activity handle the loss.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {

    final Audio49900 audio;

    CacheServiceConnection2(Audio49900 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is assumed to be the app's ServiceBinder; any other binder throws
        // ClassCastException here.
        ServiceBinder serviceBinder = (ServiceBinder) binder;
        audio.cacheService = (AudioCacheService) serviceBinder
                .getService();
        audio.cacheBound = true;
        audio.cacheService.loadCache("Audio49900_cache.dat");
        Audio49900.getCurrentIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before handleCacheDisconnect runs, so that handler already sees the
        // service as unbound.
        audio.cacheBound = false;
        Audio49900.handleCacheDisconnect(audio);
        Audio49900.getCurrentIndex();
    }
}
