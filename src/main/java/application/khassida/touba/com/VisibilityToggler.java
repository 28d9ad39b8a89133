/*
 * Each run flips timeCurrent between visible and invisible using the player's hasPendingUpdate
 * flag; a null view leaves the flag unchanged.
 */
package application.khassida.touba.com;

import android.widget.TextView;

final class VisibilityToggler implements Runnable {

	final Audio54386 player;
	
	VisibilityToggler(Audio54386 stations) {
		player = stations;
	}
	
	public final void run() {
		if(player.timeCurrent != null) {
			if(player.hasPendingUpdate) {
				player.timeCurrent.setVisibility(TextView.VISIBLE);
			} else {
				player.timeCurrent.setVisibility(TextView.INVISIBLE);
			}
			// Flipping makes the next run do the opposite.
			player.hasPendingUpdate = ! player.hasPendingUpdate;
		}
	}
}
