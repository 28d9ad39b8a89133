/*
 * Binds the cache service to the Audio53346 activity. On connect it stores the service, sets
 * wasPlaying, points the service at this activity's own cache file and requests a cache-state
 * refresh. On disconnect it clears wasPlaying and the service reference, then requests the refresh
 * again.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection
    implements ServiceConnection
{

    AltCacheServiceConnection(Audio53346 audio53346)
    {
        audio = audio53346;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.wasPlaying = true;
        // This file name differs from the one CacheServiceConnection14 passes for Audio53318.
        audio.audioCacheService.switchCache("Audio53346_cache.dat");
        Audio53346.shouldRefreshCacheState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.wasPlaying = false;
        audio.audioCacheService = null;
        Audio53346.shouldRefreshCacheState();
    }

    final Audio53346 audio;
}
