/*
 * Each run flips suppressUpdates and shows or hides the current time view according to its old
 * value, so repeated runs make the time blink. Nothing changes while the view is null.
 */
package application.khassida.touba.com;

import android.view.View;

final class PlaybackTickListener2 implements Runnable {

	final Audio50691 audio;

	PlaybackTickListener2(Audio50691 audio) {
		this.audio = audio;
	}

	public final void run() {
		if (audio.currentTimeView != null) {
			if (audio.suppressUpdates) {
				audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			audio.suppressUpdates = !audio.suppressUpdates;
		}
	}
}
