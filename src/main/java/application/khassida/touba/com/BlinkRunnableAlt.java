/*
 * Toggles timeCurrentView between VISIBLE and INVISIBLE on each run, using the activity's
 * forceRefresh field as the blink phase. The flag is inverted after every run, so true shows the
 * view and the next run hides it. The runnable does not repost itself, and it does nothing while
 * timeCurrentView is null.
 */
package application.khassida.touba.com;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {
    final Audio53365 audioActivity;

    BlinkRunnableAlt(Audio53365 act) {
        super();
        this.audioActivity = act;
    }

    @Override
    public final void run() {
        if (this.audioActivity.timeCurrentView != null) {
            if (this.audioActivity.forceRefresh) {
                this.audioActivity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.audioActivity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            boolean visible = false;
            if (!this.audioActivity.forceRefresh) {
                visible = true;
            }
            this.audioActivity.forceRefresh = visible;
        }
    }
}
