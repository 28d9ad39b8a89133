/*
 * Turns stream metadata for one item into Audio50669's track info fields, then shows dialog 2 in
 * place of dialog 3. Artist, album and year are always blank, and the description always comes
 * from the item's subtitle.
 */
package application.khassida.touba.com;

final class LoadCallback implements MetadataListener {

	final Audio50669 audio;
	final AudioItem item;

	LoadCallback(Audio50669 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void onMetadataReceived(StreamMetadata metadata) {
		this.audio.removeDialog(3);
		this.audio.resetTrackInfo();
		// The empty instance is compared by reference, so only that exact object counts as empty.
		// Both it and null leave just the item title and no listener text.
		if (metadata == null || metadata == StreamMetadata.empty()) {
			this.audio.trackInfoTitle = item.getTitle();
			this.audio.trackInfoShoutcast = "";
		} else {
			String sep = System.getProperty("line.separator");
			// With item title "A" and stream title "B", the title becomes "A", two line breaks,
			// then "B". An empty stream title keeps only "A".
			if (metadata.getTitle().length() > 0) {
				this.audio.trackInfoTitle = item.getTitle() + sep + sep
						+ metadata.getTitle();
			} else {
				this.audio.trackInfoTitle = item.getTitle();
			}
			// Five lines: online when status is non-zero and offline otherwise, then current/total
			// listeners, peak, max and bitrate.
			this.audio.trackInfoShoutcast = (metadata.getStatus() != 0 ? audio
					.getString(R.string.metadata_status_online) : audio
					.getString(R.string.metadata_status_offline))
					+ sep
					+ audio.getString(
							R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getTotalListeners()))
					+ sep
					+ audio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))
					+ sep
					+ audio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))
					+ sep
					+ audio.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()));
		}
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear = "";
		this.audio.trackInfoDescription = item.getSubtitle();
		this.audio.prepareInfoDialog();
		this.audio.showingTrackInfo = true;
		this.audio.clearTrackInfoView();
		this.audio.showDialog(2);
	}
}
