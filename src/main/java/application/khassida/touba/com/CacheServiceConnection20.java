/*
 * Connects Audio55088 to the AudioCacheService. On connect it keeps the service, sets
 * cacheServiceBound and loads "Audio55088_cache.dat". On disconnect it clears the flag and calls
 * back into the activity.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection20
    implements ServiceConnection
{

    CacheServiceConnection20(Audio55088 audio55088)
    {
        activity = audio55088;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The cast requires the binder to be a ServiceBinder wrapping an AudioCacheService.
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.load("Audio55088_cache.dat");
        Audio55088.access$4600();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // The bound flag is cleared before the cache service is dropped.
        activity.cacheServiceBound = false;
        Audio55088.access$7400(activity);
        Audio55088.access$4600();
    }

    final Audio55088 activity;
}
