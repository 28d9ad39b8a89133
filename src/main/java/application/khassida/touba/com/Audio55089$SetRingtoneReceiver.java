/*
 * Tells apart the ringtone service's two result actions by name, but both branches are empty, so
 * every received intent ends with no effect on the owner.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the ringtone service's success and error broadcasts while the activity is started.
 * Neither changes anything on screen.
 */
public class Audio55089$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio55089 owner;

    public Audio55089$SetRingtoneReceiver(Audio55089 owner) {
        this.owner = owner;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions are compared with equals on the constant, so a null action matches neither
        // branch.
        if ("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("application.khassida.touba.com.SetRingtoneService.ERROR".equals(action)) {
        }
    }

}
