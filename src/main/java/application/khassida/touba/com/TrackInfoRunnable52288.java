/*
 * Bound to one activity and item when created. It closes dialog 3 and the progress indicator,
 * resets the track-info state before writing any fields, fills the URL field from the item's
 * description, then refreshes and shows dialog 2.
 */
package application.khassida.touba.com;

/**
 * Shows the track-info dialog with only title and description; every other field blank.
 */
final class TrackInfoRunnable52288
    implements Runnable
{

    public final void run()
    {
        activity.removeDialog(3);
        activity.hideProgressIndicator();
        activity.resetTrackInfoState();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getDescription();
        activity.refreshTrackInfo();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    TrackInfoRunnable52288(Audio52288 audio52288, AudioItem audioitem)
    {
        activity = audio52288;
        item = audioitem;
    }

    final Audio52288 activity;
    final AudioItem item;
}
