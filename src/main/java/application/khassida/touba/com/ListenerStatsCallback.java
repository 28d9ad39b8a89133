/*
 * Receives stream listener statistics for an Audio54711 item and fills the track-info fields
 * before showing dialog id 2. With usable stats the title gets the current song appended and the
 * shoutcast field becomes a multi-line summary; with null or empty stats only the plain title is
 * used. Artist, album and year are always blanked, and description always comes from the item.
 */
package application.khassida.touba.com;

final class ListenerStatsCallback
implements MetadataListener {

    final Audio54711 audio;
    final AudioItem item;

    ListenerStatsCallback (final Audio54711 audio, final AudioItem item) {
        this.audio = audio;
        this.item  = item;
    }

    @Override
    public final void onStatsReceived (final StreamMetadata stats) {
        this.audio.removeDialog(3);
        this.audio.resetTrackInfo();
        // The empty check compares by reference, so it matches only the exact
        // StreamMetadata.empty() instance.
        if ( (stats != null) && (stats != StreamMetadata.empty()) ) {
            // The platform line separator joins every line of the title and summary.
            final String le = System.getProperty("line.separator");
            // Example: title "A" with song "B" gives "A", a blank line, then "B"; an empty song
            // title leaves just "A".
            if ( stats.getSongTitle().length() > 0 ) {
                this.audio.trackInfoTitle = this.item.getTitle() + le + le + stats.getSongTitle();
            } else {
                this.audio.trackInfoTitle = this.item.getTitle();
            }
            // Any nonzero status reads as online; lines follow in order: status, current and
            // unique listeners, peak, max, bitrate, with no trailing separator.
            this.audio.trackInfoShoutcast =
                  (  (  stats.getStatus() != 0 ?
                        this.audio.getString(R.string.metadata_status_online) :
                        this.audio.getString(R.string.metadata_status_offline)
                     )  + le  + this.audio.getString(R.string.metadata_current_listeners, stats.getCurrentListeners(), stats.getUniqueListeners())  + le  +
                     this.audio.getString(R.string.metadata_peak_listeners, stats.getPeakListeners())
                  )  + le  + this.audio.getString(R.string.metadata_max_listeners, stats.getMaxListeners())  +  le  +
                  this.audio.getString(R.string.metadata_bitrate, stats.getBitrate());
        } else {
            this.audio.trackInfoTitle = this.item.getTitle();
            this.audio.trackInfoShoutcast = "";
        }
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum  = "";
        this.audio.trackInfoYear   = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.refreshInfoFields();
        this.audio.showingTrackInfo = true;
        this.audio.updateInfoText();
        this.audio.showDialog(2);
    }
}
