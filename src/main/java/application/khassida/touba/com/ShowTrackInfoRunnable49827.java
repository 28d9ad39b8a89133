/*
 * Opens Audio49827's track-info dialog for one item using only its own title and description. It
 * blanks the artist, album, year and stream fields, so no fetched metadata is shown.
 */
package application.khassida.touba.com;

final class ShowTrackInfoRunnable49827 implements Runnable {
    final Audio49827 audio;
    final AudioItem item;

    ShowTrackInfoRunnable49827(Audio49827 audio49827, AudioItem audioItem) {
        this.audio = audio49827;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Dialog 3 is removed and the status reset before the fields are filled and dialog 2 is
        // shown.
        this.audio.removeDialog(3);
        Audio49827.clearTrackInfoStatus(this.audio);
        Audio49827.refreshTrackInfoState(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio49827.prepareTrackInfoDialog(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
