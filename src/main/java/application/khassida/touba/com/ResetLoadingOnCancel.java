/*
 * When the dialog is cancelled, it clears the screen's showingTrackInfo flag, so the track info is
 * no longer marked as shown.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class ResetLoadingOnCancel implements DialogInterface.OnCancelListener {
	private final Audio50691 audio;
	ResetLoadingOnCancel(Audio50691 audio) { this.audio = audio; }
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
