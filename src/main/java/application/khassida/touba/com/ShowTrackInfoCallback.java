/*
 * Receives tag info for an Audio50841 item and shows it in the track-info dialog. It closes
 * waiting dialog 3, takes title and description from the item and artist, album and year from the
 * tags, then marks the info as showing and opens dialog 2.
 */
package application.khassida.touba.com;

final class ShowTrackInfoCallback implements TrackInfoListener {

    private final Audio50841 owner;
    private final AudioItem item;

    ShowTrackInfoCallback(Audio50841 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo trackInfo) {
        // done waiting — clear the window
        owner.removeDialog(3);

        owner.clearTrackInfo();

        owner.trackInfoTitle = item.getTitle();
        // A null trackInfo leaves artist, album and year blank instead of failing.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.getArtist();
            owner.trackInfoAlbum = trackInfo.getAlbum();
            owner.trackInfoYear = trackInfo.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // Tag lookups carry no stream stats, so the SHOUTcast block is always emptied here.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();

        owner.showTrackInfoFields();

        owner.showingTrackInfo = true;
        owner.resetTrackInfoFlags();

        owner.showDialog(2);
    }
}
