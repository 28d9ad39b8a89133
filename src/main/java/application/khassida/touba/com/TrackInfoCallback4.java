/*
 * Closes dialog 3 and clears pendingItem, then sets Audio50709's track-info fields one by one from
 * the item and the tags. It resets trackInfoScrollY to 0, sets showingTrackInfo, clears loadTask
 * and opens dialog 2.
 */
package application.khassida.touba.com;

// Fills the track information dialog with the tags read from a bundled or remote file
final class TrackInfoCallback4 implements TrackInfoListener {
    final Audio50709 audio;
    final AudioItem item;

    TrackInfoCallback4(Audio50709 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /** A null TrackInfo still opens dialog 2, with empty artist, album and year. */
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        audio.removeDialog(3);
        audio.pendingItem = null;
        // The title and description always come from the item, even when tags were read.
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = trackInfo != null ? trackInfo.getArtist() : "";
        audio.trackInfoAlbum = trackInfo != null ? trackInfo.getAlbum() : "";
        audio.trackInfoYear = trackInfo != null ? trackInfo.getYear() : "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // loadTask is cleared before showDialog, so the screen no longer holds the finished task
        // when the dialog opens.
        audio.loadTask = null;
        audio.showDialog(2);
    }
}
