/*
 * Links the owner to the cache service: on connect it stores the service, sets serviceBound and
 * switches the cache to the file Audio52287_cache.dat; on disconnect it clears serviceBound and
 * calls the owner's onCacheDisconnected.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10
    implements ServiceConnection
{

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw
        // ClassCastException.
        owner.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        owner.serviceBound = true;
        // Runs after the field is set, since the call goes through that field.
        owner.audioCacheService.switchCache("Audio52287_cache.dat");
        Audio52287.getCurrentIndex();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        owner.serviceBound = false;
        owner.onCacheDisconnected();
        Audio52287.getCurrentIndex();
    }

    CacheServiceConnection10(Audio52287 audio52287)
    {
        owner = audio52287;
    }

    final Audio52287 owner;
}
