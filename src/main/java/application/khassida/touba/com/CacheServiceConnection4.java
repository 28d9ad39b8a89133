/*
 * Binds Audio50691 to the audio cache service. On connect it stores the service, sets serviceFlag,
 * points the service at this screen's own cache file and reloads the saved position. On disconnect
 * it clears the flag and the cache state, then reloads the position.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {

	final Audio50691 audio;

	CacheServiceConnection4(Audio50691 audio) {
		this.audio = audio;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.cacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		audio.serviceFlag = true;
		audio.cacheService.switchCache("Audio50691_cache.dat");
		audio.getSavedPosition();
	}

	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceFlag = false;
		audio.clearCacheState();
		audio.getSavedPosition();
	}
}
