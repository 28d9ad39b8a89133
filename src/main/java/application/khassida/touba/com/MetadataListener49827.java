/*
 * Receives fetched track info for one Audio49827 item and opens the track-info dialog with it. It
 * removes dialog 3 and clears the status, then copies the item's title and description plus the
 * fetched artist, album and year into the screen's fields. Finally it prepares the dialog and
 * shows dialog 2.
 */
package application.khassida.touba.com;

final class MetadataListener49827 implements TrackInfoListener {
    final Audio49827 audio;
    final AudioItem item;

    MetadataListener49827(Audio49827 audio49827, AudioItem audioItem) {
        this.audio = audio49827;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        Audio49827.clearTrackInfoStatus(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with the title and description only and blank
        // artist, album and year.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // The fields must be filled before prepareTrackInfoDialog and showDialog, since the dialog
        // reads them from the screen.
        Audio49827.prepareTrackInfoDialog(this.audio);
        this.audio.showingTrackInfo = true;
        Audio49827.refreshTrackInfoState(this.audio);
        this.audio.showDialog(2);
    }
}
