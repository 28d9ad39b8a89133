/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {
    final Audio54709 activity;

    public final void run() {
        activity.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG.
        Toast toasterror = Toast.makeText(activity, R.string.unable_to_get_track_info, 1);
        toasterror.show();
    }

    ToastErrorRunnable(Audio54709 actref) {
        activity = actref;
    }
}
