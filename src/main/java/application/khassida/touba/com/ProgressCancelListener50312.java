/*
 * Cancel handler for Audio50312's track info lookup. It works only through the activity's
 * currentTask and the activity's own reset and hide methods.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class ProgressCancelListener50312 implements DialogInterface.OnCancelListener {

	/**
	 * The activity whose currentTask and dialog 3 this listener controls.
	 */
	final Audio50312 audio;

	ProgressCancelListener50312(Audio50312 audio) {
		this.audio = audio;
	}

	/**
	 * Cancelling interrupts the running task and resets track info. With no task nothing happens,
	 * and dialog 3 is not removed.
	 */
	public final void onCancel(DialogInterface dialog) {
		if (audio.currentTask != null) {
			audio.currentTask.cancel(true);
			audio.resetTrackInfo();
			audio.hideProgressAction();
			audio.removeDialog(3);
		}
	}
}
