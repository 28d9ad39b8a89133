/*
 * Failure path for Audio50709: it closes dialog 3 and shows a long toast, and the track fields and
 * showingTrackInfo stay as they were.
 */
package application.khassida.touba.com;

import android.widget.Toast;

// Displays a track info error message
final class TrackInfoErrorTask implements Runnable {
    final Audio50709 audio;

    TrackInfoErrorTask(Audio50709 audio) {this.audio = audio;}

    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
