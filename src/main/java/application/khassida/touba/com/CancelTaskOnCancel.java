/*
 * When the dialog is cancelled while a track-info task exists, it cancels that task with
 * interruption, resets info and loading state, and removes dialog 3.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
	private final Audio50691 audio;
	CancelTaskOnCancel(Audio50691 audio) { this.audio = audio; }
	public final void onCancel(DialogInterface dialog) {
		if (audio.infoTask != null) {
			audio.infoTask.cancel(true);
			Audio50691.resetInfoState(audio);
			Audio50691.resetLoadingState(audio);
			audio.removeDialog(3);
		}
	}
}
