package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps an activity field but takes no action for any broadcast.
 */
public class Audio54711$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio54711 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling on this screen.
    }
}
