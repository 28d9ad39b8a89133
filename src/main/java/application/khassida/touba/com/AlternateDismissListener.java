/*
 * Clears Audio55090's showingTrackInfo flag when the track info dialog is cancelled, which has the
 * same effect as the button handler.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog: Audio55090 no longer shows track info.
 */
final class AlternateDismissListener implements DialogInterface.OnCancelListener {
    final Audio55090 activity;

    AlternateDismissListener(Audio55090 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
