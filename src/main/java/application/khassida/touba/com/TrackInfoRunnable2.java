/*
 * Shows dialog 2 with track info taken only from the item: its title and description, with artist,
 * album, year and Shoutcast text blank. Unlike the callbacks, it calls resetTrackInfoState before
 * filling the fields and raising showingTrackInfo.
 */
package application.khassida.touba.com;

final class TrackInfoRunnable2
    implements Runnable
{

    public final void run()
    {
        activity.removeDialog(3);
        activity.hideRefreshProgress();
        activity.resetTrackInfoState();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.refreshTrackInfo();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    TrackInfoRunnable2(Audio52287 audio52287, AudioItem audioitem)
    {
        activity = audio52287;
        item = audioitem;
    }

    final Audio52287 activity;
    final AudioItem item;
}
