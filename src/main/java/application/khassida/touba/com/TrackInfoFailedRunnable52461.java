/*
 * Failure path of Audio52461's track lookup, beside TrackInfoCallback52461: no info fields are
 * touched and dialog 2 is not opened.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class TrackInfoFailedRunnable52461 implements Runnable {
	final Audio52461 activity;

	TrackInfoFailedRunnable52461(final Audio52461 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Removes dialog 3 and shows a long toast that track info could not be fetched.
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
