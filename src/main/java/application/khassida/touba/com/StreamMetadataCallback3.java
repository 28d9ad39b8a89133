package application.khassida.touba.com;

/**
 * Receives track info for one item and fills the Audio53254 activity's info fields before showing
 * dialog 2. Dialog 3 is removed and access$4400 runs first. Title and description always come from
 * the item and the stream status is blanked. infoDialogVisible is set and access$5100 runs before
 * showDialog.
 */
final class StreamMetadataCallback3
implements TrackInfoListener {
    final Audio53254 activity;
    final AudioItem item;

    StreamMetadataCallback3(Audio53254 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoReceived(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audio53254.access$4400(this.activity);
        this.activity.infoTitle = this.item.getTitle();
        // A null trackInfo leaves artist, album and genre empty strings rather than null.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.getArtist();
            this.activity.infoAlbum = trackInfo.getAlbum();
            this.activity.infoGenre = trackInfo.getGenre();
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoStreamStatus = "";
        this.activity.infoDescription = this.item.getDescription();
        Audio53254.access$4800(this.activity);
        this.activity.infoDialogVisible = true;
        Audio53254.access$5100(this.activity);
        this.activity.showDialog(2);
    }
}
