/*
 * Each run toggles the current-time view between VISIBLE and INVISIBLE and records the result in
 * currentTimeHidden.
 */
package application.khassida.touba.com;

import android.view.View;

final class LegacyBlinkTask implements Runnable {

    final Audio53363 activity;

    LegacyBlinkTask(Audio53363 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no view, the flag is left untouched. INVISIBLE keeps the view's layout space, so
        // the screen does not shift while blinking.
        if (activity.currentTimeView != null) {
            if (activity.currentTimeHidden) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
                activity.currentTimeHidden = false;
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
                activity.currentTimeHidden = true;
            }
        }
    }

}
