/*
 * Holds an Audio52283 and a ScrollView, and scrolls that view to the activity's saved vertical
 * offset each time it is run.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

/**
 * Scrolls Audio52283's track info to its saved offset trackInfoScrollY.
 */
final class ScrollToPositionRunnable52283
  implements Runnable
{
  final Audio52283 activity;
  final ScrollView scrollView;

  ScrollToPositionRunnable52283(Audio52283 activity, ScrollView scrollView)
  {
    this.activity = activity;
    this.scrollView = scrollView;
  }

  @Override
  public final void run()
  {
    // trackInfoScrollY is read at run time, so updates made before the run take effect.
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }
}
