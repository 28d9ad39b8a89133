/*
 * Scrolls a ScrollView to Audio54710.trackInfoScrollY at run time, reading the value then rather
 * than at construction, with horizontal scroll fixed at zero.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class ScrollToPositionRunnable9
implements Runnable {

    final Audio54710 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable9 (final Audio54710 audio, final ScrollView sv) {
        this.audio = audio;
        this.scrollView = sv;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
