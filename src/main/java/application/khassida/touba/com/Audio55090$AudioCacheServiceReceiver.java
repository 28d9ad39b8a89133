/*
 * Keeps a reference to the activity that registers it for the cache service's status, download,
 * delete and error broadcasts; onReceive only copies that reference into a local and changes
 * nothing.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio55090$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio55090 activity;

    @Override
    public void onReceive(Context ctxt, Intent intent) {
        Audio55090 runningActivity;

        runningActivity = this.activity;
    }
}
