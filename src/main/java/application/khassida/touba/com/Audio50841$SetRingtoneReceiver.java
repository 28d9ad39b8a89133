/*
 * Listens, once the activity registers it in onStart, for the two result broadcasts of
 * SetRingtoneService and tells them apart by intent action.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the broadcasts from the {@link SetRingtoneService}.
 */
public class Audio50841$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Activity that registered this receiver.
	 */
	final Audio50841 activity;

	public Audio50841$SetRingtoneReceiver(Audio50841 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".equals(action)) {

		}

		else if ("application.khassida.touba.com.SetRingtoneService.ERROR".equals(action)) {

		}
	}

}
