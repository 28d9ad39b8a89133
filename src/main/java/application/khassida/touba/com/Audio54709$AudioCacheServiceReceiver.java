/*
 * Defines an Android BroadcastReceiver whose onReceive body is empty, so intents routed to it
 * cause no action.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// receiver for broadcasts from the AudioCacheService; ignores them
public class Audio54709$AudioCacheServiceReceiver extends
        BroadcastReceiver {

    /**
     * Package-private and never assigned here, so it stays null unless code elsewhere in the
     * package sets it.
     */
    Audio54709 activity;

    /**
     * onReceive is empty, so any broadcast delivered here leaves the activity unchanged.
     */
    @Override
    public void onReceive(final Context context,
                          final Intent intent) {
    }
}
