/*
 * Runnable pairing an Audio50312 with a ScrollView. It moves the view to the activity's saved
 * trackInfoScrollY, which need not be the end of the content.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class ScrollToEndRunnable50312 implements Runnable {

	final Audio50312 audio;
	final ScrollView scrollView;

	ScrollToEndRunnable50312(Audio50312 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}

	public final void run() {
		// Scrolls to the saved vertical offset trackInfoScrollY with horizontal position zero.
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
