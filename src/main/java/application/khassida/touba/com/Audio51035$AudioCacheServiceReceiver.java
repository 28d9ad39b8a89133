package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for broadcasts of the audio cache service; they are currently ignored.
 *
 */
public class Audio51035$AudioCacheServiceReceiver extends BroadcastReceiver {
	/** Stores a reference to the activity that registered this receiver */
	Audio51035 audio;

	/**
	 * Handles broadcasts sent by the audio cache service.
	 * 
	 * @param context context within which broadcast was fired.
	 * @param intent intent containing broadcast specifics.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache service broadcasts need no handling here
	}
}
