/*
 * Scrolls the given ScrollView to x 0 and audio.trackInfoScrollY, reading the offset when run, not
 * when constructed.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class ScrollToPositionRunnable6 implements Runnable {
    final Audio53252 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable6(Audio53252 audio53252, ScrollView scrollview) {
        audio = audio53252;
        scrollView = scrollview;
    }

    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
