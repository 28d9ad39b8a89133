/*
 * Receives the ringtone service's success and error broadcasts for Audio51387; both actions are
 * matched, but nothing on screen changes.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio51387$SetRingtoneReceiver extends BroadcastReceiver
    {
    final Audio51387 activity;

    public Audio51387$SetRingtoneReceiver(Audio51387 activity)
        {
        this.activity = activity;
        }

    @Override
    public void onReceive(Context context, Intent intent)
        {
        // These strings must match the filter that Audio51387.onStart registers.
        final String RINGTONE_SET = "application.khassida.touba.com.SetRingtoneService.RINGTONE_SET";
        final String ERROR = "application.khassida.touba.com.SetRingtoneService.ERROR";

        String action = intent.getAction();

        if(RINGTONE_SET.equals(action))
            ;

        else if(ERROR.equals(action))
            ;
        }
    }
