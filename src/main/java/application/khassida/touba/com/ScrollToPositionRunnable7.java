/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY with x fixed at 0. The value is
 * read when the runnable runs, not when it is built.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class ScrollToPositionRunnable7
    implements Runnable
{


    ScrollToPositionRunnable7(Audio53318 audio53318, ScrollView scrollview)
    {
        audio = audio53318;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio53318 audio;
    final ScrollView scrollView;
}
