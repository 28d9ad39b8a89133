/*
 * Fills the activity's track info fields from a TrackInfo lookup and shows dialog 2. A null result
 * blanks artist, album and year. Title and description always come from the item, and the stream
 * text is always empty. All fields are set before prepareTrackInfoDialog, refreshTrackInfo and
 * showDialog(2) run.
 */
package application.khassida.touba.com;

final class TrackInfoCallback11 implements TrackInfoListener {

    final Audio53363 activity;
    final AudioItem  item;

    TrackInfoCallback11(Audio53363 activity, AudioItem item) {
        this.activity = activity;
        this.item     = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.hideRefreshProgress();
        activity.trackInfoTitle = item.getTitle();
        if (trackInfo == null) {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum  = "";
            activity.trackInfoYear   = "";
        } else {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum  = trackInfo.getAlbum();
            activity.trackInfoYear   = trackInfo.getYear();
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription    = item.getDescription();
        activity.prepareTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.refreshTrackInfo();
        activity.showDialog(2);
    }

}
