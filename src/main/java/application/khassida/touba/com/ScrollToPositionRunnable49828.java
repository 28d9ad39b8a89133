/*
 * Restores the Audio49828 track-info ScrollView to the saved vertical offset trackInfoScrollY. It
 * is run as a posted task, so the offset is read when the task runs.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class ScrollToPositionRunnable49828 implements Runnable {
    final Audio49828 audio;
    final ScrollView view;

    ScrollToPositionRunnable49828(Audio49828 audio49828, ScrollView scrollView) {
        this.audio = audio49828;
        this.view = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
