/*
 * Clears the player's showingTrackInfo flag when a dialog is cancelled by back press or outside
 * touch.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class AltDismissCancelListener implements DialogInterface.OnCancelListener {

	final Audio54387 player;
	
	AltDismissCancelListener(Audio54387 stations) {
		player = stations;
	}
	
	@Override
	public final void onCancel(DialogInterface dlgInterface) {
		player.showingTrackInfo = false;
	}
}
