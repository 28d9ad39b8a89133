/*
 * Clears the player's showingTrackInfo flag when a dialog button is clicked; arg1 is ignored, so
 * any button does it.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {

	final Audio54386 player;
	
	DismissClickListener2(Audio54386 stations) {
		player = stations;
	}
	
	@Override
	public final void onClick(DialogInterface dlgInterface, int arg1) {
		player.showingTrackInfo = false;
	}
}
