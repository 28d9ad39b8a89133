/*
 * Receives Audio50276's tag lookup at onTrackInfo. TrackInfoErrorRunnable10 also calls it, passing
 * null.
 */
package application.khassida.touba.com;

/** Shows the tags found for one of Audio50276's tracks in its track info dialog. */
final class TrackInfoLoadCallback2 implements TrackInfoListener {

    final Audio50276 audio;
    final AudioItem item;

    TrackInfoLoadCallback2(Audio50276 audioActivity, AudioItem audioItem) {
        this.audio = audioActivity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        // pendingTrackInfoItem is cleared first, and trackInfoTask only after all fields and
        // showingTrackInfo, just before showDialog(2).
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
        audio.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
        audio.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // The scroll position is reset to 0 for every result.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }
}
