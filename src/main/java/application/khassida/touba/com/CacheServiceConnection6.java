/*
 * Ties Audio50748's serviceStarted flag and audioCacheService reference to the cache binding. Both
 * are set on connect and reset on disconnect, and each connect switches to the same file again.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, the cache service is pointed at this activity's own cache file.
 */
final class CacheServiceConnection6 implements ServiceConnection {
    private final Audio50748 audio;

    CacheServiceConnection6(Audio50748 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Throws ClassCastException if the binder is not a ServiceBinder for AudioCacheService.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.serviceStarted = true;
        audio.audioCacheService.switchCache("Audio50748_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceStarted = false;
        audio.audioCacheService = null;
    }
}
