/*
 * Receives the cache service binding for Audio53364. On connect it stores the service, marks
 * cacheBound, and switches the service to this activity's own cache file before anything else uses
 * it. On disconnect it clears the flag and lets the activity handle the loss.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection17 implements ServiceConnection {
    final Audio53364 audioActivity;

    CacheServiceConnection17(Audio53364 audio) {
        super();
        this.audioActivity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        this.audioActivity.cacheService = (AudioCacheService) binder.getService();
        this.audioActivity.cacheBound = true;
        // switchCache runs only after cacheService is assigned, so later calls work on this
        // activity's cache file.
        this.audioActivity.cacheService.switchCache("Audio53364_cache.dat");
        Audio53364.currentTrackIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audioActivity.cacheBound = false;
        Audio53364.onCacheDisconnected(this.audioActivity);
        Audio53364.currentTrackIndex();
    }
}
