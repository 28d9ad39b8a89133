/*
 * Flips the elapsed-time label between visible and hidden each time it runs, using the activity's
 * pendingRestore flag as the phase, so that running it repeatedly makes the label blink.
 */
package application.khassida.touba.com;

import android.view.View;

final class BlinkRunnable implements Runnable {

    final Audio49900 audio;

    BlinkRunnable(Audio49900 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void run() {
        // Toggles the elapsed-time label's visibility on each run
        if (audio.timeCurrent != null) {
            // True shows the label and false hides it; flipping the flag afterwards makes the next
            // run do the opposite, and a null label leaves the flag unchanged.
            if (audio.pendingRestore) {
                audio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            audio.pendingRestore = !audio.pendingRestore;
        }
    }
}
