/*
 * Binds the activity to the audio cache service and keeps its audioCacheService and
 * cacheServiceBound fields in step with the connection.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection16 implements ServiceConnection {

    final Audio53363 activity;

    CacheServiceConnection16(Audio53363 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className,
    IBinder service) {
        activity.audioCacheService =
            (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceBound = true;
        // The cache is switched to this file on every connect, before anything else uses the
        // service.
        activity.audioCacheService.switchCache("Audio53363_cache.dat");
        Audio53363.getPlaylistIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.cacheServiceBound = false;
        // Cleared so that code checking audioCacheService for null stops using a lost service.
        activity.audioCacheService = null;
        Audio53363.getPlaylistIndex();
    }

}
