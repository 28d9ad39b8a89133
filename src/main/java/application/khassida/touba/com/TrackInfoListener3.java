/*
 * Fills the Audio53318 track-info fields from a loaded TrackInfo for one item, then shows dialog 2
 * after removing dialog 3 and clearing the previous state. Title and description always come from
 * the item, artist, album and year come from the TrackInfo, and the stream details are blanked.
 */
package application.khassida.touba.com;

final class TrackInfoListener3
    implements TrackInfoListener
{

    TrackInfoListener3(Audio53318 audio53318, AudioItem audioitem)
    {
        audio = audio53318;
        item = audioitem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo)
    {
        audio.removeDialog(3);
        Audio53318.clearTrackInfoState(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null TrackInfo still opens the dialog, with artist, album and year left empty.
        if(trackinfo != null)
        {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getInfo();
        // The notify, the showing flag and the dialog update all happen before showDialog(2).
        Audio53318.notifyTrackInfoChanged(audio);
        audio.showingTrackInfo = true;
        Audio53318.updateTrackInfoDialog(audio);
        audio.showDialog(2);
    }

    final Audio53318 audio;
    final AudioItem item;
}
