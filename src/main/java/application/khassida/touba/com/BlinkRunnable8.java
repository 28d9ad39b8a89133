/*
 * On each run, toggles the current-time view between visible (0) and invisible (4) and flips
 * audio.finishing, so the next run does the opposite. It does nothing while the view is null.
 */
package application.khassida.touba.com;

final class BlinkRunnable8
	implements Runnable
{
	BlinkRunnable8(Audio53347 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void run()
	{
		if (audio.currentTimeView != null)
		{
			if (audio.finishing)
				audio.currentTimeView.setVisibility(0);
			else
				audio.currentTimeView.setVisibility(4);
			Audio53347 audio53347 = audio;
			boolean flag;
			if (!audio53347.finishing)
				flag = true;
			else
				flag = false;
			audio53347.finishing = flag;
		}
	}

	private final Audio53347 audio;
}
