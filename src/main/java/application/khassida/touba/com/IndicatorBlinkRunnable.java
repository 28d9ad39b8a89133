/*
 * Each run shows currentTimeView when broadcastPending is true and hides it otherwise, then flips
 * the flag, so repeated runs make the view blink.
 */
package application.khassida.touba.com;

import android.view.View;

final class IndicatorBlinkRunnable 
  implements Runnable
{
  final Audio51387 activity;
  
  IndicatorBlinkRunnable(Audio51387 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    if (activity.currentTimeView != null)
    {
      activity.currentTimeView.setVisibility(activity.broadcastPending ? View.VISIBLE : View.INVISIBLE);
      activity.broadcastPending = !activity.broadcastPending ? true : false;
    }
  }
}
