package application.khassida.touba.com;

// Displays the track information dialog
final class ShowTrackDialogRunnable implements Runnable {
    final Audio50707 audio;
    final AudioItem item;
    
    ShowTrackDialogRunnable(Audio50707 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    /**
     * Shows dialog 2 with only the title and description and every other field emptied.
     * resetTrackInfoDialog runs before the fields are set here; the callbacks run it after.
     */
    public final void run() {
        audio.removeDialog(3);
        Audio50707.clearTrackInfoLoading(audio);
        Audio50707.resetTrackInfoDialog(audio);
        audio.trackInfoTitle = item.c();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.d();
        Audio50707.refreshTrackInfo(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
