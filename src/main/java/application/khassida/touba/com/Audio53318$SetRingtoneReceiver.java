package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Observes broadcasts from the SetRingtoneService.
 */
public class Audio53318$SetRingtoneReceiver extends BroadcastReceiver {

    // The activity that created this receiver.
    final Audio53318 activity;

    /**
     * Constructor.
     */
    public Audio53318$SetRingtoneReceiver(Audio53318 pActivity) {
      activity = pActivity;
    }

    /**
     * Handles a broadcast from the SetRingtoneService.
     *
     * @param context
     *          the context that this receiver belongs to.
     * @param intent
     *          the Intent that triggered this onReceive() method.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      // Both actions are matched, but neither changes the activity. A SetRingtoneService result
      // produces no toast or UI change from this receiver.
      if (
      // Sent when the ringtone is successfully set.

          "application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".equals(action)) {
        // Nothing to do.
      } else if (
      // Sent when there is an error.

          "application.khassida.touba.com.SetRingtoneService.ERROR".equals(action)) {
        // Nothing to do.
      }
    }
}
