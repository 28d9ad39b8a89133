/*
 * Shows track info built from the AudioItem alone. It removes dialog 3, fills the title and
 * description, blanks artist, album, year and the stream block, then sets showingTrackInfo and
 * opens dialog 2.
 */
package application.khassida.touba.com;

final class ResetDisplayRunnable 
  implements Runnable
{
  final Audio51387 activity;
  final AudioItem item;
  
  ResetDisplayRunnable(Audio51387 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run() 
  {
    activity.removeDialog(3);
    Audio51387.access$4400(activity);
    Audio51387.access$5100(activity);
    
    activity.trackInfoTitle = item.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    
    activity.trackInfoShoutcast = "";
    
    activity.trackInfoDescription = item.getDescription();
  
    Audio51387.access$4800(activity);
    
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
