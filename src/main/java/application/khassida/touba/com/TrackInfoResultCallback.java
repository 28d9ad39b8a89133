/*
 * Swaps dialog 3 for dialog 2, taking title and description from the item and artist, album and
 * year from the lookup result.
 */
package application.khassida.touba.com;

/** Shows the tags found for one of Audio50263's tracks in its track info dialog. */
final class TrackInfoResultCallback implements TrackInfoListener {

    final Audio50263 audio;
    final AudioItem item;

    TrackInfoResultCallback(Audio50263 audioActivity, AudioItem audioItem) {
        this.audio = audioActivity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        audio.removeDialog(3);
        Audio50263.hideProgress(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null result blanks these three fields but the dialog is still shown; shoutcast is
        // blank either way.
        audio.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
        audio.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
        audio.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio50263.prepareInfoDialog(audio);
        audio.showingTrackInfo = true;
        // Here the reset follows prepareInfoDialog, the reverse of NotFoundRunnable's order.
        Audio50263.resetInfoState(audio);
        audio.showDialog(2);
    }
}
