/*
 * A Runnable that closes Audio55090's dialog 3 and shows a long toast saying that the track info
 * could not be had.
 */
package application.khassida.touba.com;

import android.widget.Toast;

/**
 * Closes Audio55090's progress dialog and says the track info could not be had.
 */
final class AlternateTrackInfoErrorTask implements Runnable {
    final Audio55090 activity;

    AlternateTrackInfoErrorTask(Audio55090 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
