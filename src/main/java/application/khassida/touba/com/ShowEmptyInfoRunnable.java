/*
 * Shows the Audio50841 track-info dialog when no tags are available for an item. It closes waiting
 * dialog 3, resets the track-info state, fills only title and description from the item, and then
 * opens dialog 2.
 */
package application.khassida.touba.com;

final class ShowEmptyInfoRunnable implements Runnable {

    private final Audio50841 owner;
    private final AudioItem item;

    ShowEmptyInfoRunnable(Audio50841 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        // toss the "fetching..." window first
        owner.removeDialog(3);

        owner.clearTrackInfo();
        owner.resetTrackInfoFlags();

        // no tags available: show only what the AudioItem itself carries
        owner.trackInfoTitle = item.getTitle();
        // Fields from an earlier lookup are overwritten with empty strings, so nothing from it
        // carries over.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();

        owner.showTrackInfoFields();

        owner.showingTrackInfo = true;

        owner.showDialog(2);
    }
}
