/*
 * Clears showingTrackInfo when any button of the dialog it is set on is clicked, since which is
 * ignored.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {

	final Audio50669 audio;

	TrackInfoOkListener(Audio50669 audio) {
		this.audio = audio;
	}

	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
