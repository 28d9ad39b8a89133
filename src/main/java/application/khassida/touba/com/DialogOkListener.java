/*
 * The button half of the pair with DialogDismissCancelListener52283; which button was pressed
 * makes no difference.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

/**
 * Clears Audio52283's showingTrackInfo when the track info's button is pressed.
 */
final class DialogOkListener
  implements DialogInterface.OnClickListener
{
  /**
   * Held for the listener's lifetime; set only in the constructor.
   */
  final Audio52283 activity;

  DialogOkListener(Audio52283 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    activity.showingTrackInfo = false;
  }
}
