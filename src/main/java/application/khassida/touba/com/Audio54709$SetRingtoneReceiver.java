/*
 * Receives the set-ringtone service's result broadcasts for the Audio54709 it was built with, and
 * matches each action against that service's two constants.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// handle receiving events from the SetRingtoneService
public class Audio54709$SetRingtoneReceiver extends
        BroadcastReceiver {

    /**
     * Set once in the constructor and not reassigned.
     */
    final Audio54709 activity;

    public Audio54709$SetRingtoneReceiver(final Audio54709 act) {
        activity = act;
    }

    @Override
    public void onReceive(final Context context,
                          final Intent intent) {
        // Registered in onStart and unregistered in onStop; both RINGTONE_SET and ERROR are
        // matched, but neither changes the activity.
        final String action = intent.getAction();
        // equals is called on the constant, so a null action matches neither branch.
        if ("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".
                equals(action)) {
        } else if ("application.khassida.touba.com.SetRingtoneService.ERROR".
                equals(action)) {
        }
    }
}
