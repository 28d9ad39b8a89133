/*
 * Removes dialog 3 on the Audio53253 activity and shows the unable_to_get_track_info string as a
 * toast; duration 1 is Toast.LENGTH_LONG.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class TrackErrorToastRunnable
implements Runnable {
    final Audio53253 activity;

    TrackErrorToastRunnable(Audio53253 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
