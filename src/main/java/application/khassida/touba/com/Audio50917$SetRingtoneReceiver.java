/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts; the activity registers it in
 * onStart and unregisters it in onStop, and onReceive only compares the action, changing no state.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio50917$SetRingtoneReceiver
  extends BroadcastReceiver
{
  final Audio50917 activity;
  
  public Audio50917$SetRingtoneReceiver(Audio50917 audio)
  {
    this.activity = audio;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (!"application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "application.khassida.touba.com.SetRingtoneService.ERROR".equals(action);
    }
  }
}
