/*
 * Click listener for Audio52461's info dialog that resets infoDialogShown, mirroring
 * DialogCancelListener52461 on the cancel path.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DialogClickListener52461 implements DialogInterface.OnClickListener {

	/**
	 * Fixed at construction; no other state is kept.
	 */
	final Audio52461 activity;

	DialogClickListener52461(final Audio52461 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Any button clears the shown flag; which button is ignored.
		this.activity.infoDialogShown = false;
	}
}
