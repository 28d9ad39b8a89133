/*
 * On dialog cancel, stops the player's pending track info task and drops its dialog and info
 * references, plus dialog 3.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class AltCancelTaskListener implements DialogInterface.OnCancelListener {

	final Audio54387 player;
	
	AltCancelTaskListener(Audio54387 stations) {
		player = stations;
	}
	
	@Override
	public final void onCancel(DialogInterface dlgInterface) {
		// Does nothing when no task is held.
		if(player.trackInfoTask != null) {
			player.trackInfoTask.cancel(true);
			player.cleanupDialogReferences();
			player.cleanupInfoReferences();
			player.removeDialog(3);
		}
	}
}
