/*
 * Scrolls the stored ScrollView to x 0 and the activity's trackInfoScrollY, taking the offset at
 * run time so a value saved after construction is used.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class SecondScrollToRunnable implements Runnable
{

	/* Package-Private Instance Fields */
	final Audio51035 audio;
	final ScrollView view;

	/* Constructors */
	SecondScrollToRunnable( Audio51035 activity, ScrollView scrollView )
	{
		audio = activity;
		view = scrollView;
	}

	/* Public Instance Functions */
	@Override
	public final void run( )
	{
		view.scrollTo( 0, audio.trackInfoScrollY );
	}

}
