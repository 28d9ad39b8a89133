/*
 * Each run shows or hides Audio52461's blinkView according to blinkVisible and then inverts the
 * flag. When blinkView is null nothing changes, not even the flag.
 */
package application.khassida.touba.com;

import android.view.View;

final class ToggleVisibilityRunnable52461 implements Runnable {
	final Audio52461 activity;

	ToggleVisibilityRunnable52461(final Audio52461 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Visibility is set from the flag and then the flag is flipped, so repeated posting makes
		// the view blink.
		if (this.activity.blinkView != null) {
			if (this.activity.blinkVisible == true) {
				this.activity.blinkView.setVisibility(View.VISIBLE);
			}
			else {
				this.activity.blinkView.setVisibility(View.INVISIBLE);
			}
			this.activity.blinkVisible = !this.activity.blinkVisible;
		}
	}
}
