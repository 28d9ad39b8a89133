/*
 * Scrolls the given ScrollView to x 0 and audio.trackInfoScrollY, reading that field when the
 * runnable runs, not when it is created.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class ScrollToLineRunnable
	implements Runnable
{
	ScrollToLineRunnable(Audio53346 audio, ScrollView scroller)
	{
		this.audio = audio;
		this.view = scroller;
	}

	@Override
	public final void run()
	{
		view.scrollTo(0, audio.trackInfoScrollY);
	}

	private final Audio53346 audio;
	private final ScrollView view;
}
