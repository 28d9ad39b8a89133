/*
 * Overrides MetadataListener's onMetadata. It removes dialog 3, clears pendingTrack and
 * pendingTask, writes the track-info fields on Audio55090 and opens dialog 2 with showingTrackInfo
 * set.
 */
package application.khassida.touba.com;

/**
 * Fills Audio55090's track info from a stream's metadata, then shows the track info dialog.
 */
final class MetadataLoadedCallback3 implements MetadataListener {
    final Audio55090 activity;
    final AudioItem item;

    MetadataLoadedCallback3(Audio55090 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        activity.removeDialog(3);
        // pendingTrack is cleared before the fields are written, on every path.
        activity.pendingTrack = null;
        // Null and the shared empty instance, compared by reference, take the else branch with
        // only the item title.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String s = System.getProperty("line.separator");
            // Item "Title" with song "Song" gives Title, a blank line, Song; an empty song title
            // leaves just Title.
            activity.trackInfoTitle = metadata.getSongTitle().length() > 0
                    ? item.getTitle() + s + s + metadata.getSongTitle() : item.getTitle();
            // The listeners line gets getCurrentListeners and getUniqueListeners, the ints boxed
            // by getString's varargs.
            activity.trackInfoShoutcast = activity.getString(metadata.getStatus() != 0
                    ? R.string.metadata_status_online : R.string.metadata_status_offline) + s
                    + activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
                            metadata.getUniqueListeners()) + s
                    + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + s
                    + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + s
                    + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Stream metadata has no tag fields, so artist, album and year are always blank here.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        // Zero opens the dialog text at its top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // pendingTask is cleared only now, just before dialog 2 opens.
        activity.pendingTask = null;
        activity.showDialog(2);
    }
}
