/*
 * Fills the Audio54711 trackInfo fields for an item from its title and description only, blanking
 * artist, album, year and shoutcast, then shows dialog id 2 after removing dialog id 3.
 */
package application.khassida.touba.com;

final class ClearMetadataRunnableV2
implements Runnable {

    final Audio54711 audio;
    final AudioItem item;

    ClearMetadataRunnableV2 (final Audio54711 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.resetTrackInfo();
        // updateInfoText runs before the fields are reassigned here, unlike
        // TrackInfoLoadedCallbackV2, which calls it after.
        this.audio.updateInfoText();
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum  = "";
        this.audio.trackInfoYear   = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.refreshInfoFields();
        // showingTrackInfo is raised before showDialog; the V2 dismiss and cancel listeners lower
        // it again.
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
