/*
 * Binds the download cache service to an Audio54711: on connect it stores the service, sets
 * playerBound and switches the service to this screen's cache file; on disconnect it clears
 * playerBound and the activity's cache state. playerBound tracks this cache binding, not playback.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection19
implements ServiceConnection {

    final Audio54711 audio;

    CacheServiceConnection19 (final Audio54711 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected (final ComponentName className, final IBinder service) {
        this.audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.audio.playerBound = true;
        // The file name is fixed, so every Audio54711 instance switches to the same cache file.
        this.audio.cacheService.switchCache("Audio54711_cache.dat");
        this.audio.getRequestedIndex();
    }

    @Override
    public final void onServiceDisconnected (final ComponentName arg0) {
        this.audio.playerBound = false;
        this.audio.clearCacheState();
        this.audio.getRequestedIndex();
    }
}
