/*
 * Cancel listener that writes false to Audio54187's showingTrackInfo, holding only that activity.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DismissCancelListener54187 implements DialogInterface.OnCancelListener {

	/**
	 * Assigned once; the listener has no other state.
	 */
	final Audio54187 player;
	
	DismissCancelListener54187(Audio54187 stations) {
		player = stations;
	}
	
	/**
	 * Cancelling the dialog clears showingTrackInfo, just as DismissClickListener54187 does.
	 */
	@Override
	public final void onCancel(DialogInterface dlgInterface) {
		player.showingTrackInfo = false;
	}
}
