/*
 * Fills Audio53252's track-info fields from stream metadata once it loads, then opens dialog 2
 * after dismissing dialog 3. Without usable metadata, only the item title shows. Otherwise the
 * song title is appended and a five-line status block is built. Artist, album and year are always
 * blanked, and the item description is used.
 */
package application.khassida.touba.com;

final class StreamInfoListener implements MetadataListener {
    final Audio53252 audio;
    final AudioItem item;

    StreamInfoListener(Audio53252 audio53252, AudioItem audioItem) {
        audio = audio53252;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        audio.removeDialog(3);
        Audio53252.access$4400(audio);
        // The == test matches only the very object empty() returns, not an equal-looking copy.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else {
            String s = System.getProperty("line.separator");
            // Example: item title Radio and song Track give Radio, a blank line, then Track.
            if (metadata.getSongTitle().length() > 0) {
                audio.trackInfoTitle = new StringBuilder()
                        .append(item.getTitle()).append(s).append(s)
                        .append(metadata.getSongTitle()).toString();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // Lines are: status (online when getStatus is nonzero, offline on 0), current and
            // total listeners, peak, maximum and bitrate. They are joined by the platform line
            // separator, with none after the last.
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? audio
                            .getString(R.string.metadata_status_online)
                            : audio
                                    .getString(R.string.metadata_status_offline))
                    .append(s).append(
                            audio.getString(
                                    R.string.metadata_current_listeners,
                                    Integer.valueOf(metadata.getCurrentListeners()),
                                    Integer.valueOf(metadata.getTotalListeners()))).append(s)
                    .append(
                            audio.getString(
                                    R.string.metadata_peak_listeners,
                                    Integer.valueOf(metadata.getPeakListeners())))
                    .append(s).append(
                            audio.getString(
                                    R.string.metadata_max_listeners,
                                    Integer.valueOf(metadata.getMaxListeners())))
                    .append(s).append(
                            audio.getString(R.string.metadata_bitrate,
                                    Integer.valueOf(metadata.getBitrate()))).toString();
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        Audio53252.access$4800(audio);
        audio.showingTrackInfo = true;
        Audio53252.access$5100(audio);
        audio.showDialog(2);
    }
}
