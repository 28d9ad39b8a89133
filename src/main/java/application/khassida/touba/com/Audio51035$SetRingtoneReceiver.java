package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver used to notify the activity when a ringtone is set.
 *
 */
public class Audio51035$SetRingtoneReceiver extends BroadcastReceiver {
	/** Stores a reference to the activity that registered this receiver */
	final Audio51035 activity;

	/**
	 * Constructor.
	 * 
	 * @param activity reference to the activity that registered this receiver
	 */
	public Audio51035$SetRingtoneReceiver(Audio51035 activity) {
		super();
		// Held only between onStart and onStop, which register and unregister this receiver.
		this.activity = activity;
	}

	/**
	 * Handles broadcasts sent by the set ringtone service.
	 * 
	 * @param context context within which broadcast was fired.
	 * @param intent intent containing broadcast specifics.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only the two actions registered in onStart arrive here. Neither changes the activity's
		// state.
		if ("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// No feedback is shown once the ringtone is set
		} else if ("application.khassida.touba.com.SetRingtoneService.ERROR".equals(action)) {
			// Errors of the ringtone service are not shown
		}
	}
}
