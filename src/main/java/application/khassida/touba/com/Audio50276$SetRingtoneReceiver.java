/*
 * Receives the set-ringtone service's result broadcasts, which onStart registers for the
 * RINGTONE_SET and ERROR actions, and changes nothing in the activity for either one.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio50276$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio50276 activity;
    public Audio50276$SetRingtoneReceiver(Audio50276 activity) {
        this.activity = activity;
    }
	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Neither result needs further handling here.
		if (!"application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"application.khassida.touba.com.SetRingtoneService.ERROR".equals(action);
		}
	}

}
