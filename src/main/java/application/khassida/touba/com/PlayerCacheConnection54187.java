/*
 * Binds Audio54187 to AudioCacheService. On connect it stores the service, sets serviceReady and
 * switches the service to this screen's own cache file. On a lost connection it clears
 * serviceReady and has the screen drop its service references.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Callbacks for service binding
final class PlayerCacheConnection54187 implements ServiceConnection {

	final Audio54187 player;
	
	PlayerCacheConnection54187(Audio54187 stations) {
		player = stations;
	}
	
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		// We've bound to AudioCacheService, cast the IBinder and get the AudioCacheService instance
		player.audioCacheService = (AudioCacheService)((ServiceBinder<?>)service).getService();
		player.serviceReady = true;
		
	   	// Switch cache, passing in cache filename
		player.audioCacheService.switchCache("Audio54187_cache.dat");
	}

	/**
	 * Android calls this only when the service connection is lost, not on a normal unbind.
	 */
	public final void onServiceDisconnected(ComponentName arg0) {
		// Cleared first, so the screen treats the service as unavailable before its references are
		// dropped.
		player.serviceReady = false;
		
		// Cleanup cache service
		player.cleanupServiceReferences();
	}
}
