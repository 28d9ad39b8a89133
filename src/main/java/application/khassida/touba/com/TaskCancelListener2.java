/*
 * On cancel of the dialog it is attached to, cancels the Audio53253 activity's info task, runs
 * access$5100 and access$4400, then removes dialog 3.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class TaskCancelListener2
implements DialogInterface.OnCancelListener {
    final Audio53253 activity;

    TaskCancelListener2(Audio53253 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        // Nothing happens when no info task has been started.
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            Audio53253.access$5100(this.activity);
            Audio53253.access$4400(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
