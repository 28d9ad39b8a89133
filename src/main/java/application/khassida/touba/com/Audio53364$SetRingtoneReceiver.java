/*
 * Receives SetRingtoneService's result broadcasts so that onStart and onStop can register and
 * unregister it as a pair; the activity reference is held but not read here.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the RINGTONE_SET and ERROR actions; both branches leave the activity
 * unchanged.
 */
public class Audio53364$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio53364 activity;
	
	public Audio53364$SetRingtoneReceiver(Audio53364 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// do nothing
		} else if ("application.khassida.touba.com.SetRingtoneService.ERROR".equals(action)) {
			// do nothing
		}
	}
	
}
