/*
 * Tracks Audio50709's cache binding. Connect stores the service, sets cacheEnabled and switches to
 * this class's cache file. Disconnect resets cacheEnabled and nulls audioCacheService.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Connection for cache service
final class CacheServiceConnection50709 implements ServiceConnection {
    final Audio50709 audio;

    CacheServiceConnection50709(Audio50709 audio) {this.audio = audio;}

    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder returning an AudioCacheService, or the cast fails.
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.cacheEnabled = true;
        // The cache file name is fixed for this activity class.
        audio.audioCacheService.switchCache("Audio50709_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName className) {
        audio.cacheEnabled = false;
        audio.audioCacheService = null;
    }
}
