/*
 * Clears showingTrackInfo when the dialog is cancelled, undoing the flag the track-info callbacks
 * set before showing dialog 2.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogDismissCancelListener 
  implements DialogInterface.OnCancelListener
{
  final Audio51387 activity;
  
  DialogDismissCancelListener(Audio51387 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onCancel(final DialogInterface dialog) 
  {
    activity.showingTrackInfo = false;
  }
}
