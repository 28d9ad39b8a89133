/*
 * Each run shows currentTimeView when pendingStart is true and hides it otherwise, then flips the
 * flag, so repeated runs make the view blink.
 */
package application.khassida.touba.com;

import android.view.View;

final class IndicatorBlinkRunnable2 
  implements Runnable
{
  final Audio52283 activity;
  
  IndicatorBlinkRunnable2(Audio52283 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    if (activity.currentTimeView != null)
    {
      activity.currentTimeView.setVisibility(activity.pendingStart ? View.VISIBLE : View.INVISIBLE);
      activity.pendingStart = !activity.pendingStart ? true : false;
    }
  }
}
