/*
 * A Runnable that switches Audio50312's current time view between visible and invisible each time
 * it runs, using the screen's autoPlayPending flag as the toggle state.
 */
package application.khassida.touba.com;

import android.view.View;

final class PlaybackTickListener50312 implements Runnable {

	final Audio50312 audio;

	PlaybackTickListener50312(Audio50312 audio) {
		this.audio = audio;
	}

	/**
	 * Each run shows the time view when autoPlayPending is set and hides it otherwise, then flips
	 * the flag, so successive runs alternate.
	 */
	public final void run() {
		// With no time view the flag is not flipped either.
		if (audio.currentTimeView != null) {
			if (audio.autoPlayPending) {
				audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			audio.autoPlayPending = !audio.autoPlayPending;
		}
	}
}
