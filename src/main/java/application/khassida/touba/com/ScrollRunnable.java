/*
 * Scrolls the given view to the activity's scrollY at x 0, reading scrollY when it runs rather
 * than when it was created.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	final Audio53248 activity;
	final ScrollView scroll;

	ScrollRunnable(final Audio53248 activity, final ScrollView scroll) {
		this.activity = activity;
		this.scroll = scroll;
	}

	@Override
	public final void run() {
		this.scroll.scrollTo(0, this.activity.scrollY);
	}
}
