/*
 * Reacts only to changes the user makes on the seek bar; changes set in code are ignored. It also
 * does nothing while no audio service is held.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

final class SeekBarListener7
	implements android.widget.SeekBar.OnSeekBarChangeListener
{
	SeekBarListener7(Audio53346 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromuser)
	{
		if (fromuser && audio.audioService != null)
		{
			// The service seeks only while the activity is playing the playlist, but the time text
			// below is updated either way.
			if (audio.isPlayingPlaylist())
				audio.audioService.seekTo(progress);
			Audio53346.setCurrentTimeText(audio, Audio53346.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar)
	{
	}

	private final Audio53346 audio;
}
