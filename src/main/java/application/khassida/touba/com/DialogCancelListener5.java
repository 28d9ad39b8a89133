/*
 * Handles cancellation of a dialog on the activity. If infoTask is set, it cancels the task with
 * interruption allowed, refreshes the track info display, hides the refresh progress and removes
 * dialog 3. If infoTask is null, cancelling does nothing.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener {

    final Audio53363 activity;

    DialogCancelListener5(Audio53363 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            activity.refreshTrackInfo();
            activity.hideRefreshProgress();
            activity.removeDialog(3);
        }
    }

}
