/*
 * Button listener for Audio50312's info dialog; the which argument is ignored, and
 * TrackInfoCancelListener50312 handles cancellation the same way.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class TrackInfoOkListener50312 implements DialogInterface.OnClickListener {

	final Audio50312 audio;

	TrackInfoOkListener50312(Audio50312 audio) {
		this.audio = audio;
	}

	/**
	 * Any button press on the info dialog clears showingTrackInfo.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
