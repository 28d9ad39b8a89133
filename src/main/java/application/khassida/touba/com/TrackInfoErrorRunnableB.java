/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class TrackInfoErrorRunnableB implements Runnable {
	private final Audio50705 audio;
	TrackInfoErrorRunnableB(Audio50705 audio) { this.audio = audio; }
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
