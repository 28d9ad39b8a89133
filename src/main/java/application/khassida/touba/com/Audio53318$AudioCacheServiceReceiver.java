package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service.
 */
public class Audio53318$AudioCacheServiceReceiver extends BroadcastReceiver {

    // The activity that this receiver belongs to.
    Audio53318 activity;

    /**
     * Every broadcast is dropped; the activity field is not read here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      // No cache broadcasts are handled.
    }
}
