/*
 * Closes Audio50841's waiting dialog 3 and shows a long toast saying the track info couldn't be
 * fetched.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class ShowInfoErrorRunnable implements Runnable {

    private final Audio50841 activity;

    ShowInfoErrorRunnable(Audio50841 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // close the waiting dialog before showing the error
        activity.removeDialog(3);

        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
