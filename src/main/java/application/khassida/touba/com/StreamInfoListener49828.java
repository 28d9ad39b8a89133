/*
 * Receives stream metadata for one Audio49828 item and opens the track-info dialog. It builds the
 * title from the item plus any current song title. The stream status and listener figures go into
 * trackInfoShoutcast, and the item's description goes into trackInfoExtra.
 */
package application.khassida.touba.com;

final class StreamInfoListener49828 implements MetadataListener {
    final Audio49828 audio;
    final AudioItem item;

    StreamInfoListener49828(Audio49828 audio49828, AudioItem audioItem) {
        this.audio = audio49828;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata streamMetadata) {
        this.audio.removeDialog(3);
        Audio49828.clearTrackInfoStatus(this.audio);
        // Null or the shared empty metadata gives just the item title and an empty stream summary.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            this.audio.trackInfoTitle = this.item.getTitle();
            this.audio.trackInfoShoutcast = "";
        } else {
            String property = System.getProperty("line.separator");
            // An empty song title is left out. Otherwise the title becomes item title, blank line,
            // song title; for "Radio" and "Song" that is "Radio", two line separators, then
            // "Song".
            if (streamMetadata.getSongTitle().length() > 0) {
                this.audio.trackInfoTitle = this.item.getTitle() + property + property + streamMetadata.getSongTitle();
            } else {
                this.audio.trackInfoTitle = this.item.getTitle();
            }
            // Status 0 shows offline and any other value shows online. The status is followed by
            // one line each for current/unique listeners, peak listeners, max listeners and
            // bitrate, all joined with the platform line separator.
            this.audio.trackInfoShoutcast = (streamMetadata.getStatus() != 0 ? this.audio.getString(R.string.metadata_status_online) : this.audio.getString(R.string.metadata_status_offline)) + property + this.audio.getString(R.string.metadata_current_listeners, Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners())) + property + this.audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamMetadata.getPeakListeners())) + property + this.audio.getString(R.string.metadata_max_listeners, Integer.valueOf(streamMetadata.getMaxListeners())) + property + this.audio.getString(R.string.metadata_bitrate, Integer.valueOf(streamMetadata.getBitrate()));
        }
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoExtra = this.item.getDescription();
        // The fields must be set before the dialog is prepared and shown, since it reads them from
        // the screen.
        Audio49828.prepareTrackInfoDialog(this.audio);
        this.audio.showingTrackInfo = true;
        Audio49828.refreshTrackInfoState(this.audio);
        this.audio.showDialog(2);
    }
}
