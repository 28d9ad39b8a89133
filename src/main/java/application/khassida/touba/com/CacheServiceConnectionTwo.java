/*
 * Binds Audio50917 to the cache service. On connect it stores the service from the binder, marks
 * cacheBound and points the service at this activity's cache file; on disconnect it clears the
 * flag and drops the reference.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionTwo implements ServiceConnection {

    private final Audio50917 audio;

    CacheServiceConnectionTwo(Audio50917 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        audio.audioCacheService = (AudioCacheService) binder.getService();
        audio.cacheBound = true;
        // Tell the cache service which cache file this activity uses
        audio.audioCacheService.switchCache("Audio50917_cache.dat");
        Audio50917.getPlaylistModeValue();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        audio.cacheBound = false;
        // The reference itself is dropped, so any null check on audioCacheService sees the
        // disconnect and not just the flag.
        audio.audioCacheService = null;
        Audio50917.getPlaylistModeValue();
    }
}
