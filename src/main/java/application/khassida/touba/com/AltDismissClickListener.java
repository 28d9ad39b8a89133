/*
 * Clears the player's showingTrackInfo flag when a dialog button is clicked; arg1 is ignored, so
 * any button does it.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class AltDismissClickListener implements DialogInterface.OnClickListener {

	final Audio54387 player;
	
	AltDismissClickListener(Audio54387 stations) {
		player = stations;
	}
	
	@Override
	public final void onClick(DialogInterface dlgInterface, int arg1) {
		player.showingTrackInfo = false;
	}
}
