/*
 * Stores the AudioCacheService for Audio53252 when bound, sets cacheBound and passes the name
 * Audio53252_cache.dat to switchCache. On disconnect it clears cacheBound and calls access$7400
 * and access$4600.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection {
    final Audio53252 audio;
    
    CacheServiceConnection12(Audio53252 audio) {
        this.audio = audio;
    }
    
    public final void onServiceConnected(ComponentName cn, IBinder service) {
        // Throws ClassCastException if the binder is not a ServiceBinder holding an
        // AudioCacheService.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheBound = true;
        audio.audioCacheService.switchCache("Audio53252_cache.dat");
        Audio53252.access$4600();
    }
    
    public final void onServiceDisconnected(ComponentName cn) {
        // Only the flag is reset; the audioCacheService reference itself stays assigned.
        audio.cacheBound = false;
        Audio53252.access$7400(audio);
        Audio53252.access$4600();
    }
}
