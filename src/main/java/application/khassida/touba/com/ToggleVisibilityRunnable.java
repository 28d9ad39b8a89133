/*
 * Each run flips the current-time label between visible and invisible, using skipResume as the
 * toggle. A true flag makes the label visible, and the flag is then inverted, so successive runs
 * alternate. With no label, nothing changes, and the runnable never reschedules itself.
 */
package application.khassida.touba.com;

import android.view.View;

// Displays a flashing visual cue for the current time
final class ToggleVisibilityRunnable implements Runnable {
    final Audio50707 audio;
    
    ToggleVisibilityRunnable(Audio50707 audio) {this.audio = audio;}
    
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.skipResume)
                audio.currentTimeView.setVisibility(View.VISIBLE);
            else
                audio.currentTimeView.setVisibility(View.INVISIBLE);
        
            audio.skipResume = !audio.skipResume;
        }
    }
}
