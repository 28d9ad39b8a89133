/*
 * Stores the service on Audio55090 and then loads the cache file named for this activity; on
 * disconnect the reference is cleared.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio55090's connection to AudioCacheService, which it switches to this screen's own cache file.
 */
final class CacheServiceConnection21 implements ServiceConnection {
    final Audio55090 activity;

    CacheServiceConnection21(Audio55090 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Throws ClassCastException unless the binder is a ServiceBinder returning an
        // AudioCacheService.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.audioCacheService.loadCache("Audio55090_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The field is null afterwards, so users of audioCacheService must check it.
        activity.audioCacheService = null;
    }
}
