/*
 * Failure path for Audio50748's lookup: only dialog 3 is removed and a long toast appears, and
 * dialog 2 never opens.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class TrackInfoErrorTask2 implements Runnable {
    private final Audio50748 audio;

    TrackInfoErrorTask2(Audio50748 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
