/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained. The toast
 * uses the activity as its context.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {
    final Audio53364 audioActivity;

    ShowTrackInfoErrorRunnable(Audio53364 audio) {
        super();
        this.audioActivity = audio;
    }

    @Override
    public final void run() {
        this.audioActivity.removeDialog(3);
        Toast.makeText(this.audioActivity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
