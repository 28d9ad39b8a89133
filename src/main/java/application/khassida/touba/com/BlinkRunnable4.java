/*
 * Alternates the current-time view between visible and invisible on each run, using
 * autoPlayEnabled as the phase: the view is shown when the flag is set, hidden when it is not, and
 * then the flag is inverted.
 */
package application.khassida.touba.com;

import android.view.View;

final class BlinkRunnable4 implements Runnable
{

	/* Package-Private Instance Fields */
	final Audio51035 audio;

	/* Constructors */
	BlinkRunnable4( Audio51035 activity )
	{
		audio = activity;
	}

	/* Public Instance Functions */
	@Override
	public final void run( )
	{
		if ( audio.timeCurrentView != null )
		{
			if ( audio.autoPlayEnabled )
			{
				audio.timeCurrentView.setVisibility( View.VISIBLE );
			}
			else
			{
				audio.timeCurrentView.setVisibility( View.INVISIBLE );
			}
			audio.autoPlayEnabled = !audio.autoPlayEnabled ? true
					: false;
		}
	}

}
