/*
 * Fills Audio52283's track-info fields from the AudioItem alone, then shows dialog 2. It first
 * removes dialog 3 and calls three of the activity's access methods around the field updates.
 */
package application.khassida.touba.com;

/**
 * Shows Audio52283's track info with the item's own title and description when its file could
 * not be read.
 */
final class PostTrackInfoRunnable
  implements Runnable
{
  final Audio52283 activity;
  final AudioItem item;

  PostTrackInfoRunnable(Audio52283 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(3);
    Audio52283.access$4400(activity);
    Audio52283.access$5100(activity);
    // Only the title and description come from the item; artist, album, year and shoutcast are
    // blanked, so nothing left over from an earlier track appears.
    activity.trackInfoTitle = item.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    Audio52283.access$4800(activity);
    // The flag is set before showDialog(2) is called.
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
