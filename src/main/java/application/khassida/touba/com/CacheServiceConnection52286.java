/*
 * Binds Audio52286 to AudioCacheService. Connect stores the service and sets cacheBound before
 * switching to this activity's cache file. Disconnect clears the flag and calls the activity's
 * onCacheDisconnected.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection52286
    implements ServiceConnection
{

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The cast fails with ClassCastException for any binder that is not a ServiceBinder
        // holding an AudioCacheService.
        owner.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        owner.cacheBound = true;
        // Each activity has its own cache file; switching right after binding aims later lookups
        // at it.
        owner.audioCacheService.switchCache("Audio52286_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioCacheService still holds the old reference.
        owner.cacheBound = false;
        owner.onCacheDisconnected();
    }

    CacheServiceConnection52286(Audio52286 audio52286)
    {
        owner = audio52286;
    }

    final Audio52286 owner;
}
