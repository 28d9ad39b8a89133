/*
 * Builds the track-info text for an Audio50263 activity from stream metadata for one item, then
 * shows dialog 2. Usable metadata adds the song title under the item title and fills
 * trackInfoShoutcast with status, listeners, peak, maximum and bitrate lines. Null or empty
 * metadata leaves only the item title and an empty trackInfoShoutcast. Artist, album and year are
 * always cleared, and the description is taken from the item.
 */
package application.khassida.touba.com;

final class MetadataCallbackAlt implements MetadataListener {

    final Audio50263 audio;
    final AudioItem item;

    MetadataCallbackAlt(Audio50263 audioActivity, AudioItem audioItem) {
        this.audio = audioActivity;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata streamInfo) {
        // Dialog 3 and the progress display go away first, on both the data and no-data paths.
        audio.removeDialog(3);
        Audio50263.hideProgress(audio);
        // The empty check is by reference to StreamMetadata.empty(), so only that exact instance
        // or null is treated as missing.
        if (streamInfo != null && streamInfo != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            String streamTitle;
            // For example, item title "A" and song "B" give "A", a blank line, then "B".
            if (streamInfo.getSongTitle().length() > 0) {
                streamTitle = item.getTitle() + lineSeparator + lineSeparator
                        + streamInfo.getSongTitle();
            } else {
                streamTitle = item.getTitle();
            }
            audio.trackInfoTitle = streamTitle;
            StringBuilder infoBuilder = new StringBuilder();
            String statusText;
            // Zero status maps to the offline string; any other value maps to online.
            if (streamInfo.getStatus() != 0) {
                statusText = audio.getString(R.string.metadata_status_online);
            } else {
                statusText = audio.getString(R.string.metadata_status_offline);
            }
            infoBuilder.append(statusText).append(lineSeparator);
            // One line carries both current and unique listener counts.
            String listenersInfo = audio.getString(
                    R.string.metadata_current_listeners,
                    Integer.valueOf(streamInfo.getCurrentListeners()),
                    Integer.valueOf(streamInfo.getUniqueListeners()));
            infoBuilder.append(listenersInfo).append(lineSeparator);
            String peakInfo = audio.getString(
                    R.string.metadata_peak_listeners,
                    Integer.valueOf(streamInfo.getPeakListeners()));
            infoBuilder.append(peakInfo).append(lineSeparator);
            String maxInfo = audio.getString(
                    R.string.metadata_max_listeners,
                    Integer.valueOf(streamInfo.getMaxListeners()));
            infoBuilder.append(maxInfo).append(lineSeparator);
            String bitrateInfo = audio.getString(
                    R.string.metadata_bitrate,
                    Integer.valueOf(streamInfo.getBitrate()));
            // The last line, bitrate, has no separator after it.
            infoBuilder.append(bitrateInfo);
            audio.trackInfoShoutcast = infoBuilder.toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        // Fields are all set before prepareInfoDialog, and showDialog(2) runs after the state
        // reset.
        Audio50263.prepareInfoDialog(audio);
        audio.showingTrackInfo = true;
        Audio50263.resetInfoState(audio);
        audio.showDialog(2);
    }
}
