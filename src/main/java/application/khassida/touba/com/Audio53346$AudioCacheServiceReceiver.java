/*
 * Receives the cache service broadcasts registered in onStart and only calls
 * shouldRefreshCacheState, whose result it discards.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio53346$AudioCacheServiceReceiver extends BroadcastReceiver
{
   Audio53346 activity;

   public void onReceive(final Context context, final Intent intent)
   {
      Audio53346.shouldRefreshCacheState();
   }
}
