package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ignores every broadcast it receives; onReceive has no effect.
 */
public class Audio50276$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio50276 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache events need no handling in this activity.
	}

}
