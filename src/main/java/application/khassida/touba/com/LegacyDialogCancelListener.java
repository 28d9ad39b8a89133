/*
 * Handles cancellation of a dialog. If trackInfoTask is set, it cancels the task with interruption
 * allowed, drops trackInfoItem, hides the refresh progress and removes dialog 3. If no task is
 * set, nothing happens.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class LegacyDialogCancelListener
implements DialogInterface.OnCancelListener {

    final Audio53347 activity;

    LegacyDialogCancelListener(Audio53347 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoItem = null;
            activity.hideRefreshProgress();
            activity.removeDialog(3);
        }
    }

}
