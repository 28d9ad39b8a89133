/*
 * Counterpart of TrackInfoCallback54187 for Audio54187 with the same fields and steps, but no
 * TrackInfo is involved and artist, album and year are always empty.
 */
package application.khassida.touba.com;

// Display track info that was available immediately
final class TrackInfoRunnable54187 implements Runnable {

	final Audio54187 player;
	final AudioItem item;
	
	TrackInfoRunnable54187(Audio54187 stations, AudioItem track) {
		player = stations;
		item = track;
	}
	
	/**
	 * Used when no lookup is needed. Artist, album and year are blanked so formatTrackInfo never
	 * picks up values left from a previous track.
	 */
	public final void run() {
		// Dismiss the loading dialog, if it's showing
		player.removeDialog(3);
		// In case the task was cancelled, remove refs.
		player.cleanupInfoReferences();
		
		// Clean up old references before creating a new dialog
		player.cleanupDialogReferences();
		
		// Set track info fields
		player.trackTitle = item.getTitle();
		// Here cleanupDialogReferences runs before the fields are set, whereas
		// TrackInfoCallback54187 calls it after formatTrackInfo and showingTrackInfo.
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackYear = "";
		
		// Non-shoutcast content
		player.trackShoutcast = "";
		// Only the item's title and description carry content here.
		player.trackDescription = item.getDescription();
		
		// Format for HTML display
		player.formatTrackInfo();
		
		// Update visibility
		player.showingTrackInfo = true;
		
		// Show dialog
		player.showDialog(2);
	}
}
