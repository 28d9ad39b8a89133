/*
 * Handles cancellation of the dialog shown while Audio49828's active task runs. It cancels the
 * task with interruption allowed, resets the track-info state and status, and removes dialog 3.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class CancelTaskListener49828 implements DialogInterface.OnCancelListener {
    final Audio49828 audio;

    CancelTaskListener49828(Audio49828 audio49828) {
        this.audio = audio49828;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        // With no active task, cancelling does nothing, including no removeDialog call.
        if (this.audio.activeTask != null) {
            this.audio.activeTask.cancel(true);
            Audio49828.refreshTrackInfoState(this.audio);
            Audio49828.clearTrackInfoStatus(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
