/*
 * Clears the activity's infoDialogShown flag whatever button was pressed, since which is ignored.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {

	final Audio53248 activity;

	DialogClickListener(final Audio53248 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.activity.infoDialogShown = false;
	}
}
