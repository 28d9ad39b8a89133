/*
 * Pairs with setAsRingtone, which starts SetRingtoneService. The activity creates this receiver
 * with itself as the argument in onStart and unregisters it in onStop, so answers are only heard
 * while the screen is started.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is started;
 * neither branch changes state.
 */
public class Audio52286$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio52286 activity;

	public Audio52286$SetRingtoneReceiver(Audio52286 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("application.khassida.touba.com.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
