/*
 * Links Audio49827 to the audio cache service. On connect it stores the service, sets
 * recentlyStarted and switches the cache to this screen's file. On disconnect it clears the flag
 * and the service, and both callbacks end with getCurrentTrack.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    
    final Audio49827 audioActivity;
    
    CacheServiceConnection(final Audio49827 audio) {
        this.audioActivity = audio;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // We've bound to AudioCacheService, cast the IBinder and get the AudioCacheService instance
        this.audioActivity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audioActivity.recentlyStarted = true;

        // Must follow the assignment above, because it is called through the field that was just
        // set.
        this.audioActivity.cacheService.switchCache("Audio49827_cache.dat");

        this.audioActivity.getCurrentTrack();
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        this.audioActivity.recentlyStarted = false;
        this.audioActivity.clearCacheService();
        this.audioActivity.getCurrentTrack();
    }
}
