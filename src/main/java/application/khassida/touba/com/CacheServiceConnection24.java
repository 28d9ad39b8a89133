/*
 * Keeps Audio50276's cache service reference and cacheBound flag in step with the binding. Both
 * are set before the cache file loads, and both are reset on disconnect.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Audio50276's connection to AudioCacheService, which then keeps this screen's own cache file. */
final class CacheServiceConnection24 implements ServiceConnection {

    final Audio50276 audio;

    CacheServiceConnection24(Audio50276 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheBound = true;
        // Runs on every connect, so a rebind loads the file again.
        audio.audioCacheService.loadCache("Audio50276_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheBound = false;
        audio.audioCacheService = null;
    }
}
