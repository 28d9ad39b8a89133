/*
 * Registered in onStart for the cache service's DOWNLOADED, DELETED, STATUS_CHANGE and ERROR
 * broadcasts; onStart assigns its activity field right after construction.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive has no effect, so no intent it gets changes the activity.
 */
public class Audio53364$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio53364 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// broadcasts of the cache service are ignored
	}
}
