/*
 * Paired with DialogOkListener, it covers the cancel path so every way of closing the dialog
 * leaves the same flag false.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

/**
 * Clears Audio52283's showingTrackInfo when the track info is cancelled, e.g. by the back key.
 */
final class DialogDismissCancelListener52283
  implements DialogInterface.OnCancelListener
{
  /**
   * Assigned once in the constructor and never changed.
   */
  final Audio52283 activity;

  DialogDismissCancelListener52283(Audio52283 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    activity.showingTrackInfo = false;
  }
}
