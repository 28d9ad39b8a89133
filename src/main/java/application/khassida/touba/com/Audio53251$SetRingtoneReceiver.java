/*
 * Receives the SetRingtoneService result broadcasts while the activity is started.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService results; both RINGTONE_SET and ERROR are accepted
 * and change nothing.
 */
public class Audio53251$SetRingtoneReceiver extends BroadcastReceiver
{
   /** Activity */
   final Audio53251 activity;

   /**
    * Holds the activity, though neither branch uses it.
    */
   public Audio53251$SetRingtoneReceiver(Audio53251 activity)
   {
      this.activity = activity;
   }

   @Override
   public void onReceive(final Context context, final Intent intent)
   {
      // The two actions match the filter built in onStart; any other action falls through both
      // tests.
      final String action = intent.getAction();
      if ("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".equals(action))
      {
      }
      else if ("application.khassida.touba.com.SetRingtoneService.ERROR".equals(action))
      {
      }
   }
}
