/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY with x fixed at 0; the offset is
 * read when run, not when the runnable is built.
 */
package application.khassida.touba.com;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable
{

	/* Package-Private Instance Fields */
	final Audio50917 audio;
	final ScrollView view;

	/* Constructors */
	ScrollToRunnable( Audio50917 activity, ScrollView localView )
	{
		view = localView;
		audio = activity;
	}

	/* Public Instance Functions */
	@Override
	public final void run( )
	{
		view.scrollTo( 0, audio.trackInfoScrollY );
	}

}
