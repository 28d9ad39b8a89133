/*
 * Clears the activity's infoDialogShown flag when the dialog is cancelled.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

	final Audio53248 activity;

	DialogCancelListener(final Audio53248 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		this.activity.infoDialogShown = false;
	}
}
