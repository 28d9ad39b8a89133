/*
 * Fills the Audio54710 info fields for an item from its title and description only, blanking
 * artist, album, year and shoutcast, then shows dialog id 2 after removing dialog id 3.
 */
package application.khassida.touba.com;

final class ClearMetadataRunnable
implements Runnable {

    final Audio54710 audio;
    final AudioItem item;

    ClearMetadataRunnable (final Audio54710 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.resetTrackInfo();
        // updateInfoText runs before the fields are reassigned here, unlike
        // TrackInfoLoadedCallback2, which calls it after.
        this.audio.updateInfoText();
        this.audio.infoTitle = this.item.getTitle();
        this.audio.infoArtist = "";
        this.audio.infoAlbum  = "";
        this.audio.infoYear   = "";
        this.audio.infoShoutcast = "";
        this.audio.infoDescription = this.item.getDescription();
        this.audio.refreshInfoFields();
        // showingTrackInfo is raised before showDialog, and the dismiss and cancel listeners lower
        // it again.
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
