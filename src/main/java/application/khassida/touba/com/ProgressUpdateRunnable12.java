/*
 * Sets the seek bar and current-time text from the service position. It posts itself again one
 * second later through audio.progressRunnable only while the service is playing, so the loop ends
 * once playback stops. It returns at once when there is no service; without a seek bar it only
 * calls access$3900.
 */
package application.khassida.touba.com;

final class ProgressUpdateRunnable12
	implements Runnable
{
	ProgressUpdateRunnable12(Audio53347 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void run()
	{
		if (audio.audioService == null)
			return;
		if (audio.seekBar != null)
		{
			int i = audio.audioService.getPosition();
			// A position of -1 is still passed to the seek bar, but the time text shows "0:00"
			// instead of a formatted value.
			if (i != -1)
			{
				audio.seekBar.setProgress(i);
				Audio53347.access$5600(audio, Audio53347.access$3000(i));
			} else
			{
				audio.seekBar.setProgress(i);
				Audio53347.access$5600(audio, "0:00");
			}
			if (audio.audioService.isPlaying())
				audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
		} else
		{
			Audio53347.access$3900();
		}
	}

	private final Audio53347 audio;
}
