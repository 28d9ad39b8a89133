/*
 * Stores the bound cache service on Audio50707, sets cacheServiceConnected and passes a fixed file
 * name to the service's i(). On disconnect, it drops the flag and calls clearCacheState.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Connection for cache service
final class CacheServiceConnection5 implements ServiceConnection {
    final Audio50707 audio;
    
    CacheServiceConnection5(Audio50707 audio) {this.audio = audio;}
    
    /**
     * cacheServiceConnected is set by this cache connection, not by the player connection.
     */
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder whose a() yields an AudioCacheService, or the casts
        // throw ClassCastException.
        audio.cacheService = (AudioCacheService)((ServiceBinder)service).a();
        audio.cacheServiceConnected = true;
        audio.cacheService.i("Audio50707_cache.dat");
        Audio50707.getPlaylistPosition();
    }
    
    public final void onServiceDisconnected(ComponentName className) {
        // cacheService itself is not nulled, so code that null-checks it still sees the old
        // service.
        audio.cacheServiceConnected = false;
        Audio50707.clearCacheState(audio);
        Audio50707.getPlaylistPosition();
    }
}
