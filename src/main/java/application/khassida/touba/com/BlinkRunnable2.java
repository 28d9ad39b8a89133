/*
 * Each run toggles the blink view's visibility from blinkShow and then flips the flag; it does
 * nothing while the view is null.
 */
package application.khassida.touba.com;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
	private final Audio50705 audio;
	BlinkRunnable2(Audio50705 audio) { this.audio = audio; }
	public final void run() {
		if (audio.blinkView != null) {
			if (audio.blinkShow) {
				audio.blinkView.setVisibility(View.VISIBLE);
			} else {
				audio.blinkView.setVisibility(View.INVISIBLE);
			}
			audio.blinkShow = !audio.blinkShow;
		}
	}
}
