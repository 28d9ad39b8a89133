/*
 * Periodic position update for Audio53251. It reads the service position, sets the seek bar and
 * the time text through the activity's accessors, and reposts the activity's progressRunnable one
 * second later while playing. With the service bound but no seek bar, it takes a separate path
 * instead.
 */
package application.khassida.touba.com;

final class ProgressRunnable53251 implements Runnable
{
	final Audio53251 audio;

	ProgressRunnable53251(final Audio53251 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void run()
	{
		// With no service, nothing is updated, nothing is called and nothing is reposted.
		if (this.audio.audioService != null)
		{
			if (this.audio.seekBar != null)
			{
				final int position = this.audio.audioService.getPosition();

				// A position of -1 still goes to the seek bar, but the text shows "0:00" instead
				// of a formatted time.
				if (position != -1)
				{
					this.audio.seekBar.setProgress(position);
					// The position goes through Audio53251.access$3000, and the result goes to the
					// activity through access$5600.
					Audio53251.access$5600(this.audio, Audio53251.access$3000(position));
				}
				else
				{
					this.audio.seekBar.setProgress(position);
					Audio53251.access$5600(this.audio, "0:00");
				}

				// Reschedules itself every 1000 ms only while playing. Once playback stops or
				// pauses, updates end until the runnable is posted again.
				if (this.audio.audioService.isPlaying())
				{
					this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000L);
				}
			}
			else
			{
				// This path updates nothing and reposts nothing, so the loop ends here.
				Audio53251.access$3900();
			}
		}
	}
}
