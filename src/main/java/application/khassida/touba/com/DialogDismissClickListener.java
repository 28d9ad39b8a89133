/*
 * Clears showingTrackInfo when a dialog button is clicked, undoing the flag the track-info
 * callbacks set before showing dialog 2.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogDismissClickListener 
  implements DialogInterface.OnClickListener
{
  final Audio51387 activity;
  
  DialogDismissClickListener(Audio51387 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(final DialogInterface dialog, final int arg1) 
  {
    activity.showingTrackInfo = false;
  }
}
