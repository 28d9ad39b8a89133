/*
 * Scrolls the given ScrollView back to the vertical offset stored in trackInfoScrollY, always at
 * horizontal position 0.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5
  implements Runnable
{
  final Audio51387 activity;
  final ScrollView scrollView;
  
  ScrollToPositionRunnable5(Audio51387 activity, ScrollView scrollView)
  {
    this.activity = activity;
    this.scrollView = scrollView;
  }
    
  @Override
  public final void run()
  {
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }
}
