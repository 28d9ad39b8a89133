/*
 * Fills the track-info fields for one item from a TrackInfo result and shows dialog 2 after
 * removing dialog 3.
 */
package application.khassida.touba.com;

final class TrackInfoCallback6 
  implements TrackInfoListener
{
  final Audio51387 activity;
  final AudioItem item;
  
  TrackInfoCallback6(Audio51387 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfoReceived(TrackInfo info)
  {
    activity.removeDialog(3);
    Audio51387.access$4400(activity);
    activity.trackInfoTitle = item.getTitle();
    // A null result still opens the dialog, with artist, album and year left blank.
    if (info != null)
    {
      activity.trackInfoArtist = info.getArtist();
      activity.trackInfoAlbum = info.getAlbum();
      activity.trackInfoYear = info.getYear();
    }
    else
    {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    // The stream block is always blank on this path; only the metadata callbacks fill it.
    activity.trackInfoShoutcast = "";
    
    activity.trackInfoDescription = item.getDescription();
    
    Audio51387.access$4800(activity);
    activity.showingTrackInfo = true;
    Audio51387.access$5100(activity);
    activity.showDialog(2);
  }
}
