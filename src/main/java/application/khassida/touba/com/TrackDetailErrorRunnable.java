package application.khassida.touba.com;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast (duration 1) saying the track info could not be fetched.
 */
final class TrackDetailErrorRunnable
	implements Runnable
{
	TrackDetailErrorRunnable(Audio53347 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
	}

	private final Audio53347 audio;
}
