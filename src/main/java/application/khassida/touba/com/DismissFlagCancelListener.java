/*
 * Clears the Audio50917 showingTrackInfo flag when the dialog it is attached to is cancelled, so
 * the flag does not stay set once that dialog is gone.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements
		DialogInterface.OnCancelListener
{

	/* Package-Private Instance Fields */
	final Audio50917 audio;

	/* Constructors */
	DismissFlagCancelListener( Audio50917 activity )
	{
		audio = activity;
	}

	/* Public Instance Functions */
	@Override
	public final void onCancel( DialogInterface dialog )
	{
		audio.showingTrackInfo = false;
	}

}
