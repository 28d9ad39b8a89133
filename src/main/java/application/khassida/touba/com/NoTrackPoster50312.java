/*
 * Holds the Audio50312 screen it was built with and, when run, ends the track-info attempt there
 * with a failure message rather than an info dialog.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class NoTrackPoster50312 implements Runnable {
	final Audio50312 audio;

	NoTrackPoster50312(Audio50312 audio) {
		this.audio = audio;
	}

	/**
	 * Closes dialog 3 and reports the failure in a long toast instead of opening dialog 2.
	 */
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
