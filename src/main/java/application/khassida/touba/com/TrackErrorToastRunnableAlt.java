/*
 * Removes dialog 3 on the Audio53254 activity and shows the unable_to_get_track_info string as a
 * toast; duration 1 is Toast.LENGTH_LONG.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class TrackErrorToastRunnableAlt
implements Runnable {
    final Audio53254 activity;

    TrackErrorToastRunnableAlt(Audio53254 activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
