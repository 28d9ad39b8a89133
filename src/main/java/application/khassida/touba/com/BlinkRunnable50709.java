/*
 * Blinks Audio50709's current-time view by showing or hiding it from trackInfoLoading on each run,
 * so that flag doubles as the blink phase.
 */
package application.khassida.touba.com;

import android.view.View;

// Displays a flashing visual cue for the current time
final class BlinkRunnable50709 implements Runnable {
    final Audio50709 audio;

    BlinkRunnable50709(Audio50709 audio) {this.audio = audio;}

    /**
     * Each run applies the flag and then inverts it, so repeated posts make the time blink; with
     * no view the flag stays unchanged.
     */
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.trackInfoLoading)
                audio.currentTimeView.setVisibility(View.VISIBLE);
            else
                audio.currentTimeView.setVisibility(View.INVISIBLE);

            // Example: true shows the view and sets false; the next run hides it and sets true.
            audio.trackInfoLoading = !audio.trackInfoLoading;
        }
    }
}
