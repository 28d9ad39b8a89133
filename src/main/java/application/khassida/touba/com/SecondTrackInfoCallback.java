/*
 * Shows track information once the lookup for one AudioItem returns. It removes dialog 3 and fills
 * title and description from the item, and artist, album and year from the result, or blanks them
 * when the result is null. It then sets showingTrackInfo and opens dialog 2.
 */
package application.khassida.touba.com;

final class SecondTrackInfoCallback implements TrackInfoListener
{

	/* Package-Private Instance Fields */
	final Audio51035 audio;
	final AudioItem item;

	/* Constructors */
	SecondTrackInfoCallback( Audio51035 activity, AudioItem localItem )
	{
		audio = activity;
		item = localItem;
	}

	/* Public Instance Functions */
	@Override
	public final void onInfoLoaded( TrackInfo trackInfo )
	{
		audio.removeDialog( 3 );
		Audio51035.access$4400( audio );
		audio.trackInfoTitle = item.getTitle( );

		// A null result still opens the dialog, with only the title and description filled.
		if ( trackInfo != null )
		{
			audio.trackInfoArtist = trackInfo.getArtist( );
			audio.trackInfoAlbum = trackInfo.getAlbum( );
			audio.trackInfoYear = trackInfo.getYear( );
		}
		else
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription( );

		Audio51035.access$4800( audio );
		audio.showingTrackInfo = true;
		Audio51035.access$5100( audio );
		audio.showDialog( 2 );
	}

}
