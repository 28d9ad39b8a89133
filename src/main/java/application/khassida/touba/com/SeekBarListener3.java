/*
 * Handles user drags of the Audio50917 seek bar. The player seeks to the new position only while
 * this activity's playlist is playing, and the current-time text is updated through formatTime
 * either way.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener
{

	/* Package-Private Instance Fields */
	final Audio50917 audio;

	/* Constructors */
	SeekBarListener3( Audio50917 activity )
	{
		audio = activity;
	}

	/* Public Instance Functions */
	@Override
	public final void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
	{
		// fromUser is false for progress set by code, which keeps position refreshes from
		// triggering a seek.
		if ( ( fromUser ) && ( audio.audioService != null ) )
		{
			if ( audio.isPlayingPlaylist( ) )
			{
				audio.audioService.seekTo( progress );
			}
			Audio50917.showCurrentTime( audio, Audio50917.formatTime( progress ) );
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
