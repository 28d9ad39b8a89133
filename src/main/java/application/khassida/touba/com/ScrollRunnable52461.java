/*
 * Runnable pairing an Audio52461 with a ScrollView. When run, it scrolls the view to the
 * activity's saved scrollY.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class ScrollRunnable52461 implements Runnable {
	final Audio52461 activity;
	final ScrollView scroll;

	ScrollRunnable52461(final Audio52461 activity, final ScrollView scroll) {
		this.activity = activity;
		this.scroll = scroll;
	}

	@Override
	public final void run() {
		// Restores the saved vertical offset; horizontal scroll always returns to 0.
		this.scroll.scrollTo(0, this.activity.scrollY);
	}
}
