/*
 * Clears the Audio53253 activity's infoDialogVisible flag when the dialog it is attached to is
 * cancelled instead of closed with a button.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogCancelListener3
implements DialogInterface.OnCancelListener {
    final Audio53253 activity;

    DialogCancelListener3(Audio53253 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.infoDialogVisible = false;
    }
}
