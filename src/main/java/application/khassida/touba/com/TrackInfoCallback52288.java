/*
 * Receives the looked-up info for one AudioItem and fills the activity's track-info fields. Title
 * and URL come from the item, and artist, album and year come from the result. It then removes
 * dialog 3, hides the progress indicator, refreshes the view, resets the track-info state and
 * shows dialog 2.
 */
package application.khassida.touba.com;

final class TrackInfoCallback52288
    implements TrackInfoListener
{

    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        activity.hideProgressIndicator();
        activity.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year, so the dialog still opens with the title
        // and URL.
        if(trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoYear = trackinfo.getYear();
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getDescription();
        activity.refreshTrackInfo();
        activity.showingTrackInfo = true;
        activity.resetTrackInfoState();
        activity.showDialog(2);
    }

    TrackInfoCallback52288(Audio52288 audio52288, AudioItem audioitem)
    {
        activity = audio52288;
        item = audioitem;
    }

    final Audio52288 activity;
    final AudioItem item;
}
