/*
 * Click listener for Audio54187 that pairs with DismissCancelListener54187, so buttons and cancel
 * both reset showingTrackInfo.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DismissClickListener54187 implements DialogInterface.OnClickListener {

	/**
	 * Assigned once in the constructor.
	 */
	final Audio54187 player;
	
	DismissClickListener54187(Audio54187 stations) {
		player = stations;
	}
	
	/**
	 * Any button clears showingTrackInfo; the button index is ignored.
	 */
	@Override
	public final void onClick(DialogInterface dlgInterface, int arg1) {
		player.showingTrackInfo = false;
	}
}
