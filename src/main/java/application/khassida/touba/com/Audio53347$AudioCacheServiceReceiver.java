/*
 * Receives the audio cache service's status, download, delete and error broadcasts for the audio
 * screen while it is started, and changes nothing on any of them.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio53347$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio53347 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache events need no update here
	}
}
