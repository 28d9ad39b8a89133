/*
 * Receives stream metadata for one AudioItem and turns it into track-info dialog text on
 * Audio55089. It dismisses dialog 3 and fills trackInfoTitle and trackInfoShoutcast, either from
 * the metadata or from the item alone. It blanks artist, album and year, sets trackInfoExtra to
 * the item description, then sets showingTrackInfo and shows dialog 2.
 */
package application.khassida.touba.com;

final class AltStreamInfoListener implements MetadataListener {

    AltStreamInfoListener(Audio55089 audio, AudioItem audioItem) {
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata) {
        String status;
        activity.removeDialog(3);
        Audio55089.access$4400(activity);
        // Null, or the shared empty metadata compared by identity, falls back to the item title
        // with no stream details.
        if(metadata == null || metadata == StreamMetadata.empty()) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            // A song title goes under the item title after a blank line. With a "\n" separator,
            // item "Radio" and song "Tune" give "Radio\n\nTune".
            if(metadata.getSongTitle().length() > 0)
                activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(metadata.getSongTitle()).toString();
            else
                activity.trackInfoTitle = item.getTitle();
            // Any non-zero status counts as online.
            if(metadata.getStatus() != 0)
                status = activity.getString(R.string.metadata_status_online);
            else
                status = activity.getString(R.string.metadata_status_offline);
            // The block has five lines (status, current and unique listeners, peak, max, bitrate),
            // joined by line.separator with no trailing separator.
            activity.trackInfoShoutcast = (new StringBuilder()).append(status).append(lineSeparator).append(activity.getString(R.string.metadata_current_listeners, new Object[] {
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
                })).append(lineSeparator).append(activity.getString(R.string.metadata_peak_listeners, new Object[] {
                    Integer.valueOf(metadata.getPeakListeners())
                })).append(lineSeparator).append(activity.getString(R.string.metadata_max_listeners, new Object[] {
                    Integer.valueOf(metadata.getMaxListeners())
                })).append(lineSeparator).append(activity.getString(R.string.metadata_bitrate, new Object[] {
                    Integer.valueOf(metadata.getBitrate())
                })).toString();
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoExtra = item.getDescription();
        Audio55089.access$4800(activity);
        activity.showingTrackInfo = true;
        Audio55089.access$5100(activity);
        activity.showDialog(2);
    }

    final Audio55089 activity;
    final AudioItem item;
}
