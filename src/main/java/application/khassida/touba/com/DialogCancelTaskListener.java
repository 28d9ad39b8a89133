/*
 * When the dialog is cancelled and an info-load task exists, it cancels that task with
 * interruption allowed, runs two Audio51387 hooks and removes dialog 3. With no task it does
 * nothing.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogCancelTaskListener 
  implements DialogInterface.OnCancelListener
{
  final Audio51387 activity;
  
  DialogCancelTaskListener(Audio51387 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(final DialogInterface dialog)
  {
    if (activity.infoLoadTask != null)
    {
      activity.infoLoadTask.cancel(true);
      Audio51387.access$5100(activity);
      Audio51387.access$4400(activity);
      activity.removeDialog(3);
    }
  }
}
