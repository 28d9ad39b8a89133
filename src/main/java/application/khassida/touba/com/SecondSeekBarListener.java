/*
 * Seeks the player when the user drags the Audio51035 seek bar and updates the time text to the
 * dragged position; touch start and stop are ignored.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

final class SecondSeekBarListener implements
		SeekBar.OnSeekBarChangeListener
{

	/* Package-Private Instance Fields */
	final Audio51035 audio;

	/* Constructors */
	SecondSeekBarListener( Audio51035 activity )
	{
		audio = activity;
	}

	/* Public Instance Functions */
	@Override
	public final void onProgressChanged( SeekBar seekBar,
			int progress, boolean flag )
	{
		// Progress set by code, such as by the progress updater, arrives with flag false and is
		// ignored, so it never feeds back into a seek.
		if ( ( flag ) && ( audio.audioService != null ) )
		{
			// The time text follows the thumb even when this playlist is not the one playing, but
			// the player seeks only when it is.
			if ( audio.isPlayingPlaylist( ) )
			{
				audio.audioService.seekTo( progress );
			}
			Audio51035.access$5600( audio, Audio51035.access$3000( progress ) );
		}
	}

	@Override
	public final void onStartTrackingTouch( SeekBar seekBar )
	{
		return;
	}

	@Override
	public final void onStopTrackingTouch( SeekBar seekBar )
	{
		return;
	}

}
