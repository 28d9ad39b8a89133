/*
 * Ties Audio50312's cache service reference and cacheServiceBound flag to the binding, and has the
 * activity clear its cache state when the binding drops.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection50312 implements ServiceConnection {

	final Audio50312 audio;

	CacheServiceConnection50312(Audio50312 audio) {
		this.audio = audio;
	}

	/**
	 * Every connect switches the cache service to this activity's own file,
	 * "Audio50312_cache.dat".
	 */
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder whose service is an AudioCacheService, or a
		// ClassCastException follows.
		audio.cacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		audio.cacheServiceBound = true;
		audio.cacheService.switchCache("Audio50312_cache.dat");
	}

	public final void onServiceDisconnected(ComponentName name) {
		// The flag is cleared and cache state reset, but cacheService keeps its reference.
		audio.cacheServiceBound = false;
		audio.clearCacheState();
	}
}
