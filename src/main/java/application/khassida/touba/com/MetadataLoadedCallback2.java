/*
 * Receives looked-up track info for one item and turns it into the activity's info dialog. It
 * removes dialog 3 and clears the old info state, then fills title and description from the item
 * and artist, album and year from the result. Finally it prepares, flags, refreshes and shows
 * dialog 2.
 */
package application.khassida.touba.com;

final class MetadataLoadedCallback2 implements TrackInfoListener {
    final AudioItem audioItem;
    final Audio53364 audioActivity;

    MetadataLoadedCallback2(Audio53364 audio, AudioItem item) {
        super();
        this.audioActivity = audio;
        this.audioItem = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        this.audioActivity.removeDialog(3);
        // Clearing comes before the assignments so that the fields set below are not wiped.
        Audio53364.clearInfoState(this.audioActivity);
        this.audioActivity.infoTitle = this.audioItem.getTitle();
        // A null result still opens the dialog, with artist, album and year left as empty strings.
        if (result != null) {
            this.audioActivity.infoArtist = result.getArtist();
            this.audioActivity.infoAlbum = result.getAlbum();
            this.audioActivity.infoYear = result.getYear();
        } else {
            this.audioActivity.infoArtist = "";
            this.audioActivity.infoAlbum = "";
            this.audioActivity.infoYear = "";
        }
        this.audioActivity.infoShoutcast = "";
        this.audioActivity.infoDescription = this.audioItem.getDescription();
        Audio53364.prepareInfoDialog(this.audioActivity);
        this.audioActivity.showingTrackInfo = true;
        Audio53364.updateInfoDisplay(this.audioActivity);
        this.audioActivity.showDialog(2);
    }
}
