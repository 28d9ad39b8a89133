/*
 * Blinks Audio54187's timeCurrent; hasPendingUpdate holds the phase, so true shows the view on
 * this run and false hides it.
 */
package application.khassida.touba.com;

import android.widget.TextView;

final class VisibilityToggler54187 implements Runnable {

	final Audio54187 player;
	
	VisibilityToggler54187(Audio54187 stations) {
		player = stations;
	}
	
	/**
	 * Each run flips timeCurrent between visible and hidden, so repeated runs make it blink. Does
	 * nothing while the view is null.
	 */
	public final void run() {
		if(player.timeCurrent != null) {
			if(player.hasPendingUpdate) {
				player.timeCurrent.setVisibility(TextView.VISIBLE);
			} else {
				player.timeCurrent.setVisibility(TextView.INVISIBLE);
			}
			// Inverted only after the visibility is set, and never while timeCurrent is null, so
			// the phase holds until the view exists.
			player.hasPendingUpdate = ! player.hasPendingUpdate;
		}
	}
}
