/*
 * Receives track info for an Audio53365 item and opens dialog 2 with it, after removing dialog 3
 * and clearing the old info state. The title and description come from the item, and artist, album
 * and year come from the result, or are blank when it is null. The stream info is always blank.
 */
package application.khassida.touba.com;

final class MetadataLoadedCallbackAlt implements TrackInfoListener {
    final Audio53365 audioActivity;
    final AudioItem audioItem;

    MetadataLoadedCallbackAlt(Audio53365 act, AudioItem item) {
        super();
        this.audioActivity = act;
        this.audioItem = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.audioActivity.removeDialog(3);
        // Runs before the fields are filled, so the new values survive.
        Audio53365.clearInfoState(this.audioActivity);
        this.audioActivity.infoTitle = this.audioItem.getTitle();
        // When info is null, the dialog still opens, with the metadata fields set to empty
        // strings.
        if (info != null) {
            this.audioActivity.infoArtist = info.getArtist();
            this.audioActivity.infoAlbum = info.getAlbum();
            this.audioActivity.infoYear = info.getYear();
        } else {
            this.audioActivity.infoArtist = "";
            this.audioActivity.infoAlbum = "";
            this.audioActivity.infoYear = "";
        }
        this.audioActivity.infoShoutcast = "";
        this.audioActivity.infoDescription = this.audioItem.getDescription();
        Audio53365.prepareInfoDialog(this.audioActivity);
        this.audioActivity.showingTrackInfo = true;
        Audio53365.updateInfoDisplay(this.audioActivity);
        this.audioActivity.showDialog(2);
    }
}
