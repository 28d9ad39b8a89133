/*
 * Toggles the Audio53251 current-time view between visible and invisible on each run, flipping
 * pendingRefresh so the next run does the opposite; nothing happens while the view is null.
 */
package application.khassida.touba.com;

import android.view.View;

final class BlinkRunnable6 implements Runnable
{
	final Audio53251 audio;

	BlinkRunnable6(final Audio53251 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void run()
	{
		if (this.audio.timeCurrentView != null)
		{
			if (this.audio.pendingRefresh)
			{
				this.audio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			if (this.audio.pendingRefresh)
			{
				this.audio.pendingRefresh = false;
			}
			else
			{
				this.audio.pendingRefresh = true;
			}
		}
	}
}
