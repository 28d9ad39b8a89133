package application.khassida.touba.com;

/**
 * Fills the track-info fields of Audio50917 from stream metadata, or from the item alone when
 * there is none, then shows dialog 2.
 */
final class ShowMetadataCallbackTwo implements MetadataListener {

    private final Audio50917 owner;
    private final AudioItem item;

    ShowMetadataCallbackTwo(Audio50917 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata) {
        // Clear the waiting dialog.
        owner.removeDialog(3);

        Audio50917.clearTrackInfoTask(owner);

        // Null and the StreamMetadata.empty() instance both mean no metadata. This is an identity
        // check, so only that exact instance counts as empty.
        boolean hasData = metadata != null &&
                metadata != StreamMetadata.empty();

        if (!hasData) {
            // No stream metadata: show static item info instead.
            owner.trackInfoTitle = item.getTitle();
            owner.trackInfoShoutcast = "";
        } else {
            // The stream description is appended to the title field.
            String newline = System.getProperty("line.separator");

            // With a description the title becomes: title, blank line, description. An empty
            // description leaves the plain title.
            if (metadata.getDescription().length() > 0) {
                owner.trackInfoTitle = item.getTitle() + newline + newline + metadata.getDescription();
            } else {
                owner.trackInfoTitle = item.getTitle();
            }

            // Build the SHOUTcast block with all the stream stats
            StringBuilder sb = new StringBuilder();
            // A nonzero online state counts as online. The block has five lines: status, current
            // and unique listeners, peak, max, and bitrate.
            sb.append(metadata.getOnlineState() != 0 ? owner.getString(R.string.metadata_status_online)
                    : owner.getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(owner.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(newline)
                    .append(owner.getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners()))
                    .append(newline)
                    .append(owner.getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners()))
                    .append(newline)
                    .append(owner.getString(R.string.metadata_bitrate,
                            metadata.getBitrate()));
            owner.trackInfoShoutcast = sb.toString();
        }

        // SHOUTcast doesn't carry this metadata — clear it so the tag fields
        // don't carry stale data from a previous lookup.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";

        // In both branches the description comes from the item, whether or not metadata arrived.
        owner.trackInfoDescription = item.getDescription();

        Audio50917.resetTrackInfoScroll(owner);

        owner.showingTrackInfo = true;
        Audio50917.clearPendingTrackInfoItem(owner);

        owner.showDialog(2);
    }
}
