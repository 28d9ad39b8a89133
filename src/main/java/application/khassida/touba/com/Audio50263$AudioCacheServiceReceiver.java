package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the cache service.
 */
public class Audio50263$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * The activity to whom this receiver belongs.
     */
    Audio50263 activity;

    /**
     * Nothing is done with these broadcasts.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
