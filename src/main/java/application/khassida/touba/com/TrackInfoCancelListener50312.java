/*
 * Cancel listener for Audio50312's info dialog; TrackInfoOkListener50312 covers the button path
 * and writes the same false.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class TrackInfoCancelListener50312 implements DialogInterface.OnCancelListener {

	final Audio50312 audio;

	TrackInfoCancelListener50312(Audio50312 audio) {
		this.audio = audio;
	}

	/**
	 * Cancelling the info dialog clears showingTrackInfo, as closing it by button does.
	 */
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
