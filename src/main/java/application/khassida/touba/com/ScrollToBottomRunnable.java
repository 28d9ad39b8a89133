/*
 * Runnable pairing an Audio50276 with a ScrollView. Running it scrolls the view to the activity's
 * trackInfoScrollY, a saved offset, not necessarily the bottom.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

/** Puts Audio50276's track info text back at its saved scroll offset. */
final class ScrollToBottomRunnable implements Runnable {

    final Audio50276 audio;
    final ScrollView scrollView;

    ScrollToBottomRunnable(Audio50276 audioActivity, ScrollView scrollTarget) {
        this.audio = audioActivity;
        this.scrollView = scrollTarget;
    }

    @Override
    public final void run() {
        // The offset is read at run time, so the value saved last is the one applied.
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
