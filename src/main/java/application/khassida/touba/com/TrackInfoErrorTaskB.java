/*
 * Closes the loading dialog and shows a long toast saying the track info could not be fetched.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class TrackInfoErrorTaskB implements Runnable
{
	final Audio53251 audio;

	TrackInfoErrorTaskB(final Audio53251 audio) {

		this.audio = audio;
	}

	@Override
	public final void run()
	{
		this.audio.removeDialog(3);

		Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
	}
}
