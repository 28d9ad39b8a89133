/*
 * Clears the Audio50917 showingTrackInfo flag when any button of its dialog is clicked; the which
 * argument is ignored, so every button has the same effect.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DismissFlagClickListener implements
		DialogInterface.OnClickListener
{

	/* Package-Private Instance Fields */
	final Audio50917 audio;

	/* Constructors */
	DismissFlagClickListener( Audio50917 activity )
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
