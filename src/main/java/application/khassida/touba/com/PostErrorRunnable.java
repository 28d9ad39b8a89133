/*
 * Ends Audio52283's track-info wait: it removes dialog 3 and shows a long toast saying the track
 * info could not be had.
 */
package application.khassida.touba.com;

import android.widget.Toast;

/**
 * Closes Audio52283's dialog 3 and tells that no track info could be had.
 */
final class PostErrorRunnable
  implements Runnable
{
  final Audio52283 activity;

  PostErrorRunnable(Audio52283 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    // removeDialog drops the dialog so that it is made again the next time it is shown.
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
