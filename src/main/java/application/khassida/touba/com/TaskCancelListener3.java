/*
 * Cancels the running cache refresh task with interruption when the dialog is cancelled, then
 * resets the info display state and removes dialog 3. Because the task is cancelled, its
 * onPostExecute does not refresh the list. With no task, nothing happens.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class TaskCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio53364 audioActivity;

    TaskCancelListener3(Audio53364 audio) {
        super();
        this.audioActivity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.audioActivity.cacheRefreshTask != null) {
            this.audioActivity.cacheRefreshTask.cancel(true);
            Audio53364.updateInfoDisplay(this.audioActivity);
            Audio53364.clearInfoState(this.audioActivity);
            this.audioActivity.removeDialog(3);
        }
    }
}
