/*
 * Clears the Audio53254 activity's infoDialogVisible flag when the dialog it is attached to is
 * cancelled rather than closed with a button.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class AltDialogCancelListener
implements DialogInterface.OnCancelListener {
    final Audio53254 activity;

    AltDialogCancelListener(Audio53254 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.infoDialogVisible = false;
    }
}
