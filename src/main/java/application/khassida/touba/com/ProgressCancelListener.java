/*
 * If a task is running when the dialog is cancelled, it cancels the task with interruption
 * allowed, clears the track info view and fields, and removes dialog 3. With no task it does
 * nothing.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {

	final Audio50669 audio;

	ProgressCancelListener(Audio50669 audio) {
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		if (audio.currentTask != null) {
			audio.currentTask.cancel(true);
			audio.clearTrackInfoView();
			audio.resetTrackInfo();
			audio.removeDialog(3);
		}
	}
}
