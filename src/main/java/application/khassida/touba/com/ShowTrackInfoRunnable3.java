/*
 * Shows the track-info dialog for an item from its own fields: it removes dialog 3, clears old
 * info, finishes any track-info task, blanks the tag and stream fields, pushes the values into the
 * views, marks the dialog as showing and opens dialog 2.
 */
package application.khassida.touba.com;

final class ShowTrackInfoRunnable3 implements Runnable {
    final Audio54709 player;
    final AudioItem item;

    /**
     * Shows track info with only the title and description, with no tag or stream data.
     */
    public final void run() {
        player.removeDialog(3);
        Audio54709.clearTrackInfo(player);
        Audio54709.finishTrackInfoTask(player);
        player.infoTitle = item.getTitle();
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoYear = "";
        player.infoShoutcast = "";
        player.infoDescription = item.getDescription();
        Audio54709.fillTrackInfoViews(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

    ShowTrackInfoRunnable3(Audio54709 activity, AudioItem itemRef) {
        player = activity;
        item = itemRef;
    }
}
