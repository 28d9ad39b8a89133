/*
 * Fills the Audio54711 trackInfo fields from fetched TrackInfo and shows dialog id 2 after
 * removing dialog id 3. Title and description always come from the item; artist, album and year
 * come from trackInfo, or are blank when it is null.
 */
package application.khassida.touba.com;

final class TrackInfoLoadedCallbackV2
implements TrackInfoListener {

    final Audio54711 audio;
    final AudioItem item;

    TrackInfoLoadedCallbackV2 (final Audio54711 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived (final TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        this.audio.resetTrackInfo();
        this.audio.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear  = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum  = "";
            this.audio.trackInfoYear   = "";
        }
        // Shoutcast data never applies to this path, so the field is always blanked.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.refreshInfoFields();
        this.audio.showingTrackInfo = true;
        // updateInfoText runs after all fields are set here, whereas ClearMetadataRunnableV2 calls
        // it before.
        this.audio.updateInfoText();
        this.audio.showDialog(2);
    }
}
