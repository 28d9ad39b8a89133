/*
 * Binds Audio50841 to the cache service. On connect it stores the service taken from the binder,
 * marks cacheBound and points the service at this activity's cache file; on disconnect it clears
 * the flag and leaves cleanup to handleCacheDisconnect.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {

    private final Audio50841 audio;

    CacheServiceConnection7(Audio50841 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The cast requires the bound service to return a ServiceBinder; any other binder throws
        // ClassCastException.
        final ServiceBinder binder = (ServiceBinder) service;
        audio.cacheService = (AudioCacheService) binder.getService();
        audio.cacheBound = true;
        // this activity's own cache file
        audio.cacheService.switchCache("Audio50841_cache.dat");
        Audio50841.getPlaylistModeValue();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        audio.cacheBound = false;
        audio.handleCacheDisconnect();
        Audio50841.getPlaylistModeValue();
    }
}
