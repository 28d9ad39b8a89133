/*
 * Resets showingTrackInfo on the Audio51035 activity when any button of the dialog is clicked,
 * whichever button it was.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class SecondDismissFlagClickListener implements
		DialogInterface.OnClickListener
{

	/* Package-Private Instance Fields */
	final Audio51035 audio;

	/* Constructors */
	SecondDismissFlagClickListener( Audio51035 activity )
	{
		audio = activity;
	}

	/* Public Instance Functions */
	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		audio.showingTrackInfo = false;
	}

}
