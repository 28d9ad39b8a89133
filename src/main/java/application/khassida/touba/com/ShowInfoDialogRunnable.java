/*
 * Runs on request to show the info dialog for one item. It removes dialog 3, clears the info state
 * and refreshes the display, then fills the fields and prepares and opens dialog 2.
 */
package application.khassida.touba.com;

/**
 * Opens the info dialog with only title and description, leaving artist, album, year and stream info
 * blank.
 */
final class ShowInfoDialogRunnable implements Runnable {
    final AudioItem audioItem;
    final Audio53364 audioActivity;

    ShowInfoDialogRunnable(Audio53364 audio, AudioItem item) {
        super();
        this.audioActivity = audio;
        this.audioItem = item;
    }

    @Override
    public final void run() {
        this.audioActivity.removeDialog(3);
        Audio53364.clearInfoState(this.audioActivity);
        // This refresh runs before the new title and description are assigned, so it sees the
        // cleared state.
        Audio53364.updateInfoDisplay(this.audioActivity);
        this.audioActivity.infoTitle = this.audioItem.getTitle();
        this.audioActivity.infoArtist = "";
        this.audioActivity.infoAlbum = "";
        this.audioActivity.infoYear = "";
        this.audioActivity.infoShoutcast = "";
        this.audioActivity.infoDescription = this.audioItem.getDescription();
        Audio53364.prepareInfoDialog(this.audioActivity);
        // Set before showDialog, so the flag is already true when dialog 2 opens.
        this.audioActivity.showingTrackInfo = true;
        this.audioActivity.showDialog(2);
    }
}
