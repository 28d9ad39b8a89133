/*
 * Holds an Audio50748 and a ScrollView, and scrolls that view to the activity's trackInfoScrollY
 * each time the runnable runs.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

/** Restores the track info dialog's vertical scroll. */
final class ScrollToPositionTask2 implements Runnable {
    private final Audio50748 audio;
    private final ScrollView scrollView;

    ScrollToPositionTask2(Audio50748 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The offset is read at run time rather than captured, so the newest saved value is
        // applied.
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
