/*
 * Cancel handler for Audio52283's dialog 3. It acts only while the activity's trackInfoTask is
 * set, and otherwise leaves the dialog and the activity's state alone.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

/**
 * Cancelling Audio52283's "getting track info" dialog cancels the lookup.
 */
final class ProgressCancelListener2
  implements DialogInterface.OnCancelListener
{
  final Audio52283 activity;

  ProgressCancelListener2(Audio52283 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    // With no lookup running there is nothing to stop, so dialog 3 stays registered.
    if (activity.trackInfoTask != null)
    {
      activity.trackInfoTask.cancel(true);
      Audio52283.access$5100(activity);
      Audio52283.access$4400(activity);
      // Removing managed dialog 3 makes the next showDialog(3) build it anew.
      activity.removeDialog(3);
    }
  }
}
