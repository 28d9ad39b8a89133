/*
 * Cancels the running track-info task of Audio50917 when dialog 3 is cancelled. It interrupts the
 * task, clears the activity's pending item and task references, then removes the dialog. Nothing
 * happens if no task is set.
 */
package application.khassida.touba.com;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener
{

	/* Package-Private Instance Fields */
	final Audio50917 audio;

	/* Constructors */
	CancelTaskListener( Audio50917 activity )
	{
		audio = activity;
	}

	/* Public Instance Functions */
	@Override
	public final void onCancel( DialogInterface dialog )
	{
		if ( audio.trackInfoTask != null )
		{
			audio.trackInfoTask.cancel( true );
			Audio50917.clearPendingTrackInfoItem( audio );
			Audio50917.clearTrackInfoTask( audio );
			audio.removeDialog( 3 );
		}
	}

}
