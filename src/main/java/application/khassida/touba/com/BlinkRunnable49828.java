/*
 * Toggles the visibility of Audio49828's blinkView on each run, so that repeated posting makes it
 * blink.
 */
package application.khassida.touba.com;

final class BlinkRunnable49828 implements Runnable {
    final Audio49828 audio;

    BlinkRunnable49828(Audio49828 audio49828) {
        this.audio = audio49828;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.audio.blinkView != null) {
            if (this.audio.blinkVisible) {
                this.audio.blinkView.setVisibility(0);
            } else {
                this.audio.blinkView.setVisibility(4);
            }
            // Toggling after the update means the next run applies the opposite state. Visibility
            // 0 is VISIBLE and 4 is INVISIBLE, so the view keeps its space while hidden.
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
