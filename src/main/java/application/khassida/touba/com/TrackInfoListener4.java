/*
 * Receives tag data for an item and shows it in the track-info dialog: it removes dialog 3, clears
 * old info, takes artist, album and year from the result, blanks the stream status, fills the
 * views, marks the dialog as showing, finishes the info task and opens dialog 2.
 */
package application.khassida.touba.com;

final class TrackInfoListener4 implements TrackInfoListener {
    final Audio54709 player;
    final AudioItem item;

    public final void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);
        Audio54709.clearTrackInfo(player);

        player.infoTitle = item.getTitle();

        // A null result leaves only the title and description filled.
        if (trackInfo != null) {
            player.infoArtist = trackInfo.getArtist();
            player.infoAlbum = trackInfo.getAlbum();
            player.infoYear = trackInfo.getYear();
        } else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoYear = "";
        }

        // The stream status stays blank because this path carries only tag data.
        player.infoShoutcast = "";
        player.infoDescription = item.getDescription();

        Audio54709.fillTrackInfoViews(player);
        player.showingTrackInfo = true;
        Audio54709.finishTrackInfoTask(player);
        player.showDialog(2);
    }

    TrackInfoListener4(Audio54709 activity, AudioItem itemRef) {
        player = activity;
        item = itemRef;
    }
}
