/*
 * Runnable pairing an Audio55089 with a ScrollView. When run, it scrolls the view to the
 * activity's saved trackInfoScrollY.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class ScrollRunnable55089
    implements Runnable
{

    ScrollRunnable55089(Audio55089 audio55089, ScrollView scrollview)
    {
        activity = audio55089;
        scrollView = scrollview;
    }

    public final void run()
    {
        // Only the vertical offset is restored; x is always 0.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    /**
     * The activity whose saved trackInfoScrollY is applied.
     */
    final Audio55089 activity;
    final ScrollView scrollView;
}
