package application.khassida.touba.com;

import android.widget.ScrollView;

/**
 * Scrolls the given view to the owner's saved vertical offset trackInfoScrollY, always at x 0. The
 * offset is read when run, not when built.
 */
final class ScrollToEndRunnable2
    implements Runnable
{

    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    ScrollToEndRunnable2(Audio52286 audio52286, ScrollView scrollview)
    {
        activity = audio52286;
        scrollView = scrollview;
    }

    final Audio52286 activity;
    final ScrollView scrollView;
}
