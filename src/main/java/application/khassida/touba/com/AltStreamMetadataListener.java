/*
 * Receives stream metadata for one AudioItem and fills the Audio53346 track-info fields before
 * showing dialog 2. It first removes dialog 3 and clears the track-info task. With real metadata,
 * the title gains the stream title after a blank line, and a multi-line status block is built from
 * online status, listener counts and bitrate. With null or the empty sentinel, only the item title
 * is used and the status block is empty. Artist, album and year are blanked on every path, and the
 * description comes from the item.
 */
package application.khassida.touba.com;

final class AltStreamMetadataListener
    implements MetadataListener
{

    AltStreamMetadataListener(Audio53346 audio53346, AudioItem audioitem)
    {
        audio = audio53346;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata streammetadata)
    {
        audio.removeDialog(3);
        Audio53346.clearTrackInfoTask(audio);
        // The identity comparison treats only the exact StreamMetadata.empty() instance as no
        // data.
        if(streammetadata != null && streammetadata != StreamMetadata.empty())
        {
            String s = System.getProperty("line.separator");
            if(streammetadata.getStreamTitle().length() > 0)
                audio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getStreamTitle()).toString();
            else
                audio.trackInfoTitle = item.getTitle();
            String status;
            // Any non-zero online status counts as online.
            if(streammetadata.getOnlineStatus() != 0)
                status = audio.getString(R.string.metadata_status_online);
            else
                status = audio.getString(R.string.metadata_status_offline);
            // Lines appear in this order: status, current and unique listeners, peak listeners,
            // max listeners, bitrate.
            audio.trackInfoShoutcast = (new StringBuilder()).append(status).append(s).append(audio.getString(R.string.metadata_current_listeners, new Object[] {
    Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
})).append(s).append(audio.getString(R.string.metadata_peak_listeners, new Object[] {
    Integer.valueOf(streammetadata.getPeakListeners())
})).append(s).append(audio.getString(R.string.metadata_max_listeners, new Object[] {
    Integer.valueOf(streammetadata.getMaxListeners())
})).append(s).append(audio.getString(R.string.metadata_bitrate, new Object[] {
    Integer.valueOf(streammetadata.getBitrate())
})).toString();
        } else
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getInfo();
        // All fields and flags are set first, so showDialog(2) is the final step.
        Audio53346.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        Audio53346.clearPendingTrackItem(audio);
        audio.showDialog(2);
    }

    final Audio53346 audio;
    final AudioItem item;
}
