/*
 * Receives the AudioCacheService status, download, delete and error broadcasts that onStart
 * subscribes to and onStop unsubscribes from.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts; onReceive ignores every intent.
 */
public class Audio53251$AudioCacheServiceReceiver extends BroadcastReceiver
{
   /**
    * Has no constructor taking the activity, so onStart assigns this field right after building
    * the receiver.
    */
   Audio53251 activity;

   @Override
   public void onReceive(final Context context,
                         final Intent intent)
   {
   }
}
