/*
 * Opens dialog 2 for one Audio53365 item after removing dialog 3 and resetting the info state. No
 * track or stream lookup result is involved, so only the item's own text is used.
 */
package application.khassida.touba.com;

/**
 * Opens the info dialog with only title and description, leaving artist, album, year and stream info
 * blank.
 */
final class ShowInfoDialogRunnableAlt implements Runnable {
    final Audio53365 audioActivity;
    final AudioItem audioItem;

    ShowInfoDialogRunnableAlt(Audio53365 act, AudioItem item) {
        super();
        this.audioActivity = act;
        this.audioItem = item;
    }

    @Override
    public final void run() {
        this.audioActivity.removeDialog(3);
        Audio53365.clearInfoState(this.audioActivity);
        // The display refresh happens between clearing and assignment, so it uses the cleared
        // values.
        Audio53365.updateInfoDisplay(this.audioActivity);
        this.audioActivity.infoTitle = this.audioItem.getTitle();
        this.audioActivity.infoArtist = "";
        this.audioActivity.infoAlbum = "";
        this.audioActivity.infoYear = "";
        this.audioActivity.infoShoutcast = "";
        this.audioActivity.infoDescription = this.audioItem.getDescription();
        Audio53365.prepareInfoDialog(this.audioActivity);
        // The flag is raised just before the dialog is shown, and the dialog listeners lower it
        // again.
        this.audioActivity.showingTrackInfo = true;
        this.audioActivity.showDialog(2);
    }
}
