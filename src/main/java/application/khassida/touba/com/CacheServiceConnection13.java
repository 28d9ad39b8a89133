package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13
implements ServiceConnection {
    final Audio53254 activity;

    CacheServiceConnection13(Audio53254 activity) {
        this.activity = activity;
    }

    /**
     * The cache file is switched right after binding, before access$4600 and before any later
     * lookup through audioCacheService.
     */
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
        this.activity.cacheServiceBound = true;
        this.activity.audioCacheService.switchCache("Audio53254_cache.dat");
        Audio53254.access$4600();
    }

    /**
     * Clears the bound flag; audioCacheService itself is not reset here.
     */
    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.cacheServiceBound = false;
        Audio53254.access$7400(this.activity);
        Audio53254.access$4600();
    }
}
