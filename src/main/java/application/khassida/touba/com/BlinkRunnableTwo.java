/*
 * Toggles the Audio50917 current-time label on each run, using loadingTrack as the toggle bit:
 * true shows the label, false hides it, then the bit flips.
 */
package application.khassida.touba.com;

import android.view.View;

final class BlinkRunnableTwo implements Runnable {

    private final Audio50917 audio;

    BlinkRunnableTwo(Audio50917 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Does nothing until the label view exists.
        if (audio.timeCurrentView == null) return;

        if (audio.loadingTrack) {
            audio.timeCurrentView.setVisibility(View.VISIBLE);
        } else {
            audio.timeCurrentView.setVisibility(View.INVISIBLE);
        }
        audio.loadingTrack = !audio.loadingTrack;
    }
}
