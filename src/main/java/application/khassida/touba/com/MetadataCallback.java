/*
 * Turns stream metadata for an AudioItem into the track-info fields of Audio49827, then shows
 * dialog 2. It first removes dialog 3 and clears the pending request. It then fills the title and
 * status text from the metadata, or from the item alone when there is none. Artist, album and year
 * are cleared before the info is applied.
 */
package application.khassida.touba.com;

final class MetadataCallback implements MetadataListener {
    
    final Audio49827 audioActivity;
    final AudioItem item;
    
    MetadataCallback(final Audio49827 audio, final AudioItem item) {
        this.audioActivity = audio;
        this.item = item;
    }
    
    @Override
    public final void onMetadataLoaded(final StreamMetadata metadata) {
        this.audioActivity.removeDialog(3);
        this.audioActivity.clearMetadataRequest();
        // The comparison is by reference, so only the very object returned by
        // StreamMetadata.empty() takes the short branch.
        if ((metadata != null) && (metadata != StreamMetadata.empty())) {
            String nl = System.getProperty("line.separator");
            String os = "";
            if (metadata.getSongTitle().length() > 0) {
                // With item title A, song B and a newline separator, the result is A, a blank
                // line, then B.
                this.audioActivity.trackInfoTitle = this.item.getTitle() + nl + nl + metadata.getSongTitle();
            } else {
                this.audioActivity.trackInfoTitle = this.item.getTitle();
            }
            // The status text has one line each, in order: online or offline (any non-zero status
            // counts as online), current of total listeners, peak, maximum, then bitrate.
            if (metadata.getStatus() != 0) {
                os += this.audioActivity.getString(R.string.metadata_status_online);
            } else {
                os += this.audioActivity.getString(R.string.metadata_status_offline);
            }
            os += nl;
            os += this.audioActivity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getTotalListeners());
            os += nl;
            os += this.audioActivity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners());
            os += nl;
            os += this.audioActivity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners());
            os += nl;
            os += this.audioActivity.getString(R.string.metadata_bitrate, metadata.getBitrate());
            this.audioActivity.trackInfoShoutcast = os;
        } else {
            this.audioActivity.trackInfoTitle = this.item.getTitle();
            this.audioActivity.trackInfoShoutcast = "";
        }
        this.audioActivity.trackInfoArtist = "";
        this.audioActivity.trackInfoAlbum = "";
        this.audioActivity.trackInfoYear = "";
        this.audioActivity.trackInfoDescription = this.item.getDescription();
        this.audioActivity.applyTrackInfo();
        this.audioActivity.showingTrackInfo = true;
        this.audioActivity.refreshTrackInfoDialog();
        this.audioActivity.showDialog(2);
    }
}
