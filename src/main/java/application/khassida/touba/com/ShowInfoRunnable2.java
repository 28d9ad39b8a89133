/*
 * Shows the track-info dialog for one AudioItem using only the item's own title and description.
 * It dismisses dialog 3, blanks the artist, album, year and shoutcast fields, sets
 * showingTrackInfo and shows dialog 2.
 */
package application.khassida.touba.com;

final class ShowInfoRunnable2
    implements Runnable
{

    ShowInfoRunnable2(Audio55088 audio55088, AudioItem audioitem)
    {
        activity = audio55088;
        item = audioitem;
    }

    public final void run()
    {
        activity.removeDialog(3);
        Audio55088.access$4400(activity);
        Audio55088.access$5100(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio55088.access$4800(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio55088 activity;
    final AudioItem item;
}
