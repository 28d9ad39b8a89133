/*
 * When stream metadata arrives, fills Audio53253's info fields and shows dialog 2, removing dialog
 * 3 first. With null or empty metadata, the title is just the item's and the status text is empty.
 * Otherwise the song title is added and a five-line status block is assembled. Artist, album and
 * genre are always cleared, and the description comes from the item.
 */
package application.khassida.touba.com;

final class StreamInfoListenerAlt implements MetadataListener {
    final Audio53253 audio;
    final AudioItem item;

    StreamInfoListenerAlt(Audio53253 audio53253, AudioItem audioItem) {
        audio = audio53253;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        audio.removeDialog(3);
        Audio53253.access$4400(audio);
        // Identity comparison: only null or the exact instance empty() returns is treated as
        // having no metadata.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            audio.infoTitle = item.getTitle();
            audio.infoStreamStatus = "";
        } else {
            String s = System.getProperty("line.separator");
            // For example, item title Radio with song Track becomes Radio, a blank line, then
            // Track; an empty song title leaves just Radio.
            if (metadata.getSongTitle().length() > 0) {
                audio.infoTitle = new StringBuilder()
                        .append(item.getTitle()).append(s).append(s)
                        .append(metadata.getSongTitle()).toString();
            } else {
                audio.infoTitle = item.getTitle();
            }
            // Five lines: online if getStatus is nonzero (offline for 0), current and total
            // listeners, peak, maximum and bitrate. They are separated by the system line
            // separator, with no trailing one.
            audio.infoStreamStatus = new StringBuilder()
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
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoGenre = "";
        audio.infoDescription = item.getDescription();
        Audio53253.access$4800(audio);
        audio.infoDialogVisible = true;
        Audio53253.access$5100(audio);
        audio.showDialog(2);
    }
}
