/*
 * Toggles the current-time view on each run, so it blinks when posted repeatedly.
 */
package application.khassida.touba.com;

import android.view.View;

final class BlinkingRunnable implements Runnable {

    final Audio49827 audioActivity;

    BlinkingRunnable(final Audio49827 audio) {
        this.audioActivity = audio;
    }

    @Override
    public final void run() {
        if (this.audioActivity.currentTimeView != null) {
            if (this.audioActivity.autoPlayEnabled) {
                this.audioActivity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audioActivity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips after use: a run with true shows the view and sets false, and the
            // next run hides it and sets true.
            this.audioActivity.autoPlayEnabled = !this.audioActivity.autoPlayEnabled;
        }
    }
}
