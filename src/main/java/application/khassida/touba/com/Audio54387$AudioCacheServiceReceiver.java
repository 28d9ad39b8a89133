/*
 * Receiver for the audio cache service's broadcasts; onStart sets its activity field after
 * constructing it, then registers it.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio54387$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio54387 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio54387 audio = activity;
	}
}
