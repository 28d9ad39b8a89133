/*
 * Binds Audio50705 to AudioCacheService. Connect stores the service, sets cacheServiceBound and
 * selects this screen's cache file. Disconnect clears the flag and passes the activity to
 * clearCacheReference.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection50705 implements ServiceConnection {
	private final Audio50705 audio;
	CacheServiceConnection50705(Audio50705 audio) { this.audio = audio; }
	public final void onServiceConnected(ComponentName name, IBinder bnd) {
		// A binder that is not a ServiceBinder for AudioCacheService throws ClassCastException.
		audio.cacheService = (AudioCacheService) ((ServiceBinder) bnd).getService();
		audio.cacheServiceBound = true;
		// Points the cache service at this screen's own cache file right after binding.
		audio.cacheService.switchCache("Audio50705_cache.dat");

		Audio50705.getCurrentTrackIndex();
	}
	public final void onServiceDisconnected(ComponentName name) {
		audio.cacheServiceBound = false;
		Audio50705.clearCacheReference(audio);

		Audio50705.getCurrentTrackIndex();
	}
}
