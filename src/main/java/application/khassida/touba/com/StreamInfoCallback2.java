/*
 * Fills the Audio53254 activity's info fields from stream metadata for one item and then shows
 * dialog 2. Dialog 3 is removed and access$4400 runs first. Without metadata the title is the
 * item's title alone; otherwise a current song title is appended and infoStreamStatus gets five
 * lines built from string resources. Artist, album and genre are left empty in every case, and
 * infoDialogVisible is set and access$5100 runs before showDialog.
 */
package application.khassida.touba.com;

final class StreamInfoCallback2
implements MetadataListener {
    final Audio53254 activity;
    final AudioItem item;

    StreamInfoCallback2(Audio53254 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoReceived(StreamMetadata streamMetadata) {
        this.activity.removeDialog(3);
        Audio53254.access$4400(this.activity);
        // Both null and the StreamMetadata.empty() instance count as no metadata; the test is by
        // reference, so an equal but separate object takes the else branch.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            this.activity.infoTitle = this.item.getTitle();
            this.activity.infoStreamStatus = "";
        } else {
            String separator = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                // Two separators leave one blank line: item title, empty line, then song title.
                this.activity.infoTitle = this.item.getTitle() + separator + separator + streamMetadata.getSongTitle();
            } else {
                this.activity.infoTitle = this.item.getTitle();
            }
            Audio53254 audio = this.activity;
            StringBuilder stringBuilder = new StringBuilder();
            // Any non-zero status reads as online, zero as offline.
            stringBuilder.append((streamMetadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)) + separator);
            // Status, current and unique listeners, peak listeners, max listeners and bitrate each
            // get a line; only the bitrate line has no trailing separator.
            stringBuilder.append(this.activity.getString(R.string.metadata_current_listeners, new Object[]{streamMetadata.getListeners(), streamMetadata.getUniqueListeners()}) + separator);
            stringBuilder.append(this.activity.getString(R.string.metadata_peak_listeners, new Object[]{streamMetadata.getPeakListeners()}) + separator);
            stringBuilder.append(this.activity.getString(R.string.metadata_max_listeners, new Object[]{streamMetadata.getMaxListeners()}) + separator);
            stringBuilder.append(this.activity.getString(R.string.metadata_bitrate, new Object[]{streamMetadata.getBitrate()}));
            audio.infoStreamStatus = stringBuilder.toString();
        }
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoDescription = this.item.getDescription();
        Audio53254.access$4800(this.activity);
        this.activity.infoDialogVisible = true;
        Audio53254.access$5100(this.activity);
        this.activity.showDialog(2);
    }
}
