/*
 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts; onReceive
 * only compares the action against those two names and changes nothing on either.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio53346$SetRingtoneReceiver extends BroadcastReceiver
{
   final Audio53346 activity;

   public Audio53346$SetRingtoneReceiver(final Audio53346 activity)
   {
      this.activity = activity;
   }

   public void onReceive(final Context context, final Intent intent)
   {
      final String action = intent.getAction();
      if (!"application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".equals(action))
      {
         "application.khassida.touba.com.SetRingtoneService.ERROR".equals(action);
      }
   }
}
