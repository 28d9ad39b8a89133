/*
 * Closes dialog 3 and calls cleanupInfoReferences, then builds trackTitle and trackShoutcast and
 * blanks artist, album and year. It then takes the description from the item and runs
 * formatTrackInfo. Last, it sets showingTrackInfo, calls cleanupDialogReferences and opens dialog
 * 2.
 */
package application.khassida.touba.com;

/**
 * Shows what a stream server reports about a live stream of Audio54187: the station title with
 * the song title under it, and a status block. Null or the empty metadata keeps only the title.
 */
final class StreamInfoCallback54187 implements MetadataListener {

	final Audio54187 player;
	final AudioItem item;

	StreamInfoCallback54187(Audio54187 stations, AudioItem track) {
		player = stations;
		item = track;
	}

	@Override
	public final void onStreamInfoLoaded(StreamMetadata metadata) {
		player.removeDialog(3);
		player.cleanupInfoReferences();
		// The test is by identity, so only the shared empty() instance counts as no data.
		if(metadata != null && metadata != StreamMetadata.empty()) {
			String lineSep = System.getProperty("line.separator");
			if(metadata.getSongTitle().length() > 0) {
				// Two separators leave a blank line between the item title and the song, for
				// example "Station", an empty line, then "Song".
				player.trackTitle = item.getTitle() + lineSep + lineSep + metadata.getSongTitle();
			} else {
				player.trackTitle = item.getTitle();
			}
			// A non-zero status reads as online. The current-listeners string takes two numbers,
			// the current count and getTotalListeners, and each line is joined with the platform
			// line separator.
			player.trackShoutcast = (metadata.getStatus() != 0 ? player.getString(R.string.metadata_status_online) : player.getString(R.string.metadata_status_offline)) + lineSep
					+ player.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getTotalListeners()) + lineSep
					+ player.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + lineSep
					+ player.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + lineSep
					+ player.getString(R.string.metadata_bitrate, metadata.getBitrate());
		} else {
			player.trackTitle = item.getTitle();
			player.trackShoutcast = "";
		}
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackYear = "";
		player.trackDescription = item.getDescription();
		player.formatTrackInfo();
		player.showingTrackInfo = true;
		player.cleanupDialogReferences();
		player.showDialog(2);
	}
}
