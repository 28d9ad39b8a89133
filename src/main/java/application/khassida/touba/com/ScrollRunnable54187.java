/*
 * Runnable pairing an Audio54187 with a ScrollView. When run, it applies the activity's
 * trackInfoScrollY to the view.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

// Runnable for restoring the scroll position of info display in track dialog
final class ScrollRunnable54187 implements Runnable {

	final Audio54187 player;
	final ScrollView scrollView;
	
	ScrollRunnable54187(Audio54187 stations, ScrollView scroller) {
		player = stations;
		scrollView = scroller;
	}
	
	/**
	 * Restores only the saved vertical offset; horizontal scroll always goes back to 0.
	 */
	public final void run() {
		// The offset is read when run, not at construction, so later saves are picked up.
		scrollView.scrollTo(0, player.trackInfoScrollY);
	}
}
