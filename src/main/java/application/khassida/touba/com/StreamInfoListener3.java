/*
 * Builds track-info text on Audio55088 from the stream metadata fetched for one AudioItem, then
 * opens dialog 2. The title and stream-status text come from the metadata when there is some.
 * Artist, album and year are always blank, and trackInfoDescription is the item's description.
 * showingTrackInfo is set before the dialog is shown.
 */
package application.khassida.touba.com;

final class StreamInfoListener3
    implements MetadataListener
{

    StreamInfoListener3(Audio55088 audio55088, AudioItem audioitem)
    {
        activity = audio55088;
        item = audioitem;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata)
    {
        activity.removeDialog(3);
        Audio55088.access$4400(activity);
        // The identity test against StreamMetadata.empty() treats that shared value like null:
        // title only, with no status block.
        if(metadata == null || metadata == StreamMetadata.empty())
        {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else
        {
            String lineSeparator = System.getProperty("line.separator");
            // A non-empty song title is appended after one blank line. With a "\n" separator, item
            // "Radio" and song "Tune" give "Radio\n\nTune".
            if(metadata.getSongTitle().length() > 0)
                activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(metadata.getSongTitle()).toString();
            else
                activity.trackInfoTitle = item.getTitle();
            String status;
            // Status 0 reads as offline; every other value reads as online.
            if(metadata.getStatus() != 0)
                status = activity.getString(R.string.metadata_status_online);
            else
                status = activity.getString(R.string.metadata_status_offline);
            // The status is followed by four formatted lines (current and unique listeners, peak,
            // max, bitrate), separated by line.separator with none at the end.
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
        activity.trackInfoDescription = item.getDescription();
        Audio55088.access$4800(activity);
        activity.showingTrackInfo = true;
        Audio55088.access$5100(activity);
        activity.showDialog(2);
    }

    final Audio55088 activity;
    final AudioItem item;
}
