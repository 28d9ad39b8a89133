package application.khassida.touba.com;

import android.widget.ScrollView;

// Runnable for restoring the scroll position of info display in track dialog
final class ScrollRunnable3 implements Runnable {

	final Audio54386 player;
	final ScrollView scrollView;
	
	ScrollRunnable3(Audio54386 stations, ScrollView scroller) {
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
