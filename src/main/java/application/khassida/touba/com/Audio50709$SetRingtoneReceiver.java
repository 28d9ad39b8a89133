/*
 * Listens for the ringtone service's set and error broadcasts, registered and unregistered by
 * Audio50709 in onStart and onStop; neither recognised action changes the screen.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio50709$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio50709 activity;

	public Audio50709$SetRingtoneReceiver(Audio50709 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
		} else if ("application.khassida.touba.com.SetRingtoneService.ERROR"
				.equals(action)) {
		}
	}
}
