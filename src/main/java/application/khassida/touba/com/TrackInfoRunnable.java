/*
 * Shows dialog 2 for one AudioItem using only its title and description, with artist, album, year
 * and status text blanked. Before filling the fields, it removes dialog 3 and has the activity
 * clear its task and pending item.
 */
package application.khassida.touba.com;

final class TrackInfoRunnable implements Runnable
{

	/* Package-Private Instance Fields */
	final Audio50917 audio;
	final AudioItem item;

	/* Constructors */
	TrackInfoRunnable( Audio50917 activity, AudioItem localItem )
	{
		audio = activity;
		item = localItem;
	}

	/* Public Instance Functions */
	@Override
	public final void run( )
	{
		audio.removeDialog( 3 );
		Audio50917.clearTrackInfoTask( audio );
		Audio50917.clearPendingTrackInfoItem( audio );
		audio.trackInfoTitle = item.getTitle( );
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription( );
		Audio50917.resetTrackInfoScroll( audio );
		// The flag is set just before showDialog, after the scroll reset, so all state is in place
		// when dialog 2 opens.
		audio.showingTrackInfo = true;
		audio.showDialog( 2 );
	}

}
