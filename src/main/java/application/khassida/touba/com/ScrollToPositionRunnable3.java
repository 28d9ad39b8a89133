/*
 * Scrolls the given ScrollView to x 0 and to trackInfoScrollY of Audio50705, read when the
 * runnable executes and not when it is built.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

// Restores the scroll position in the track info dialog
final class ScrollToPositionRunnable3 implements Runnable {
    final Audio50705 audio;
    final ScrollView scrollView;
    
    ScrollToPositionRunnable3(Audio50705 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }
    
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
