/*
 * Runnable that toggles Audio50748's current-time label between shown and hidden, using
 * hasAudioState as the toggle.
 */
package application.khassida.touba.com;

import android.view.View;

/**
 * Flips the visibility of the current-time view on each run, so posting it repeatedly makes the
 * label blink.
 */
final class ControlsBlinkTask2 implements Runnable {
    private final Audio50748 audio;

    ControlsBlinkTask2(Audio50748 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // With no view yet the run changes nothing, hasAudioState included.
        if (audio.currentTimeView == null) return;
        // The flag is read before it is flipped: true shows the view and leaves false, so the next
        // run hides it.
        audio.currentTimeView.setVisibility(audio.hasAudioState ? View.VISIBLE : View.INVISIBLE);
        audio.hasAudioState = !audio.hasAudioState;
    }
}
