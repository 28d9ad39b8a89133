/*
 * Turns stream metadata for one AudioItem into the Audio51387 track-info fields and shows dialog
 * 2. It first removes dialog 3, then fills the title, status lines and description and clears
 * artist, album and year. Only then does it set showingTrackInfo and open the dialog, so the
 * dialog reads fields that are already set.
 */
package application.khassida.touba.com;

final class MetadataCallback4 implements MetadataListener
{
  final Audio51387 activity;
  final AudioItem item;
  
  MetadataCallback4(Audio51387 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onMetadataReceived(StreamMetadata metadata)
  {
    activity.removeDialog(3);
    Audio51387.access$4400(activity);
    // The empty() check uses !=, so only null or the very object empty() returns falls through to
    // the title-only branch.
    if (metadata != null && metadata != StreamMetadata.empty())
    {
      String ls = System.getProperty("line.separator");
      if (metadata.getDescription().length() > 0)
      {
        // Example: title "A" with description "B" gives "A", two line separators, then "B".
        activity.trackInfoTitle = item.getTitle() + ls + ls + metadata.getDescription();
      }
      else
      {
        activity.trackInfoTitle = item.getTitle();
      }
      int status = metadata.getStatus();
      String online;
      // Any nonzero status counts as online; only 0 shows the offline string.
      if (status != 0)
      {
        online = activity.getString(R.string.metadata_status_online);
      }
      else
      {
        online = activity.getString(R.string.metadata_status_offline);
      }
      int currentListeners = metadata.getCurrentListeners();
      int uniqueListeners = metadata.getUniqueListeners();
      int peakListeners = metadata.getPeakListeners();
      int listenerLimit = metadata.getListenerLimit();
      int bitrate = metadata.getBitrate();
      // Five lines: online state, current and unique listeners, peak listeners, listener limit and
      // bitrate, each formatted from a string resource.
      activity.trackInfoShoutcast = online + ls +
                                    activity.getString(R.string.metadata_current_listeners, currentListeners,uniqueListeners) + ls +
                                    activity.getString(R.string.metadata_peak_listeners, peakListeners) + ls +
                                    activity.getString(R.string.metadata_max_listeners, listenerLimit) + ls +
                                    activity.getString(R.string.metadata_bitrate, bitrate);
    }
    else
    {
      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoShoutcast = "";
    }
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoDescription = item.getDescription();
    Audio51387.access$4800(activity);
    activity.showingTrackInfo = true;
    Audio51387.access$5100(activity);
    activity.showDialog(2);
  }
}
