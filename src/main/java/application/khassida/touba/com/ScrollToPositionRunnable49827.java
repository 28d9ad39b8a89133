/*
 * Restores the Audio49827 track-info ScrollView to the saved vertical offset trackInfoScrollY. It
 * is run as a posted task, so the offset is read when the task runs.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class ScrollToPositionRunnable49827 implements Runnable {
    final Audio49827 audio;
    final ScrollView view;

    ScrollToPositionRunnable49827(Audio49827 audio49827, ScrollView scrollView) {
        this.audio = audio49827;
        this.view = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
