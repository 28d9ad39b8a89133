/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final Audio49900 audio;

    TrackInfoErrorRunnable(Audio49900 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        // The activity serves as the toast's context.
        Toast.makeText(audio, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
