/*
 * Scrolls the given ScrollView to the Audio53253 activity's saved infoScrollY, horizontal offset
 * zero, reading the offset at run time rather than when built.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class ScrollToLastRunnable
implements Runnable {
    final Audio53253 activity;
    final ScrollView scrollView;

    ScrollToLastRunnable(Audio53253 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.activity.infoScrollY);
    }
}
