/*
 * Restores the track info scroll position to x 0 and trackInfoScrollY. The value is read when the
 * task runs, not when it is built.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
	private final Audio50691 audio;
	private final android.widget.ScrollView scrollView;
	ScrollToPositionRunnable2(Audio50691 audio, android.widget.ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}
	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
