package application.khassida.touba.com;

import android.widget.ScrollView;

// Runnable for restoring the scroll position of info display in track dialog
final class AltScrollRunnable implements Runnable {

	final Audio54387 player;
	final ScrollView scrollView;
	
	AltScrollRunnable(Audio54387 stations, ScrollView scroller) {
		player = stations;
		scrollView = scroller;
	}

	/**
	 * Restores only the saved vertical offset; horizontal scroll always goes back to 0.
	 */
	public final void run() {
		scrollView.scrollTo(0, player.trackInfoScrollY);
	}
}
