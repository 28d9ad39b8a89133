/*
 * startedByUser acts as the blink flag: the view takes the state the flag names, then the flag
 * flips, so each run alternates; a null currentTimeView skips both steps.
 */
package application.khassida.touba.com;

import android.view.View;

/**
 * Each run flips Audio55090's current time between shown and hidden, so it blinks while paused.
 */
final class StatusBlinkTask implements Runnable {
    final Audio55090 activity;

    StatusBlinkTask(Audio55090 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            activity.currentTimeView.setVisibility(activity.startedByUser ? View.VISIBLE : View.INVISIBLE);
            activity.startedByUser = !activity.startedByUser;
        }
    }
}
