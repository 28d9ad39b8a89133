/*
 * Shows dialog 2 with only the item's own title and description, after removing dialog 3. Artist,
 * album, year and stream text are blanked.
 */
package application.khassida.touba.com;

final class ResetDisplayRunnable2 implements Runnable {
    final Audio53252 audio;
    final AudioItem item;

    ResetDisplayRunnable2(Audio53252 audio53252, AudioItem audioItem) {
        audio = audio53252;
        item = audioItem;
    }

    public final void run() {
        audio.removeDialog(3);
        Audio53252.access$4400(audio);
        Audio53252.access$5100(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio53252.access$4800(audio);
        // Raised just before dialog 2 is requested; the cancel and click listeners lower it again.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
