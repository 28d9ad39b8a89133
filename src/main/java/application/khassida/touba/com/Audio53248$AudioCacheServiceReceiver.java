/*
 * Receives the cache service's status, download, delete and error broadcasts for Audio53248, which
 * onStart builds, links through the audio field and then registers.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A helper class to handle events from the AudioCacheService. 
 */
public class Audio53248$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio53248 audio;
	
	/**
	 * Only reads the activity reference; a cache broadcast changes no state.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio53248 audio = this.audio;
	}
	
}
