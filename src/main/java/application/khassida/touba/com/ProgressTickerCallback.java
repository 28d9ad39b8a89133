/*
 * Blink step for Audio50263's time text. Each run shows or hides timeCurrentView by pendingAction,
 * then inverts that flag for the next run.
 */
package application.khassida.touba.com;

import android.view.View;

/**
 * Blinks Audio50263's current time while paused: each run hides or shows it in turn.
 */
final class ProgressTickerCallback implements Runnable {

    final Audio50263 audio;

    ProgressTickerCallback(Audio50263 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void run() {
        // Until the view exists, nothing changes and the flag keeps its value.
        if (audio.timeCurrentView != null) {
            // true gives VISIBLE and false gives INVISIBLE, so the view alternates on every run.
            audio.timeCurrentView.setVisibility(audio.pendingAction ? View.VISIBLE : View.INVISIBLE);
            audio.pendingAction = !audio.pendingAction;
        }
    }
}
