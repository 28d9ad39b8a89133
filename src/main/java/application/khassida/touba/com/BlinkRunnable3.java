/*
 * Toggles the Audio50841 current-time label on each run, using pendingStart as the toggle bit:
 * true shows the label, false hides it, then the bit flips.
 */
package application.khassida.touba.com;

import android.view.View;

final class BlinkRunnable3 implements Runnable {

    private final Audio50841 audio;

    BlinkRunnable3(Audio50841 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Does nothing until the label exists.
        if (audio.timeCurrent == null) return;

        if (audio.pendingStart) {
            audio.timeCurrent.setVisibility(View.VISIBLE);
        } else {
            audio.timeCurrent.setVisibility(View.INVISIBLE);
        }
        audio.pendingStart = !audio.pendingStart;
    }
}
