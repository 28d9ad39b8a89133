/*
 * Restores the vertical scroll of a ScrollView to the activity's trackInfoScrollY, read when run
 * rather than when built; x stays 0.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class ScrollRunnable4
    implements Runnable
{

    ScrollRunnable4(Audio55088 audio55088, ScrollView scrollview)
    {
        activity = audio55088;
        scrollView = scrollview;
    }

    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Audio55088 activity;
    final ScrollView scrollView;
}
