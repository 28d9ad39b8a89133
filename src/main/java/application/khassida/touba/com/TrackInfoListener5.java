/*
 * Fills the track-info fields on Audio55088 from a fetched TrackInfo for one AudioItem, then shows
 * dialog 2 after removing dialog 3.
 */
package application.khassida.touba.com;

final class TrackInfoListener5
    implements TrackInfoListener
{

    TrackInfoListener5(Audio55088 audio55088, AudioItem audioitem)
    {
        activity = audio55088;
        item = audioitem;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Audio55088.access$4400(activity);
        activity.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with artist, album and year blank. The title
        // always comes from the item, not from the TrackInfo.
        if(trackinfo == null)
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        } else
        {
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoYear = trackinfo.getYear();
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio55088.access$4800(activity);
        activity.showingTrackInfo = true;
        Audio55088.access$5100(activity);
        activity.showDialog(2);
    }

    final Audio55088 activity;
    final AudioItem item;
}
