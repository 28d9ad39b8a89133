/*
 * Listens for the ringtone service's success and error broadcasts for the activity, which
 * registers it in onStart and unregisters it in onStop; both actions are matched and neither
 * changes any state.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio55090$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio55090 activity;

    public Audio55090$SetRingtoneReceiver(Audio55090 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context ctxt, Intent intent) {
        String action;

        action = intent.getAction();
        if ("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("application.khassida.touba.com.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
