/*
 * Each run flips currentTimeView between visible and invisible using the player's extra flag; a
 * null view leaves the flag unchanged.
 */
package application.khassida.touba.com;

import android.widget.TextView;

final class AltVisibilityToggler implements Runnable {

	final Audio54387 player;
	
	AltVisibilityToggler(Audio54387 stations) {
		player = stations;
	}
	
	public final void run() {
		if(player.currentTimeView != null) {
			if(player.extra) {
				player.currentTimeView.setVisibility(TextView.VISIBLE);
			} else {
				player.currentTimeView.setVisibility(TextView.INVISIBLE);
			}
			// Flipping makes the next run do the opposite.
			player.extra = ! player.extra;
		}
	}
}
