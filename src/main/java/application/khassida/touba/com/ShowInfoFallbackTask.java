/*
 * Shows the track info dialog with only the item's title and description. Any other step, such as
 * a lookup, is not involved. Artist, album, year and stream fields are set to empty strings so
 * that values from an earlier item are not shown. The fields are filled before
 * prepareTrackInfoDialog and showDialog(2) run.
 */
package application.khassida.touba.com;

final class ShowInfoFallbackTask implements Runnable {

    final Audio53363 activity;
    final AudioItem  item;

    ShowInfoFallbackTask(Audio53363 activity, AudioItem item) {
        this.activity = activity;
        this.item     = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.hideRefreshProgress();
        // Here the refresh runs before the fields below are assigned.
        activity.refreshTrackInfo();
        activity.trackInfoTitle     = item.getTitle();
        activity.trackInfoArtist    = "";
        activity.trackInfoAlbum     = "";
        activity.trackInfoYear      = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription    = item.getDescription();
        activity.prepareTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

}
