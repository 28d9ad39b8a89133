/*
 * Binds the cache service to Audio53318. On connect it stores the service, sets serviceReady,
 * selects this activity's cache file and calls getSavedPlaylistIndex. On disconnect it clears
 * serviceReady, drops the binding through clearCacheBinding, then calls getSavedPlaylistIndex
 * again.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection14
    implements ServiceConnection
{

    CacheServiceConnection14(Audio53318 audio53318)
    {
        audio = audio53318;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.serviceReady = true;
        // This file name differs from the one AltCacheServiceConnection uses for Audio53346.
        audio.audioCacheService.switchCache("Audio53318_cache.dat");
        Audio53318.getSavedPlaylistIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.serviceReady = false;
        Audio53318.clearCacheBinding(audio);
        Audio53318.getSavedPlaylistIndex();
    }

    final Audio53318 audio;
}
