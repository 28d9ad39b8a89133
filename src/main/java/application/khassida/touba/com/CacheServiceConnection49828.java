/*
 * Receives the binding for the audio cache service used by Audio49828. On connect it stores the
 * service, marks it bound and switches the service to this screen's cache file. On disconnect it
 * clears the bound flag and the screen's cache state.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection49828 implements ServiceConnection {
    final Audio49828 audio;

    CacheServiceConnection49828(Audio49828 audio49828) {
        this.audio = audio49828;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or this cast throws.
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.audio.cacheServiceBound = true;
        // The service is pointed at this screen's own cache file, so entries are read and written
        // there from now on.
        this.audio.cacheService.switchCache("Audio49828_cache.dat");
        Audio49828.getCurrentCacheKey();
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.cacheServiceBound = false;
        Audio49828.clearCacheState(this.audio);
        Audio49828.getCurrentCacheKey();
    }
}
