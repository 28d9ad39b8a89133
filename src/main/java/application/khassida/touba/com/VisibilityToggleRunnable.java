/*
 * Flips currentTimeView between visible and invisible on each run, using hasPendingAction as the
 * phase, so repeated runs make the time blink.
 */
package application.khassida.touba.com;

import android.view.View;

final class VisibilityToggleRunnable implements Runnable {
    final Audio53252 audio;
    
    VisibilityToggleRunnable(Audio53252 audio) {
        this.audio = audio;
    }
    
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.hasPendingAction) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the layout space, so surrounding views do not shift. With a null
                // view, the flag is left unchanged.
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.hasPendingAction = !audio.hasPendingAction;
        }
    }
}
