/*
 * Resets Audio53365's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio53365 audioActivity;

    DialogCancelListenerAlt(Audio53365 act) {
        super();
        this.audioActivity = act;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audioActivity.showingTrackInfo = false;
    }
}
