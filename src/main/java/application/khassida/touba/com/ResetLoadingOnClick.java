/*
 * A click on any button, since which is ignored, clears the screen's showingTrackInfo flag.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class ResetLoadingOnClick implements DialogInterface.OnClickListener {
	private final Audio50691 audio;
	ResetLoadingOnClick(Audio50691 audio) { this.audio = audio; }
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
