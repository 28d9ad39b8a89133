/*
 * Scrolls the given ScrollView to x 0 and to trackInfoScrollY, reading that field when the
 * runnable executes, not when it is built.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

// Restores the scroll position in the track info dialog
final class AltScrollToPositionRunnable implements Runnable {
    final Audio50707 audio;
    final ScrollView scrollView;
    
    AltScrollToPositionRunnable(Audio50707 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }
    
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
