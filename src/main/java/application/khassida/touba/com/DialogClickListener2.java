/*
 * Clears the Audio53253 activity's infoDialogVisible flag on any button click in the dialog it is
 * attached to, whatever the which value.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogClickListener2
implements DialogInterface.OnClickListener {
    final Audio53253 activity;

    DialogClickListener2(Audio53253 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.infoDialogVisible = false;
    }
}
