/*
 * Clears the Audio53254 activity's infoDialogVisible flag on any button click in the dialog it is
 * attached to, whatever the which value is.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class AltDialogClickListener
implements DialogInterface.OnClickListener {
    final Audio53254 activity;

    AltDialogClickListener(Audio53254 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.infoDialogVisible = false;
    }
}
