/*
 * Fills the Audio50917 track-info fields after a lookup. Title and description come from the item,
 * and artist, album and year come from the result, or stay blank when it is null. It then resets
 * the scroll, sets showingTrackInfo, clears the pending item and opens dialog 2.
 */
package application.khassida.touba.com;

final class TrackInfoCallback5 implements TrackInfoListener
{

	/* Package-Private Instance Fields */
	final Audio50917 audio;
	final AudioItem item;

	/* Constructors */
	TrackInfoCallback5( Audio50917 activity, AudioItem localItem )
	{
		audio = activity;
		item = localItem;
	}

	/* Public Instance Functions */
	@Override
	public final void onInfoLoaded( TrackInfo trackInfo )
	{
		audio.removeDialog( 3 );
		Audio50917.clearTrackInfoTask( audio );
		audio.trackInfoTitle = item.getTitle( );
		// A null result still shows the dialog, but with artist, album and year empty.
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
		Audio50917.resetTrackInfoScroll( audio );
		audio.showingTrackInfo = true;
		Audio50917.clearPendingTrackInfoItem( audio );
		audio.showDialog( 2 );
	}

}
