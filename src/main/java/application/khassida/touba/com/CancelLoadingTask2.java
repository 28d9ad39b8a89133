/*
 * Cancel listener for Audio50748's progress dialog. It cancels the running lookup task with
 * interruption, drops the pending item and removes dialog 3.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class CancelLoadingTask2 implements DialogInterface.OnCancelListener {
    private final Audio50748 audio;

    CancelLoadingTask2(Audio50748 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the progress window stops a running lookup; with no task it does nothing.
        if (audio.currentTask != null) {
            audio.currentTask.cancel(true);
            // Nulling the task makes a repeated cancel do nothing.
            audio.currentTask = null;
            audio.pendingItem = null;
            audio.removeDialog(3);
        }
    }
}
