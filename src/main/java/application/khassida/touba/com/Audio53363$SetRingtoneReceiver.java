/*
 * Listens for the set-ringtone service's success and error broadcasts; the activity registers it
 * in onStart and starts that service from setAsRingtone. onReceive only sorts the two actions.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio53363$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio53363 activity;

    public Audio53363$SetRingtoneReceiver(Audio53363 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // both results are currently ignored
        if ("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET"
                .equals(action)) {

        } else if ("application.khassida.touba.com.SetRingtoneService.ERROR"
                .equals(action)) {

        }
    }

}
