/*
 * Receives the ringtone service's set and error results for the screen it was built with, which
 * registers it in onStart and drops it in onStop; neither result changes anything on screen.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio54711$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio54711 activity;

    public Audio54711$SetRingtoneReceiver(Audio54711 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".equals(action)) {
            ;
        } else if ("application.khassida.touba.com.SetRingtoneService.ERROR".equals(action)) {
            ;
        }

    }
}
