/*
 * Clears showingTrackInfo when the dialog is cancelled, so the flag is reset on cancel as well as
 * on a button click.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogDismissFlagListener
implements DialogInterface.OnCancelListener {

    final Audio53363 activity;

    DialogDismissFlagListener(Audio53363 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }

}
