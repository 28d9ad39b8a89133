/*
 * Binds Audio52461 to AudioCacheService. Connect stores the service, sets cacheBound and switches
 * to this class's cache file. Disconnect clears cacheBound and the activity's cache state. Both
 * callbacks then call getPlayMode.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection52461 implements ServiceConnection {
	final Audio52461 activity;
	
	CacheServiceConnection52461(final Audio52461 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		// Fails with ClassCastException unless the binder is a ServiceBinder returning an
		// AudioCacheService.
		this.activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		this.activity.cacheBound = true;
		// Each activity class selects its own cache file by name.
		this.activity.cacheService.switchCache("Audio52461_cache.dat");
		this.activity.getPlayMode();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		this.activity.cacheBound = false;
		// On disconnect, the activity's cache state is cleared as well.
		this.activity.clearCacheState();
		this.activity.getPlayMode();
	}
}
