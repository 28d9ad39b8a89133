/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a long toast; no track info
 * fields or flags are changed.
 */
package application.khassida.touba.com;

import android.widget.Toast;

// Displays a track info error message
final class TrackInfoErrorRunnable3 implements Runnable {
    final Audio50707 audio;
    
    TrackInfoErrorRunnable3(Audio50707 audio) {this.audio = audio;}
    
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(
                audio, 
                R.string.unable_to_get_track_info, 
                Toast.LENGTH_LONG)
                .show();
    }
}
