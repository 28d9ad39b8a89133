/*
 * Shows dialog 2 for an item with no fetched metadata: removes dialog 3, runs access$4400 and
 * access$5100, takes title and description from the item and blanks artist, album, genre and
 * stream status. Here access$5100 runs before the fields are filled, not after infoDialogVisible
 * is set as in CacheMetadataCallback.
 */
package application.khassida.touba.com;

final class ResetTrackRunnable
implements Runnable {
    final Audio53253 activity;
    final AudioItem item;

    ResetTrackRunnable(Audio53253 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio53253.access$4400(this.activity);
        Audio53253.access$5100(this.activity);
        this.activity.infoTitle = this.item.getTitle();
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoStreamStatus = "";
        this.activity.infoDescription = this.item.getDescription();
        Audio53253.access$4800(this.activity);
        this.activity.infoDialogVisible = true;
        this.activity.showDialog(2);
    }
}
