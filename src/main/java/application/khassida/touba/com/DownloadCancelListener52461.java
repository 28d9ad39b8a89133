/*
 * Cancel listener that stops Audio52461's running metadata task and tears down its loading state
 * when the dialog is cancelled.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DownloadCancelListener52461 implements DialogInterface.OnCancelListener {
	final Audio52461 activity;
	
	DownloadCancelListener52461(final Audio52461 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Acts only when a metadata task exists: it is cancelled with interruption, then loading
		// and dialog 3 are cleared.
		if (this.activity.metadataTask != null) {
			// true lets AsyncTask interrupt the worker thread if the task is already running.
			this.activity.metadataTask.cancel(true);
			this.activity.prepareDialog();
			this.activity.clearLoading();
			// removeDialog drops the activity's managed copy of dialog 3, so the next
			// showDialog(3) builds it afresh.
			this.activity.removeDialog(3);
		}
	}

}
