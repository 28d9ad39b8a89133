package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for events that the AudioCacheService broadcasts.
 */
public class Audio50841$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Instance of the outer {@link Audio50841} class.
	 */
	Audio50841 activity;

	/**
	 * Every broadcast is ignored; nothing reaches the activity from here.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
