/*
 * Receives the cache service's status, downloaded, deleted and error broadcasts between the
 * activity's onStart and onStop, and acts on none of them.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive ignores every broadcast; the activity field is not read here.
 */
public class Audio52286$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio52286 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here
	}
}
