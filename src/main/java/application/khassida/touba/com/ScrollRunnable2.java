/*
 * Scrolls the track info view to the vertical offset saved in trackInfoScrollY, always at
 * horizontal position 0.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable
{
	final Audio53250 audio;
	final ScrollView view;

	ScrollRunnable2(final Audio53250 audio, final ScrollView view)
	{
		this.audio = audio;
		this.view = view;
	}

	@Override
	public final void run()
	{
		this.view.scrollTo(0, this.audio.trackInfoScrollY);
	}
}
