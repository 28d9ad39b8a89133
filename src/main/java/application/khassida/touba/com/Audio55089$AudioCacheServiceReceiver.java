/*
 * Provides a broadcast receiver whose onReceive does nothing, so registering it never changes the
 * owning activity or its playback screen.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts and ignores every one; owner is never assigned here.
 */
public class Audio55089$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio55089 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
