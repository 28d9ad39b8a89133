/*
 * Runnable for Audio50709 that moves a given ScrollView back to the activity's saved vertical
 * offset when it runs.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

// Restores the scroll position in the track info dialog
final class ScrollPositionRestorer implements Runnable {
    final Audio50709 audio;
    final ScrollView scrollView;

    ScrollPositionRestorer(Audio50709 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    public final void run() {
        // trackInfoScrollY is read when the runnable runs, not when it is built, so the latest
        // saved value is used.
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
