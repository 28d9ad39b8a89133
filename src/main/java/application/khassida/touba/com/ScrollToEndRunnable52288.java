/*
 * Runnable pairing an Audio52288 with a ScrollView. It applies the activity's trackInfoScrollY, a
 * saved offset rather than necessarily the end, whenever it is run.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class ScrollToEndRunnable52288
    implements Runnable
{

    /**
     * Restores the saved vertical offset; x stays 0 because only vertical position is kept.
     */
    public final void run()
    {
        // The offset is read at run time, so the latest saved value wins.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    ScrollToEndRunnable52288(Audio52288 audio52288, ScrollView scrollview)
    {
        activity = audio52288;
        scrollView = scrollview;
    }

    final Audio52288 activity;
    final ScrollView scrollView;
}
