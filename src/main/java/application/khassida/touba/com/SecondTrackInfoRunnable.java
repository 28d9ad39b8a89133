/*
 * Opens dialog 2 for one AudioItem using only its title and description, with artist, album, year
 * and status text blanked. Dialog 3 is removed first. Because every field comes from the item, no
 * lookup result is needed.
 */
package application.khassida.touba.com;

final class SecondTrackInfoRunnable implements Runnable
{

	/* Package-Private Instance Fields */
	final Audio51035 audio;
	final AudioItem item;

	/* Constructors */
	SecondTrackInfoRunnable( Audio51035 activity, AudioItem localItem )
	{
		audio = activity;
		item = localItem;
	}

	/* Public Instance Functions */
	@Override
	public final void run( )
	{
		audio.removeDialog( 3 );
		Audio51035.access$4400( audio );
		Audio51035.access$5100( audio );
		audio.trackInfoTitle = item.getTitle( );
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription( );
		Audio51035.access$4800( audio );
		// showingTrackInfo is set before showDialog, so the flag is already true while dialog 2 is
		// being created.
		audio.showingTrackInfo = true;
		audio.showDialog( 2 );
	}

}
