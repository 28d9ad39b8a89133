/*
 * A call to onTrackInfoLoaded or onTrackInfo on this listener ends in its onTrackInfo override,
 * which updates Audio52283 and shows the dialog.
 */
package application.khassida.touba.com;

/**
 * Fills Audio52283's track-info fields from a file or URL lookup, closes dialog 3 and opens
 * dialog 2. A null result keeps title and description and blanks artist, album and year.
 */
final class TrackInfoCallbackFallback
  implements TrackInfoListener
{
  final Audio52283 activity;
  final AudioItem item;

  TrackInfoCallbackFallback(Audio52283 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    activity.removeDialog(3);
    Audio52283.access$4400(activity);
    activity.trackInfoTitle = item.getTitle();
    // Each field tests info on its own, so a null info gives empty strings rather than failing.
    activity.trackInfoArtist = info != null ? info.getArtist() : "";
    activity.trackInfoAlbum = info != null ? info.getAlbum() : "";
    activity.trackInfoYear = info != null ? info.getYear() : "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    // access$4800 runs once all fields are set, and access$5100 runs after showingTrackInfo, just
    // before showDialog(2).
    Audio52283.access$4800(activity);
    activity.showingTrackInfo = true;
    Audio52283.access$5100(activity);
    activity.showDialog(2);
  }
}
