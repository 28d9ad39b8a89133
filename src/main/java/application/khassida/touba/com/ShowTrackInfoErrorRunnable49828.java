/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched, for
 * Audio49828. Callers post it to run it on the UI thread.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable49828 implements Runnable {
    final Audio49828 audio;

    ShowTrackInfoErrorRunnable49828(Audio49828 audio49828) {
        this.audio = audio49828;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
