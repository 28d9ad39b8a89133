/*
 * Turns stream metadata for one item into the text of Audio53365's info dialog. Null or empty
 * metadata gives just the item title and a blank stream section. Otherwise the stream title is
 * appended to the item title, and a stream summary is built: status, then listeners, peak, maximum
 * and bitrate, each on its own line. Artist, album and year are always blank, and dialog 2 is
 * shown last.
 */
package application.khassida.touba.com;

final class StreamStatsCallback implements MetadataListener {
    final AudioItem audioItem;
    final Audio53365 audioActivity;

    StreamStatsCallback(Audio53365 audio, AudioItem item) {
        super();
        this.audioActivity = audio;
        this.audioItem = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        this.audioActivity.removeDialog(3);
        Audio53365.clearInfoState(this.audioActivity);
        // The empty() check is an identity comparison, so it only matches that exact instance.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            this.audioActivity.infoTitle = this.audioItem.getTitle();
            this.audioActivity.infoShoutcast = "";
        } else {
            String sep = System.getProperty("line.separator");
            // With item title "A" and stream title "B", the result is "A", two line separators,
            // then "B"; an empty stream title leaves just "A".
            if (metadata.getTitle().length() > 0) {
                this.audioActivity.infoTitle = this.audioItem.getTitle() + sep + sep + metadata.getTitle();
            } else {
                this.audioActivity.infoTitle = this.audioItem.getTitle();
            }
            // Any non-zero online status counts as online; each value is formatted through its own
            // string resource.
            this.audioActivity.infoShoutcast = (metadata.getOnlineStatus() != 0 ? this.audioActivity.getString(R.string.metadata_status_online) : this.audioActivity.getString(R.string.metadata_status_offline)) + sep + this.audioActivity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())}) + sep + this.audioActivity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())}) + sep + this.audioActivity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())}) + sep + this.audioActivity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())});
        }
        this.audioActivity.infoArtist = "";
        this.audioActivity.infoAlbum = "";
        this.audioActivity.infoYear = "";
        this.audioActivity.infoDescription = this.audioItem.getDescription();
        Audio53365.prepareInfoDialog(this.audioActivity);
        this.audioActivity.showingTrackInfo = true;
        Audio53365.updateInfoDisplay(this.audioActivity);
        this.audioActivity.showDialog(2);
    }
}
