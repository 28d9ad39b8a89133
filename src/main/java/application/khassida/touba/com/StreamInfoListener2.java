/*
 * Receives stream metadata for an item and shows it in the track-info dialog. It removes dialog 3,
 * clears earlier info, builds the title and a multi-line status block, blanks the tag fields,
 * fills the views, marks the dialog as showing, finishes the info task and opens dialog 2.
 */
package application.khassida.touba.com;

final class StreamInfoListener2 implements MetadataListener {
    final Audio54709 player;
    final AudioItem item;

    public final void onMetadata(StreamMetadata metadata) {
        player.removeDialog(3);
        Audio54709.clearTrackInfo(player);

        // A null result or StreamMetadata.empty() shows just the item's title with no status
        // block.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            player.infoTitle = item.getTitle();
            player.infoShoutcast = "";
        } else {
            String newline = System.getProperty("line.separator");
            // A non-empty stream title follows a blank line, giving item title, empty line, stream
            // title.
            if (0 < metadata.getTitle().length()) {
                player.infoTitle = item.getTitle() + newline + newline + metadata.getTitle();
            } else {
                player.infoTitle = item.getTitle();
            }
            String status;
            // Any non-zero online status counts as online.
            if (0 != metadata.getOnlineStatus()) {
                status = player.getString(R.string.metadata_status_online);
            } else {
                status = player.getString(R.string.metadata_status_offline);
            }

            // Each figure goes on its own line below the online or offline word: current and
            // unique listeners, then peak, max and bitrate.
            status += newline + player.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) +
                    newline + player.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) +
                    newline + player.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) +
                    newline + player.getString(R.string.metadata_bitrate, metadata.getBitrate());
            player.infoShoutcast = status;
        }

        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoYear = "";
        player.infoDescription = item.getDescription();

        Audio54709.fillTrackInfoViews(player);
        player.showingTrackInfo = true;
        Audio54709.finishTrackInfoTask(player);
        player.showDialog(2);
    }

    StreamInfoListener2(Audio54709 activity, AudioItem itemRef) {
        player = activity;
        item = itemRef;
    }
}
