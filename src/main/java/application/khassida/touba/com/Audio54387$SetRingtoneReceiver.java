/*
 * Receiver for the ringtone service's success and error broadcasts, matched by exact action
 * string; it keeps the activity given to its constructor, and onStart registers it while onStop
 * unregisters it.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio54387$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio54387 activity;
	
	public Audio54387$SetRingtoneReceiver(Audio54387 audio) {
		super();
		this.activity = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("application.khassida.touba.com.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
