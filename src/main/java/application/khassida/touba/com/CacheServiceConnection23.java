/*
 * Links the owner to the cache service: on connect it stores the service, sets audioReady and
 * switches the cache to the file Audio52288_cache.dat; on disconnect it clears audioReady and
 * calls the owner's onCacheDisconnected.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection23
    implements ServiceConnection
{

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw
        // ClassCastException.
        owner.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        owner.audioReady = true;
        // Runs after the field is set, since the call goes through that field.
        owner.audioCacheService.switchCache("Audio52288_cache.dat");
        Audio52288.getCurrentIndex();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        owner.audioReady = false;
        owner.onCacheDisconnected();
        Audio52288.getCurrentIndex();
    }

    CacheServiceConnection23(Audio52288 audio52288)
    {
        owner = audio52288;
    }

    final Audio52288 owner;
}
