/*
 * Alternates Audio53253's currentTimeView between visible and invisible each time it runs, with
 * hasPendingAction tracking which phase comes next.
 */
package application.khassida.touba.com;

import android.view.View;

final class VisibilityToggleRunnableAlt implements Runnable {
    final Audio53253 audio;
    
    VisibilityToggleRunnableAlt(Audio53253 audio) {
        this.audio = audio;
    }
    
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.hasPendingAction) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the view's space, so the layout stays put. A
                // null view leaves the flag untouched.
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.hasPendingAction = !audio.hasPendingAction;
        }
    }
}
