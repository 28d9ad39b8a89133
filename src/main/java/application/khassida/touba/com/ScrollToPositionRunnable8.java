/*
 * Scrolls the given view to x 0 and the vertical offset stored in infoScrollY. The offset is read
 * when the runnable runs, not when it is created.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class ScrollToPositionRunnable8 implements Runnable {
    final Audio53364 audioActivity;
    final ScrollView scrollView;

    ScrollToPositionRunnable8(Audio53364 audio, ScrollView scroll) {
        super();
        this.audioActivity = audio;
        this.scrollView = scroll;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audioActivity.infoScrollY);
    }
}
