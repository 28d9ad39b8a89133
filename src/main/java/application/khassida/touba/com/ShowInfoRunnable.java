/*
 * Fills the activity's track-info fields from a single item and opens dialog 2, after removing
 * dialog 3 and hiding progress. Unlike the metadata and track-info callbacks, it resets the info
 * state before writing the fields rather than after preparing the dialog.
 */
package application.khassida.touba.com;

/**
 * Shows the info dialog with only the item's title and description, and every other field blank.
 */
final class ShowInfoRunnable implements Runnable {

    final Audio49900 audio;
    final AudioItem item;

    ShowInfoRunnable(Audio49900 audioActivity, AudioItem audioItem) {
        this.audio = audioActivity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio49900.hideProgress(audio);
        Audio49900.resetInfoState(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // prepareInfoDialog follows the field writes so it sees the new values, and
        // showingTrackInfo is set before showDialog(2).
        Audio49900.prepareInfoDialog(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
