/*
 * Receives stream metadata for an item and fills the activity's track info fields, then shows the
 * info dialog. A null metadata object, or the exact StreamMetadata.empty() instance, yields the
 * title alone with empty stream text. Otherwise the song title is added under the item title, and
 * a five-line stream block is built: status, current and unique listeners, peak, maximum and
 * bitrate. The fields are set before prepareTrackInfoDialog and showDialog(2).
 */
package application.khassida.touba.com;

final class StreamMetadataCallback4 implements MetadataListener {

    final Audio53363      activity;
    final AudioItem     item;

    StreamMetadataCallback4(Audio53363 activity, AudioItem item) {
        this.activity = activity;
        this.item     = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        activity.removeDialog(3);
        activity.hideRefreshProgress();
        // Compared by identity, so only the shared empty instance is treated as no data.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            activity.trackInfoTitle     = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            final String lineSep      = System.getProperty("line.separator");
            final String songTitle    = metadata.getSongTitle();
            // getSongTitle() must not return null, or length() throws.
            final int    songTitleLen = songTitle.length();
            if (songTitleLen > 0) {
                // Example: item "Radio" with song "Song" on a "\n" separator gives
                // "Radio\n\nSong". An empty song title leaves just "Radio".
                activity.trackInfoTitle = item.getTitle() + lineSep + lineSep +
                    songTitle;
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            int    currentListeners = metadata.getCurrentListeners();
            // Any non-zero status counts as online.
            final String status     = metadata.getStatus() != 0 ?
                activity.getString(R.string.metadata_status_online) :
                activity.getString(R.string.metadata_status_offline);
            // Lines are joined with the separator and have no trailing one.
            activity.trackInfoShoutcast =
                new StringBuilder(status).
                append(lineSep).
                append(activity.getString(
                    R.string.metadata_current_listeners,
                    currentListeners, metadata.getUniqueListeners())).
                append(lineSep).
                append(activity.getString(
                    R.string.metadata_peak_listeners, metadata.getPeakListeners())).
                append(lineSep).
                append(activity.getString(
                    R.string.metadata_max_listeners, metadata.getMaxListeners())).
                append(lineSep).
                append(activity.getString(
                    R.string.metadata_bitrate, metadata.getBitrate())).
                toString();
        }
        // Fields without a source in the metadata are blanked so that an earlier item's values do
        // not remain.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum  = "";
        activity.trackInfoYear   = "";
        activity.trackInfoDescription = item.getDescription();
        activity.prepareTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.refreshTrackInfo();
        activity.showDialog(2);
    }

}
