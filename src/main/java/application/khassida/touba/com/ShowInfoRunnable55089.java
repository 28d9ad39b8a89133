/*
 * Closes dialog 3 first and calls Audio55089's access$4400 and access$5100. It then sets the
 * track-info fields from this item alone and calls access$4800. Finally it sets showingTrackInfo
 * and opens dialog 2.
 */
package application.khassida.touba.com;

/**
 * Shows dialog 2 with only the item's own title and description, with no lookup.
 */
final class ShowInfoRunnable55089
    implements Runnable
{

    ShowInfoRunnable55089(Audio55089 audio55089, AudioItem audioitem)
    {
        activity = audio55089;
        item = audioitem;
    }

    public final void run()
    {
        activity.removeDialog(3);
        Audio55089.access$4400(activity);
        Audio55089.access$5100(activity);
        // The remaining fields are blanked so no earlier item's details leak into the dialog.
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        // The item's description goes into trackInfoExtra.
        activity.trackInfoExtra = item.getDescription();
        Audio55089.access$4800(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio55089 activity;
    final AudioItem item;
}
