/*
 * Binds the cache service into an Audio50263 activity. On connect, it stores the service, sets
 * cacheServiceBound and loads that activity's cache file. On disconnect, it clears the flag before
 * passing control to the activity's disconnect handler.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {

    final Audio50263 audio;

    CacheServiceConnectionAlt(Audio50263 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Cast to the app's ServiceBinder; a binder of any other type throws ClassCastException.
        ServiceBinder serviceBinder = (ServiceBinder) binder;
        audio.audioCacheService = (AudioCacheService) serviceBinder
                .getService();
        audio.cacheServiceBound = true;
        // Loading goes through audioCacheService, so it must follow the assignment above.
        audio.audioCacheService.loadCache("Audio50263_cache.dat");
        Audio50263.getCurrentIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheServiceBound = false;
        Audio50263.handleCacheDisconnect(audio);
        Audio50263.getCurrentIndex();
    }
}
