/*
 * Blink step for Audio50276's current time view. Each run shows or hides the view according to
 * pendingStart, then flips that flag so the next run does the opposite.
 */
package application.khassida.touba.com;

import android.view.View;

/** Blinks Audio50276's current time while paused: each run hides or shows it in turn. */
final class ProgressTickListener implements Runnable {

    final Audio50276 audio;

    ProgressTickListener(Audio50276 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void run() {
        // Until the view exists the flag is not flipped either.
        if (audio.currentTimeView != null) {
            // pendingStart true shows the view and false hides it, so runs alternate visible,
            // invisible, visible.
            audio.currentTimeView.setVisibility(audio.pendingStart ? View.VISIBLE : View.INVISIBLE);
            audio.pendingStart = !audio.pendingStart;
        }
    }
}
