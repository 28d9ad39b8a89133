/*
 * Turns a stream metadata result into the screen's track info and shows dialog 2. It removes
 * dialog 3 and resets loading state first, then fills the fields and updates the view. It marks
 * the info as shown and resets info state just before the dialog opens.
 */
package application.khassida.touba.com;

// ─── Stream metadata callback ────────────────────────────────────────────────
final class StreamMetadataCallback implements MetadataListener {
	private final Audio50705 audio;
	private final AudioItem item;
	StreamMetadataCallback(Audio50705 audio, AudioItem item) { this.audio = audio; this.item = item; }
	public final void onMetadataResult(StreamMetadata metadata) {
		// Dismiss loading dialog BEFORE updating text fields
		audio.removeDialog(3);
		Audio50705.resetLoadingState(audio);
		// Metadata is used only when it is non-null and not the same object as
		// StreamMetadata.empty(). Otherwise only title and description are filled and the
		// shoutcast text is blank.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String sep = System.getProperty("line.separator");
			if (metadata.getStreamTitle().length() > 0) {
				String trackTitle = item.getTitle();
				// For example, title "Radio" and stream title "Song" give "Radio", two line
				// separators, then "Song".
				audio.trackInfoTitle = trackTitle + sep + sep + metadata.getStreamTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}

			// Any non-zero status reads as online.
			String status = (metadata.getStatus() != 0)
					? audio.getString(R.string.metadata_status_online)
					: audio.getString(R.string.metadata_status_offline);

			// Five lines joined by the line separator: status, current with unique listeners,
			// peak, maximum, and bitrate.
			audio.trackInfoShoutcast = status + sep
					+ audio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + sep
					+ audio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + sep
					+ audio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + sep
					+ audio.getString(R.string.metadata_bitrate, metadata.getBitrate());
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
		Audio50705.updateTrackInfoView(audio);
		// Flag that we have valid info to show
		audio.showingTrackInfo = true;
		Audio50705.resetInfoState(audio);
		audio.showDialog(2);
	}
}
