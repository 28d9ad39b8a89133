/*
 * Removes dialog id 3 on an Audio54710 and shows a long toast saying track info could not be
 * obtained; it touches dialogs, so it must run on the UI thread.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class TrackInfoErrorRunnable9
implements Runnable {

    final Audio54710 audio;

    TrackInfoErrorRunnable9 (final Audio54710 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
