/*
 * Keeps the AudioCacheService for Audio53253 once bound, raises cacheBound and passes the name
 * Audio53253_cache.dat to switchCache. On disconnect it drops cacheBound and calls access$7400 and
 * access$4600.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt3 implements ServiceConnection {
    final Audio53253 audio;
    
    CacheServiceConnectionAlt3(Audio53253 audio) {
        this.audio = audio;
    }
    
    public final void onServiceConnected(ComponentName cn, IBinder service) {
        // A binder that is not a ServiceBinder wrapping an AudioCacheService throws
        // ClassCastException.
        audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheBound = true;
        audio.cacheService.switchCache("Audio53253_cache.dat");
        Audio53253.access$4600();
    }
    
    public final void onServiceDisconnected(ComponentName cn) {
        // The cacheService field is left pointing at the old service; only the flag changes.
        audio.cacheBound = false;
        Audio53253.access$7400(audio);
        Audio53253.access$4600();
    }
}
