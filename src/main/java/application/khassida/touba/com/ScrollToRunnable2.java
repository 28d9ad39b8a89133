/*
 * Scrolls the given ScrollView to horizontal offset 0 and the vertical offset stored in the
 * player's trackInfoScrollY.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class ScrollToRunnable2 implements Runnable {
    final Audio54709 player;
    final ScrollView scrollView;

    public final void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }

    ScrollToRunnable2(Audio54709 activity, ScrollView sv) {
        player = activity;
        scrollView = sv;
    }
}
