/*
 * A Runnable that moves the track info scroll view back to Audio55090's saved vertical offset.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

/**
 * Scrolls Audio55090's track info to its saved offset: the top for a new dialog.
 */
final class AlternateScrollToTopTask implements Runnable {
    final Audio55090 activity;
    final ScrollView scrollView;

    AlternateScrollToTopTask(Audio55090 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The horizontal offset is always 0, and the saved offset is read when the task runs, not
        // when it is created.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
