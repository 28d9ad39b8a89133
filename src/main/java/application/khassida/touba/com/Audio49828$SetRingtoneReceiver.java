/*
 * Declares the receiver that onStart registers for the ringtone service's two result actions and
 * onStop unregisters. It keeps the activity reference but acts on neither action.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results; RINGTONE_SET and ERROR are both accepted and give no
 * visible feedback in this activity.
 */
public class Audio49828$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Stored by the constructor; neither branch of onReceive reads it.
	 */
	final Audio49828 activity;
	public Audio49828$SetRingtoneReceiver(Audio49828 activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// no feedback required
		} else if ("application.khassida.touba.com.SetRingtoneService.ERROR".equals(action)) {
			// errors are not reported here
		}
	}
}
