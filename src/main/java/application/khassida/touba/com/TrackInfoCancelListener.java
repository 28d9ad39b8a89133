/*
 * Clears showingTrackInfo when the dialog it is set on is cancelled, as TrackInfoOkListener does
 * on click.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Audio50669 audio;

	TrackInfoCancelListener(Audio50669 audio) {
		this.audio = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
