/*
 * When its dialog is cancelled, stops a running Audio51035 info task with interruption, runs the
 * activity's follow-up calls and removes dialog 3. With no infoTask it does nothing.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class SecondCancelTaskListener implements
		DialogInterface.OnCancelListener
{

	/* Package-Private Instance Fields */
	final Audio51035 audio;

	/* Constructors */
	SecondCancelTaskListener( Audio51035 activity )
	{
		audio = activity;
	}

	/* Public Instance Functions */
	@Override
	public final void onCancel( DialogInterface dialog )
	{
		if ( audio.infoTask != null )
		{
			audio.infoTask.cancel( true );
			Audio51035.access$5100( audio );
			Audio51035.access$4400( audio );
			audio.removeDialog( 3 );
		}
	}

}
