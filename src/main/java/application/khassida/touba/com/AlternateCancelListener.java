/*
 * Cancel handler for Audio55090's dialog 3 that stops the running track info lookup and clears its
 * pending state.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

/**
 * Cancelling Audio55090's "getting track info" progress dialog stops the lookup.
 */
final class AlternateCancelListener implements DialogInterface.OnCancelListener {
    final Audio55090 activity;

    AlternateCancelListener(Audio55090 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // It acts only while a lookup is pending, so a second cancel, or one that comes after the
        // lookup finished, does nothing.
        if (activity.pendingTask != null) {
            activity.pendingTask.cancel(true);
            activity.pendingTask = null;
            activity.pendingTrack = null;
            activity.removeDialog(3);
        }
    }
}
