/*
 * Receiver for the ringtone service's RINGTONE_SET and ERROR broadcasts, matched by action name.
 * The activity registers it in onStart and unregisters it in onStop, and hands it a reference to
 * itself through the constructor.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio50748$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio50748 activity;
	
	public Audio50748$SetRingtoneReceiver(Audio50748 activity) {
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
