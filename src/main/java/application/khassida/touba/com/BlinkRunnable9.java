/*
 * Makes the time view blink. Each run shows or hides timeView according to blinkVisible and then
 * inverts that flag, so consecutive runs alternate. For example, true gives VISIBLE and leaves
 * false, so the next run gives INVISIBLE. The runnable never reposts itself, and it does nothing
 * while timeView is null.
 */
package application.khassida.touba.com;

import android.view.View;

final class BlinkRunnable9 implements Runnable {
    final Audio53364 audioActivity;

    BlinkRunnable9(Audio53364 audio) {
        super();
        this.audioActivity = audio;
    }

    @Override
    public final void run() {
        if (this.audioActivity.timeView != null) {
            if (this.audioActivity.blinkVisible) {
                this.audioActivity.timeView.setVisibility(View.VISIBLE);
            } else {
                this.audioActivity.timeView.setVisibility(View.INVISIBLE);
            }
            boolean visible = false;
            if (!this.audioActivity.blinkVisible) {
                visible = true;
            }
            this.audioActivity.blinkVisible = visible;
        }
    }
}
