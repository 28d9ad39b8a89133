/*
 * Fills the Audio54710 info fields from fetched TrackInfo and shows dialog id 2 after removing
 * dialog id 3. Title and description always come from the item; artist, album and year come from
 * trackInfo, or are blank when it is null.
 */
package application.khassida.touba.com;

final class TrackInfoLoadedCallback2
implements TrackInfoListener {

    final Audio54710 audio;
    final AudioItem item;

    TrackInfoLoadedCallback2 (final Audio54710 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived (final TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        this.audio.resetTrackInfo();
        this.audio.infoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.audio.infoArtist = trackInfo.getArtist();
            this.audio.infoAlbum = trackInfo.getAlbum();
            this.audio.infoYear  = trackInfo.getYear();
        } else {
            this.audio.infoArtist = "";
            this.audio.infoAlbum  = "";
            this.audio.infoYear   = "";
        }
        // Shoutcast data never applies to this path, so the field is always blanked.
        this.audio.infoShoutcast = "";
        this.audio.infoDescription = this.item.getDescription();
        this.audio.refreshInfoFields();
        this.audio.showingTrackInfo = true;
        // updateInfoText runs after all fields are set here, whereas ClearMetadataRunnable calls
        // it before.
        this.audio.updateInfoText();
        this.audio.showDialog(2);
    }
}
