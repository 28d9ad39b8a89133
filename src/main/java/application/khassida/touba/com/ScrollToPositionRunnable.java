/*
 * Scrolls the given ScrollView to the vertical offset stored in the activity's trackInfoScrollY,
 * always at horizontal position 0.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {

    final Audio49900 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Audio49900 audioActivity, ScrollView scrollTarget) {
        this.audio = audioActivity;
        this.scrollView = scrollTarget;
    }

    @Override
    public final void run() {
        // The offset is read when run executes, not when the runnable is built.
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
