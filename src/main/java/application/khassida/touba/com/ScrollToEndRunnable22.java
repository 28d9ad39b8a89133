package application.khassida.touba.com;

import android.widget.ScrollView;

/**
 * Scrolls the given view to the owner's saved vertical offset trackInfoScrollY, always at x 0. The
 * offset is read when run, not when built.
 */
final class ScrollToEndRunnable22
    implements Runnable
{

    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    ScrollToEndRunnable22(Audio52287 audio52287, ScrollView scrollview)
    {
        activity = audio52287;
        scrollView = scrollview;
    }

    final Audio52287 activity;
    final ScrollView scrollView;
}
