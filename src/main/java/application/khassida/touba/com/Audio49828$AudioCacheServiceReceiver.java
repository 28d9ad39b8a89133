/*
 * Declares the cache-broadcast receiver that onStart registers and onStop unregisters. It has no
 * constructor taking the activity, so onStart assigns its field after creating it.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; every intent it receives is ignored.
 */
public class Audio49828$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio49828 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// cache events need no handling in this activity
	}
}
