/*
 * Scrolls the given ScrollView to the vertical offset held in the activity's infoScrollY,
 * horizontal offset zero, reading that offset when run rather than when built.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class AltScrollToLastRunnable
implements Runnable {
    final Audio53254 activity;
    final ScrollView scrollView;

    AltScrollToLastRunnable(Audio53254 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.activity.infoScrollY);
    }
}
