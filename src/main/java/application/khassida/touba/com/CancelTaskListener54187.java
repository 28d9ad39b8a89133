/*
 * Cancel listener for Audio54187's info dialog. It cancels infoTask, has the activity drop its
 * dialog and info references, and removes dialog 3.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class CancelTaskListener54187 implements DialogInterface.OnCancelListener {

	final Audio54187 player;
	
	CancelTaskListener54187(Audio54187 stations) {
		player = stations;
	}
	
	/**
	 * Acts only while infoTask is set; cancel(true) also interrupts a running lookup.
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		if(player.infoTask != null) {
			player.infoTask.cancel(true);
			// This class never nulls infoTask itself, so whether it is cleared depends on these
			// cleanup calls.
			player.cleanupDialogReferences();
			player.cleanupInfoReferences();
			player.removeDialog(3);
		}
	}
}
