/*
 * Cancel listener for Audio52461's info dialog, the counterpart of DialogClickListener52461: both
 * write false to infoDialogShown.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogCancelListener52461 implements DialogInterface.OnCancelListener {

	/**
	 * Set once; the listener holds no other state.
	 */
	final Audio52461 activity;

	DialogCancelListener52461(final Audio52461 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Cancelling the info dialog clears the flag, as a button press does.
		this.activity.infoDialogShown = false;
	}
}
