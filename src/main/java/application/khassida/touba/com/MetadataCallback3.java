/*
 * Handles the result of a stream metadata lookup for one AudioItem. It removes dialog 3, builds
 * the title and a multi-line status text from the result, fills the activity's trackInfo fields,
 * then opens dialog 2 with showingTrackInfo set. Artist, album and year are blanked on every path.
 */
package application.khassida.touba.com;

final class MetadataCallback3 implements MetadataListener
{

	/* Package-Private Instance Fields */
	final Audio51035 audio;
	final AudioItem item;

	/* Constructors */
	MetadataCallback3( Audio51035 activity, AudioItem localItem )
	{
		audio = activity;
		item = localItem;
	}

	/* Public Instance Functions */
	@Override
	public final void onMetadataLoaded( StreamMetadata result )
	{
		audio.removeDialog( 3 );
		Audio51035.access$4400( audio );
		// Both null and the shared empty instance, compared by identity, mean no metadata, leaving
		// only the item title and an empty status text.
		if ( ( result == null ) || ( result == StreamMetadata.empty( ) ) )
		{
			audio.trackInfoTitle = item.getTitle( );
			audio.trackInfoShoutcast = "";
		}
		else
		{
			// On Android the line separator property is a single newline.
			String separator = System.getProperty( "line.separator" );
			if ( result.getSongTitle( ).length( ) > 0 )
			{
				// Example: title "Radio" and song "Intro" give Radio, a blank line, then Intro.
				audio.trackInfoTitle = item.getTitle( ) + separator
						+ separator + result.getSongTitle( );
			}
			else
			{
				audio.trackInfoTitle = item.getTitle( );
			}

			String status;
			// Any non-zero status is shown as online; only 0 counts as offline.
			if ( result.getStatus( ) != 0 )
			{
				status = audio.getString( R.string.metadata_status_online );
			}
			else
			{
				status = audio.getString( R.string.metadata_status_offline );
			}

			String currentListeners = audio.getString(
					R.string.metadata_current_listeners,
					new Object [ ] { Integer.valueOf( result.getCurrentListeners( ) ),
							Integer.valueOf( result.getUniqueListeners( ) ) } );
			String peakListeners = audio.getString(
					R.string.metadata_peak_listeners,
					new Object [ ] { Integer.valueOf( result.getPeakListeners( ) ) } );
			String maxListeners = audio.getString(
					R.string.metadata_max_listeners,
					new Object [ ] { Integer.valueOf( result.getMaxListeners( ) ) } );
			String bitrate = audio
					.getString( R.string.metadata_bitrate, new Object [ ] {
						Integer.valueOf( result.getBitrate( ) ) } );
			// Five lines result: status, current and unique listeners, peak, maximum and bitrate,
			// joined by the separator with none after the last.
			audio.trackInfoShoutcast = status + separator
					+ currentListeners + separator + peakListeners
					+ separator + maxListeners + separator + bitrate;
		}
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription( );
		Audio51035.access$4800( audio );
		audio.showingTrackInfo = true;
		Audio51035.access$5100( audio );
		// showDialog comes last, after every field the dialog may display has been set.
		audio.showDialog( 2 );
	}

}
