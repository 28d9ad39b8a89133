/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a toast; duration 1 is
 * Toast.LENGTH_LONG.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {
    final Audio53252 audio;

    ErrorToastRunnable(Audio53252 audio53252) {
        audio = audio53252;
    }

    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1)
                .show();
    }
}
