/*
 * Takes a finished tag lookup for Audio54187 and copies the item's title and description and the
 * tag's artist, album and year into the player's track fields. It then formats them and opens
 * dialog 2. Dialog 3 is removed first, and the player's info and dialog references are cleared
 * around the update.
 */
package application.khassida.touba.com;

// Extract relevant info from and display the track info collected by
// a track info task
final class TrackInfoCallback54187 implements TrackInfoListener {

	final Audio54187 player;
	final AudioItem item;
	
	TrackInfoCallback54187(Audio54187 stations, AudioItem track) {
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
		player.trackTitle = item.getTitle();
		
		// Only artist, album and year come from the tags; the title above is always the item's
		// own.
		if(info != null) {
			// Track info was successfully obtained, set content fields
			player.trackArtist = info.getArtist();
			player.trackAlbum = info.getAlbum();
			player.trackYear = info.getYear();
		} else {
			// No info found
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackYear = "";
		}
		
		// Non-shoutcast content
		player.trackShoutcast = "";
		// The description always comes from the item, so it shows even when info is null.
		player.trackDescription = item.getDescription();
		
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
