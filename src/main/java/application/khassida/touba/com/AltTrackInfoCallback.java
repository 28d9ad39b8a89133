package application.khassida.touba.com;

// Extract relevant info from and display the track info collected by
// a track info task
final class AltTrackInfoCallback implements TrackInfoListener {

	final Audio54387 player;
	final AudioItem item;
	
	AltTrackInfoCallback(Audio54387 stations, AudioItem track) {
		player = stations;
		item = track;
	}
	
	/**
	 * Called when the track info lookup finishes. Fields are written before formatTrackInfo and
	 * showDialog(2) read them. A null info blanks artist, album and year, so values from an
	 * earlier track never remain.
	 */
	@Override
	public final void onInfoLoaded(TrackInfo info) {
		// Dismiss the loading dialog
		player.removeDialog(3);
		// In case the task was cancelled, remove refs.
		player.cleanupInfoReferences();
		
		// Set track info fields
		player.trackInfoTitle = item.getTitle();
		
		if(info != null) {
			// Track info was successfully obtained, set content fields
			player.trackInfoArtist = info.getArtist();
			player.trackInfoAlbum = info.getAlbum();
			player.trackInfoYear = info.getYear();
		} else {
			// No info found
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}
		
		// Non-shoutcast content
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();
		
		// Format for HTML display
		player.formatTrackInfo();
		
		// Update visibility
		player.showingTrackInfo = true;
		
		// Clean up old references before creating a new dialog
		player.cleanupDialogReferences();
		
		// Show dialog
		player.showDialog(2); 
	}
}
