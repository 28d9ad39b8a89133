/*
 * Handles binding to the audio cache service for the activity. On connect the service is stored,
 * flagged as bound and switched to this activity's cache file before play mode is read. On
 * disconnect the bound flag and cache state are cleared and play mode is read again.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2 implements ServiceConnection {
	final Audio53250 activity;
	
	CacheServiceConnectionAlt2(final Audio53250 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		this.activity.cacheBound = true;
		// Called after the field is assigned, so anything using audioCacheService afterwards sees
		// this file.
		this.activity.audioCacheService.switchCache("Audio53250_cache.dat");
		this.activity.getPlayMode();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		this.activity.cacheBound = false;
		this.activity.clearCacheState();
		this.activity.getPlayMode();
	}
}
