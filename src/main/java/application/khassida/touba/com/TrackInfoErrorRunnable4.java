/*
 * Ends a failed Audio50917 track-info lookup by removing dialog 3 and showing a long error toast;
 * no trackInfo field or flag changes.
 */
package application.khassida.touba.com;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable
{

	/* Package-Private Instance Fields */
	final Audio50917 audio;

	/* Constructors */
	TrackInfoErrorRunnable4( Audio50917 activity )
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
