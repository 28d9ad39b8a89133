/*
 * Receives the cache service broadcasts that Audio50709 registers it for in onStart; the screen
 * sets activity before registering, and onReceive only reads that field.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Define the receiver for AudioCacheService events
 */
public class Audio50709$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio50709 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio50709 activity = this.activity;
	}
}
