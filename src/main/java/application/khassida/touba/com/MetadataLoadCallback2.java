/*
 * Turns stream metadata for one item into the owner's track-info fields and shows dialog 2. It
 * first removes dialog 3 and hides the progress indicator, then fills the title and status text,
 * blanks artist, album and year, stores the item description and refreshes the view. Without
 * metadata, only the item title is filled in.
 */
package application.khassida.touba.com;

final class MetadataLoadCallback2
    implements MetadataListener
{

    public final void onMetadata(StreamMetadata streammetadata)
    {
        activity.removeDialog(3);
        activity.hideProgressIndicator();
        // The comparison is by identity, so only null or the very instance from
        // StreamMetadata.empty() takes this path.
        if(streammetadata == null || streammetadata == StreamMetadata.empty())
        {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else
        {
            String newline = System.getProperty("line.separator");
            // A blank line separates item title and song: item "Radio" with song "Song A" gives
            // "Radio", an empty line, then "Song A". An empty song title leaves only the item
            // title.
            if(streammetadata.getSongTitle().length() > 0)
                activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(newline).append(newline).append(streammetadata.getSongTitle()).toString();
            else
                activity.trackInfoTitle = item.getTitle();
            // Five lines joined by the line separator: online or offline status, current and total
            // listeners, peak, maximum, and bitrate, each from a formatted string resource.
            activity.trackInfoShoutcast = (new StringBuilder()).append(streammetadata.getOnlineStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)).append(newline).append(activity.getString(R.string.metadata_current_listeners, new Object[] {
    Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getTotalListeners())
})).append(newline).append(activity.getString(R.string.metadata_peak_listeners, new Object[] {
    Integer.valueOf(streammetadata.getPeakListeners())
})).append(newline).append(activity.getString(R.string.metadata_max_listeners, new Object[] {
    Integer.valueOf(streammetadata.getMaxListeners())
})).append(newline).append(activity.getString(R.string.metadata_bitrate, new Object[] {
    Integer.valueOf(streammetadata.getBitrate())
})).toString();
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        // Here the item description goes into trackInfoUrl.
        activity.trackInfoUrl = item.getDescription();
        activity.refreshTrackInfo();
        // showingTrackInfo is raised before resetTrackInfoState and showDialog(2) run.
        activity.showingTrackInfo = true;
        activity.resetTrackInfoState();
        activity.showDialog(2);
    }

    MetadataLoadCallback2(Audio52288 audio52288, AudioItem audioitem)
    {
        activity = audio52288;
        item = audioitem;
    }

    final Audio52288 activity;
    final AudioItem item;
}
