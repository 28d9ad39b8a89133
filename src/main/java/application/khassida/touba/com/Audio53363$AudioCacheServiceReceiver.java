/*
 * Relays audio cache service broadcasts to the activity; onStart sets the activity field right
 * after constructing this receiver and before registering it.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio53363$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio53363 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio53363 obj = activity;
    }
}
