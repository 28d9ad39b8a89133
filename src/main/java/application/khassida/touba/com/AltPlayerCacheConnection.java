package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Callbacks for service binding
final class AltPlayerCacheConnection implements ServiceConnection {

	final Audio54387 player;
	
	/**
	 * Gives Audio54387 its AudioCacheService once bound. serviceActive is true only while
	 * audioCacheService may be used, and is cleared before references are released.
	 */
	AltPlayerCacheConnection(Audio54387 stations) {
		player = stations;
	}
	
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// We've bound to AudioCacheService, cast the IBinder and get the AudioCacheService instance
		player.audioCacheService = (AudioCacheService)((ServiceBinder<?>)service).getService();
		player.serviceActive = true;
		
	   	// Switch cache, passing in cache filename
		player.audioCacheService.switchCache("Audio54387_cache.dat");
	}

	/**
	 * Android calls this only when the service connection is lost, not on a normal unbind.
	 */
	public final void onServiceDisconnected(ComponentName arg0) {
		player.serviceActive = false;
		
		// Cleanup cache service
		player.cleanupServiceReferences();
	}
}
