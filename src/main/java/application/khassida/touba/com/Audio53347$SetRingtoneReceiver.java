/*
 * Receives the ringtone service's success and error broadcasts for the audio screen between
 * onStart and onStop; it keeps the activity, but neither action changes any state.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio53347$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio53347 activity;
	
	public Audio53347$SetRingtoneReceiver(Audio53347 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("application.khassida.touba.com.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
