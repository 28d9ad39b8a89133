/*
 * Fills Audio53252's track-info fields once track details load and opens dialog 2 after dismissing
 * dialog 3. The title and description always come from the item itself.
 */
package application.khassida.touba.com;

final class TrackInfoListener2 implements TrackInfoListener {
    final Audio53252 audio;
    final AudioItem item;

    TrackInfoListener2(Audio53252 audio53252, AudioItem audioItem) {
        audio = audio53252;
        item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo) {
        audio.removeDialog(3);
        Audio53252.access$4400(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year rather than leaving an earlier track's
        // values; stream text is always cleared.
        if (trackinfo != null) {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio53252.access$4800(audio);
        audio.showingTrackInfo = true;
        Audio53252.access$5100(audio);
        audio.showDialog(2);
    }
}
