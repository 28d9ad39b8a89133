/*
 * Holds an Audio50263 and a ScrollView, and applies the activity's trackInfoScrollY to that view
 * whenever the runnable is run.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

/** Puts Audio50263's track info text back at its saved scroll offset. */
final class ScrollRunnable50263 implements Runnable {

    final Audio50263 audio;
    final ScrollView scrollView;

    ScrollRunnable50263(Audio50263 audioActivity, ScrollView scrollTarget) {
        this.audio = audioActivity;
        this.scrollView = scrollTarget;
    }

    @Override
    public final void run() {
        // The offset is read at run time, so any update to trackInfoScrollY before the run is
        // honoured.
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
