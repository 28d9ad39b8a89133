package application.khassida.touba.com;

// Callbacks for metadata query, called when metadata request completes
final class StreamMetadataCallback5 implements MetadataListener {

	final Audio54387 player;
	final AudioItem item;
	
	StreamMetadataCallback5(Audio54387 stations, AudioItem track) {
		player = stations;
		item = track;
	}
	
	/**
	 * Called when the stream metadata query finishes. Null or the empty metadata keeps only the
	 * item title and no Shoutcast block. Artist, album and year are always blanked for streams.
	 */
	@Override
	public final void onStreamInfoLoaded(StreamMetadata metadata) {
		// Dismiss the loading metadata dialog
		player.removeDialog(3);
		// In case the task was cancelled, remove refs.
		player.cleanupInfoReferences();
		
		// Set track, metadata, description fields
		if(metadata != null && metadata != StreamMetadata.empty()) {
			// The platform line separator is used for every break in the title and Shoutcast text.
			String lineSep = System.getProperty("line.separator");
			
			if(metadata.getSongTitle().length() > 0) {
				// A non-empty song title goes under the station title after one blank line, e.g.
				// "Station" + sep + sep + "Song".
				player.trackInfoTitle = item.getTitle() + lineSep + lineSep + metadata.getSongTitle();
			} else {
				player.trackInfoTitle = item.getTitle();
			}
			
			// Shoutcast metadata is available, display in track info dialog
			// First declare variables for the substrings used
			String onlineInfo = metadata.getStatus() != 0 ? player.getString(R.string.metadata_status_online) : player.getString(R.string.metadata_status_offline);
			// Any non-zero status above reads as online. The five parts are joined in this order,
			// one per line, with no trailing separator.
			String legend1 = player.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getTotalListeners());
			String legend2 = player.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners());
			String legend3 = player.getString(R.string.metadata_max_listeners, metadata.getMaxListeners());
			String bitrate = player.getString(R.string.metadata_bitrate, metadata.getBitrate());
			// Now build the full text to display
			player.trackInfoShoutcast = new StringBuilder().append(onlineInfo).append(lineSep)
													 .append(legend1).append(lineSep)
													 .append(legend2).append(lineSep)
													 .append(legend3).append(lineSep)
													 .append(bitrate).toString();
		} else {
			// Set content fields
			player.trackInfoTitle = item.getTitle();
			player.trackInfoShoutcast = "";
		}
		
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		
		// Get description from this item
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
