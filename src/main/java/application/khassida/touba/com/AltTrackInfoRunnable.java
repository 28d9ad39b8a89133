package application.khassida.touba.com;

// Display track info that was available immediately
final class AltTrackInfoRunnable implements Runnable {

	final Audio54387 player;
	final AudioItem item;
	
	AltTrackInfoRunnable(Audio54387 stations, AudioItem track) {
		player = stations;
		item = track;
	}
	
	/**
	 * Used when no lookup is needed. Artist, album, year and the Shoutcast text are blanked so
	 * formatTrackInfo never picks up values left from a previous track.
	 */
	public final void run() {
		// Dismiss the loading dialog, if it's showing
		player.removeDialog(3);
		// In case the task was cancelled, remove refs.
		player.cleanupInfoReferences();
		
		// Clean up old references before creating a new dialog
		player.cleanupDialogReferences();
		
		// Set track info fields
		player.trackInfoTitle = item.getTitle();
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		
		// Non-shoutcast content
		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();
		
		// Format for HTML display
		player.formatTrackInfo();
		
		// Update visibility
		player.showingTrackInfo = true;
		
		// Show dialog
		player.showDialog(2);
	}
}
