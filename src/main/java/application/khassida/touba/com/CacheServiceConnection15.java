/*
 * Keeps the audio cache service for the activity. Connecting stores the service, sets playerReady
 * and switches the service to the "Audio53347_cache.dat" cache. Disconnecting clears playerReady
 * and calls access$7400 and access$4600, but leaves the stored reference in place.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection15
	implements ServiceConnection
{
	CacheServiceConnection15(Audio53347 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		audio.audioCacheService = (AudioCacheService)((ServiceBinder) ibinder).getService();
		audio.playerReady = true;
		audio.audioCacheService.switchCache("Audio53347_cache.dat");
		Audio53347.access$4600();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		audio.playerReady = false;
		Audio53347.access$7400(audio);
		Audio53347.access$4600();
	}

	private final Audio53347 audio;
}
