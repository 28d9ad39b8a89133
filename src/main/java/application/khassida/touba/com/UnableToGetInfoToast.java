/*
 * Removes dialog 3, then shows a long toast saying that track info could not be fetched.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class UnableToGetInfoToast implements Runnable {

    final Audio53363 activity;

    UnableToGetInfoToast(Audio53363 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(
            activity, R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG).show();
    }

}
