/*
 * Receives the results of SetRingtoneService for the Audio52288 screen. onStart registers one
 * instance for the RINGTONE_SET and ERROR actions, and onStop unregisters it.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A helper class to handle events from the SetRingtoneService. 
 */
public class Audio52288$SetRingtoneReceiver extends BroadcastReceiver {
	
	/**
	 * Set by the constructor; neither branch of onReceive reads it.
	 */
	final Audio52288 audio;

	public Audio52288$SetRingtoneReceiver(Audio52288 activity) {
		super();
		this.audio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both RINGTONE_SET and ERROR are accepted here, and neither one changes anything in the
		// activity.
		String action = intent.getAction();
		if ("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("application.khassida.touba.com.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
