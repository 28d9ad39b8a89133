/*
 * Toggles the current-time label between visible and invisible on each run, using resumeFlag as
 * the phase, so repeated calls make the label blink.
 */
package application.khassida.touba.com;

import android.widget.TextView;

final class BlinkRunnable11
implements Runnable {

    final Audio54711 audio;

    BlinkRunnable11 (final Audio54711 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.currentTimeView != null) {
            if (this.audio.resumeFlag) {
                this.audio.currentTimeView.setVisibility(TextView.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(TextView.INVISIBLE);
            }
            // Flipping after every run means two runs return both label and flag to their starting
            // state.
            this.audio.resumeFlag = !this.audio.resumeFlag;
        }
    }
}
