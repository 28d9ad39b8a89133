/*
 * Receiver for the cache service's status, download, delete and error broadcasts; onStart assigns
 * its activity field.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio50748$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio50748 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio50748 activity2 = activity;
	}
	
}
