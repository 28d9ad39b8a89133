/*
 * Failure path for Audio54187's track lookup, beside TrackInfoCallback54187 and
 * TrackInfoRunnable54187; unlike them it skips the player's cleanup calls and opens no dialog.
 */
package application.khassida.touba.com;

import android.widget.Toast;

// Display toast when no track information is available
final class UnableToGetInfoRunnable54187 implements Runnable {

	final Audio54187 player;
	
	UnableToGetInfoRunnable54187(Audio54187 stations) {
		player = stations;
	}
	
	/**
	 * Dismisses dialog 3 before the toast. Track fields and showingTrackInfo are left untouched.
	 */
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
