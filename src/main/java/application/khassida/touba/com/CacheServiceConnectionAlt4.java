/*
 * Receives the cache service binding for Audio53365. On connect it stores the service and sets the
 * activity's audioBound flag, then switches the service to this activity's own cache file. On
 * disconnect it clears that flag and calls the activity's onCacheDisconnected.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt4 implements ServiceConnection {
    final Audio53365 audioActivity;

    CacheServiceConnectionAlt4(Audio53365 act) {
        super();
        this.audioActivity = act;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        this.audioActivity.cacheService = (AudioCacheService) binder.getService();
        this.audioActivity.audioBound = true;
        // The cache file name is specific to Audio53365, which keeps its entries apart from those
        // of Audio53364.
        this.audioActivity.cacheService.switchCache("Audio53365_cache.dat");
        Audio53365.currentTrackIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audioActivity.audioBound = false;
        Audio53365.onCacheDisconnected(this.audioActivity);
        Audio53365.currentTrackIndex();
    }
}
