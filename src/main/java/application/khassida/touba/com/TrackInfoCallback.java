/*
 * Receives tag info for one item and shows it in the activity's info dialog. The title and
 * description come from the item, artist, album and year come from the TrackInfo, and the stream
 * text is always cleared.
 */
package application.khassida.touba.com;

final class TrackInfoCallback implements TrackInfoListener {

    final Audio49900 audio;
    final AudioItem item;

    TrackInfoCallback(Audio49900 audioActivity, AudioItem audioItem) {
        this.audio = audioActivity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed and progress hidden before any field changes.
        audio.removeDialog(3);
        Audio49900.hideProgress(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // The fields are all written before the dialog is prepared, and showDialog(2) runs after
        // the state reset.
        Audio49900.prepareInfoDialog(audio);
        audio.showingTrackInfo = true;
        Audio49900.resetInfoState(audio);
        audio.showDialog(2);
    }
}
