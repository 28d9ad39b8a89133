/*
 * Connects Audio55089 to an AudioCacheService. On connect it stores the service, marks it bound
 * and loads "Audio55089_cache.dat". On disconnect it clears the bound flag before calling back
 * into the activity.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheServiceConnection2 implements ServiceConnection
{

    AltCacheServiceConnection2(Audio55089 audio55089)
    {
        activity = audio55089;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder whose getService() returns an AudioCacheService, or
        // these casts throw ClassCastException.
        activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.cacheServiceBound = true;
        activity.cacheService.load("Audio55089_cache.dat");
        Audio55089.access$4600();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.cacheServiceBound = false;
        Audio55089.access$7400(activity);
        Audio55089.access$4600();
    }

    final Audio55089 activity;
}
