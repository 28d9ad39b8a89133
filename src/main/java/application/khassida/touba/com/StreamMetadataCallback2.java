/*
 * Closes dialog 3, builds the title and status text locally, and hands all six values to
 * Audio50748.showTrackInfo in a single call. Artist, album and year are always empty on this path.
 */
package application.khassida.touba.com;

/**
 * Fills the track-info fields of Audio50748 from a stream server's status, or from the item alone
 * when there is none.
 */
final class StreamMetadataCallback2 implements MetadataListener {
    private final Audio50748 audio;
    private final AudioItem item;

    StreamMetadataCallback2(Audio50748 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata result) {
        audio.removeDialog(3);
        String title = item.getTitle();
        // These defaults cover the case with no metadata: the plain item title and an empty status
        // block.
        String shoutcast = "";
        // Null and the StreamMetadata.empty() instance both mean no metadata.
        if (result != null && result != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            // getDescription returns the song title; when it is empty, the item title stays as it
            // is, with no blank lines added.
            if (result.getDescription().length() > 0) {
                title = title + newline + newline + result.getDescription();
            }
            // A status of 0 means offline and any other value online; the listener line shows the
            // current count next to the unique count.
            shoutcast = (result.getOnlineState() != 0 ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline)) + newline
                    + audio.getString(R.string.metadata_current_listeners, result.getCurrentListeners(),
                            result.getUniqueListeners()) + newline
                    + audio.getString(R.string.metadata_peak_listeners, result.getPeakListeners()) + newline
                    + audio.getString(R.string.metadata_max_listeners, result.getMaxListeners()) + newline
                    + audio.getString(R.string.metadata_bitrate, result.getBitrate());
        }
        audio.showTrackInfo(title, "", "", "", shoutcast, item.getDescription());
    }
}
