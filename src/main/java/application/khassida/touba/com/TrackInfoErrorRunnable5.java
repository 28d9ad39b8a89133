/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a long toast.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class TrackInfoErrorRunnable5 
  implements Runnable
{
  final Audio51387 activity;
  
  TrackInfoErrorRunnable5(Audio51387 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run() 
  {
    activity.removeDialog(3);
    Toast.makeText(activity,
                   R.string.unable_to_get_track_info,
                   Toast.LENGTH_LONG).show();
  }
}
