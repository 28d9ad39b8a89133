/*
 * Swaps dialog 3 for dialog 2 on the given Audio50263, with only the item's title and description
 * filled in and artist, album, year and shoutcast blanked.
 */
package application.khassida.touba.com;

/** Audio50263's track file could not be opened: the dialog shows what the item itself holds. */
final class NotFoundRunnable implements Runnable {

    final Audio50263 audio;
    final AudioItem item;

    NotFoundRunnable(Audio50263 audioActivity, AudioItem audioItem) {
        this.audio = audioActivity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // removeDialog also drops the saved instance, so the next showDialog(3) builds the dialog
        // afresh.
        audio.removeDialog(3);
        Audio50263.hideProgress(audio);
        Audio50263.resetInfoState(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio50263.prepareInfoDialog(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
