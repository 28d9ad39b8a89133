/*
 * Handles cancellation of the dialog shown while Audio49827's active task runs. It cancels the
 * task with interruption allowed, resets the track-info state and status, and removes dialog 3.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class CancelTaskListener49827 implements DialogInterface.OnCancelListener {
    final Audio49827 audio;

    CancelTaskListener49827(Audio49827 audio49827) {
        this.audio = audio49827;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        // With no active task, cancelling does nothing, including no removeDialog call.
        if (this.audio.activeTask != null) {
            this.audio.activeTask.cancel(true);
            Audio49827.refreshTrackInfoState(this.audio);
            Audio49827.clearTrackInfoStatus(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
