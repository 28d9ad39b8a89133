/*
 * Resets showingTrackInfo on the Audio51035 activity when the attached dialog is cancelled, so the
 * activity no longer treats the track info as shown.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class SecondDismissFlagCancelListener implements
		DialogInterface.OnCancelListener
{

	/* Package-Private Instance Fields */
	final Audio51035 audio;

	/* Constructors */
	SecondDismissFlagCancelListener( Audio51035 activity )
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
