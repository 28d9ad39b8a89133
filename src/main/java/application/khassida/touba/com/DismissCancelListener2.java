/*
 * Clears the player's showingTrackInfo flag when a dialog is cancelled by back press or outside
 * touch.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DismissCancelListener2 implements DialogInterface.OnCancelListener {

	final Audio54386 player;
	
	DismissCancelListener2(Audio54386 stations) {
		player = stations;
	}
	
	@Override
	public final void onCancel(DialogInterface dlgInterface) {
		player.showingTrackInfo = false;
	}
}
