/*
 * Receives the cache service binding for Audio53251. On connect it stores the service, raises
 * serviceReady and loads the named cache file; on disconnect it clears serviceReady.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection
{
	final Audio53251 audio;

	CacheConnection(final Audio53251 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service)
	{
		// The binder is cast to ServiceBinder, so a binder of any other type throws
		// ClassCastException here.
		this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.audio.serviceReady = true;
		this.audio.audioCacheService.loadCache("Audio53251_cache.dat");

		Audio53251.access$4600();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name)
	{
		this.audio.serviceReady = false;
		Audio53251.access$7400(this.audio);

		Audio53251.access$4600();
	}
}
