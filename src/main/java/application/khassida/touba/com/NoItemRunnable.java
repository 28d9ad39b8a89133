/*
 * Runs on the Audio50263 screen when no track can be looked up: it removes dialog 3 and shows the
 * unable-to-get-track-info string as a long toast on that screen.
 */
package application.khassida.touba.com;

import android.widget.Toast;

/** No Audio50263 track to look up: the progress dialog closes with the failure message. */
final class NoItemRunnable implements Runnable {

    final Audio50263 audio;

    NoItemRunnable(Audio50263 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
