package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the ringtone service.
 */
public class Audio50263$SetRingtoneReceiver extends BroadcastReceiver {

  /**
   * The activity to whom this receiver belongs.
   */
  final Audio50263 activity;

  public Audio50263$SetRingtoneReceiver(Audio50263 activity) {
    this.activity = activity;
  }

  /**
   * Neither the success nor the error broadcast needs handling here.
   */
  @Override
  public void onReceive(Context context, Intent intent) {

    String action = intent.getAction();

    // Both actions are matched, yet neither success nor error changes the activity. The receiver
    // only occupies its registration between onStart and onStop.
    if ("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".equals(action))
    {
    } else if ("application.khassida.touba.com.SetRingtoneService.ERROR".equals(action)) {
    }
  }
}
