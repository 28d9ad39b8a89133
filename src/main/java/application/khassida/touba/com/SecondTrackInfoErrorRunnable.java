/*
 * Reports a failed Audio51035 track-info lookup by removing dialog 3 and showing a long toast;
 * showingTrackInfo and the trackInfo fields are left untouched.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class SecondTrackInfoErrorRunnable implements Runnable
{

	/* Package-Private Instance Fields */
	final Audio51035 audio;

	/* Constructors */
	SecondTrackInfoErrorRunnable( Audio51035 activity )
	{
		audio = activity;
	}

	/* Public Instance Functions */
	@Override
	public final void run( )
	{
		audio.removeDialog( 3 );
		Toast.makeText( audio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG ).show( );
	}

}
