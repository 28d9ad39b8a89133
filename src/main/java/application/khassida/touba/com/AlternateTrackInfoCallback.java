/*
 * Takes the result of a file's tag lookup and copies it, along with the item's own title and
 * description, into Audio55090's track info fields, then opens dialog 2.
 */
package application.khassida.touba.com;

/**
 * Fills Audio55090's track info from a file's tags, then shows the track info dialog.
 */
final class AlternateTrackInfoCallback implements TrackInfoListener {
    final Audio55090 activity;
    final AudioItem item;

    AlternateTrackInfoCallback(Audio55090 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed and the pending track is cleared before anything else.
        activity.removeDialog(3);
        activity.pendingTrack = null;
        activity.trackInfoTitle = item.getTitle();
        // A null info gives an empty artist, album and year, so the dialog still opens with the
        // item's title and description.
        activity.trackInfoArtist = info != null ? info.getArtist() : "";
        activity.trackInfoAlbum = info != null ? info.getAlbum() : "";
        activity.trackInfoYear = info != null ? info.getYear() : "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTask = null;
        // Every field is set before showDialog, so the dialog shows this track's values.
        activity.showDialog(2);
    }
}
