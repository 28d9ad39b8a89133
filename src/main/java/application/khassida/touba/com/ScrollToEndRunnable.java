/*
 * Scrolls the given view to x 0 and to the activity's trackInfoScrollY, read at the moment the
 * runnable runs.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable {

	final Audio50669 audio;
	final ScrollView scrollView;

	ScrollToEndRunnable(Audio50669 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}

	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
