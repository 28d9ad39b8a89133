/*
 * Removes dialog id 3 on an Audio54711 and shows a long toast saying track info could not be
 * obtained; it touches dialogs, so it must run on the UI thread.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class TrackInfoErrorRunnableV2
implements Runnable {

    final Audio54711 audio;

    TrackInfoErrorRunnableV2 (final Audio54711 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
