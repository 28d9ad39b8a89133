/*
 * Opens Audio50709's info dialog without any lookup, using only the item's title and description.
 */
package application.khassida.touba.com;

// Displays the track information dialog with what the item itself holds
final class TrackInfoFallbackTask implements Runnable {
    final Audio50709 audio;
    final AudioItem item;

    TrackInfoFallbackTask(Audio50709 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void run() {
        audio.removeDialog(3);
        // pendingItem and loadTask are both set to null before any field is written, so no lookup
        // stays referenced once this runs.
        audio.pendingItem = null;
        audio.loadTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // The scroll position starts again from 0 for each item shown.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
