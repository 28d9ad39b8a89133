/*
 * Reacts only to user drags of the seek bar, because programmatic progress changes are ignored;
 * nothing happens before the service is bound.
 */
package application.khassida.touba.com;

import android.widget.SeekBar;

final class SeekBarListener5 implements SeekBar.OnSeekBarChangeListener
{
	final Audio53250 audio;

	SeekBarListener5(final Audio53250 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
	{
		if (fromUser)
		{
			if (this.audio.service != null)
			{
				// While not playing, the service is not seeked, but access$5600 still receives
				// access$3000 of the progress.
				if (this.audio.isPlaying())
				{
					this.audio.service.seekTo(progress);
				}

				Audio53250.access$5600(this.audio, Audio53250.access$3000(progress));
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar)
	{
		
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar)
	{
		
	}
}
