/*
 * Shows track info for one item without any fetched metadata. It removes dialog 3, clears and
 * updates the track-info state, then takes the title and description from the item and blanks
 * every other field. Finally it notifies the change, marks the info as showing, and opens dialog
 * 2.
 */
package application.khassida.touba.com;

final class ShowMetadataRunnable
    implements Runnable
{

    ShowMetadataRunnable(Audio53318 audio53318, AudioItem audioitem)
    {
        audio = audio53318;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio53318.clearTrackInfoState(audio);
        Audio53318.updateTrackInfoDialog(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getInfo();
        Audio53318.notifyTrackInfoChanged(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio53318 audio;
    final AudioItem item;
}
