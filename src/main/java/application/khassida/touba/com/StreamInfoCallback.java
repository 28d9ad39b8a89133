/*
 * Takes track info for an item, removes dialog 3 and fills the Audio50707 fields. Artist, album
 * and year come from the info, title and description come from the item, and the shoutcast text is
 * emptied. It then runs refreshTrackInfo, sets showingTrackInfo, runs resetTrackInfoDialog and
 * shows dialog 2.
 */
package application.khassida.touba.com;

// Refreshes the track information dialog with loaded track info
final class StreamInfoCallback implements TrackInfoListener {
    final Audio50707 audio;
    final AudioItem item;
    
    StreamInfoCallback(Audio50707 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    public final void a(TrackInfo trackInfo) {
        audio.removeDialog(3);
        Audio50707.clearTrackInfoLoading(audio);
        audio.trackInfoTitle = item.c();
        
        // A null result still shows dialog 2, just with artist, album and year as empty strings.
        if (trackInfo != null) {
            audio.trackInfoArtist = trackInfo.c();
            audio.trackInfoAlbum = trackInfo.d();
            audio.trackInfoYear = trackInfo.e();
        }
        else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.d();
        Audio50707.refreshTrackInfo(audio);
        audio.showingTrackInfo = true;
        Audio50707.resetTrackInfoDialog(audio);
        audio.showDialog(2);
    }
}
