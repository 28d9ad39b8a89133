/*
 * Receives stream metadata for an Audio50841 item and shows it in the track-info dialog. It closes
 * waiting dialog 3, fills title, SHOUTcast block and description from the item and the metadata,
 * blanks artist, album and year, then marks the info as showing and opens dialog 2. A null or
 * empty result falls back to the item's title alone, with an empty SHOUTcast block.
 */
package application.khassida.touba.com;

final class ShowMetadataCallback implements MetadataListener {

    private final Audio50841 owner;
    private final AudioItem item;

    ShowMetadataCallback(Audio50841 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata result) {
        // clear the waiting window
        owner.removeDialog(3);

        owner.clearTrackInfo();

        // The empty marker is compared with !=, so only the instance returned by
        // StreamMetadata.empty() counts as no data.
        final boolean ok = result != null &&
                result != StreamMetadata.empty();

        if (!ok) {
            // No stream metadata: show static item info instead.
            owner.trackInfoTitle = item.getTitle();
            owner.trackInfoShoutcast = "";
        } else {
            // the stream description is appended to the title field
            final String newline = System.getProperty("line.separator");

            if (result.getDescription().length() > 0) {
                // E.g. title Radio with description Live gives Radio, a blank line, then Live.
                owner.trackInfoTitle = item.getTitle() + newline + newline + result.getDescription();
            } else {
                owner.trackInfoTitle = item.getTitle();
            }

            // pack up all the SHOUTcast details into a tidy block
            StringBuilder sb = new StringBuilder();
            // Builds five lines: online or offline status, current and unique listeners, peak
            // listeners, max listeners and bitrate, joined by the platform line separator with no
            // trailing newline.
            sb.append(result.getOnlineState() != 0 ? owner.getString(R.string.metadata_status_online)
                    : owner.getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(owner.getString(R.string.metadata_current_listeners,
                            result.getCurrentListeners(), result.getUniqueListeners()))
                    .append(newline)
                    .append(owner.getString(R.string.metadata_peak_listeners,
                            result.getPeakListeners()))
                    .append(newline)
                    .append(owner.getString(R.string.metadata_max_listeners,
                            result.getMaxListeners()))
                    .append(newline)
                    .append(owner.getString(R.string.metadata_bitrate,
                            result.getBitrate()));
            owner.trackInfoShoutcast = sb.toString();
        }

        // shoutcast doesn't carry this stuff, so blank it out
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";

        owner.trackInfoDescription = item.getDescription();

        owner.showTrackInfoFields();

        owner.showingTrackInfo = true;
        // Flags are reset only after the fields and showingTrackInfo are set, just before dialog 2
        // opens.
        owner.resetTrackInfoFlags();

        owner.showDialog(2);
    }
}
