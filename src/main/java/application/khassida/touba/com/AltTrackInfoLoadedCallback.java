/*
 * Takes stream metadata for one item, removes dialog 3, and fills the Audio50709 trackInfo fields
 * from the item and the metadata. It then runs refreshTrackInfo, sets showingTrackInfo, runs
 * resetTrackInfoDialog and shows dialog 2. Album, artist and year are always emptied, and the
 * description always comes from the item's d().
 */
package application.khassida.touba.com;

// Refreshes the track information dialog with loaded track info
final class AltTrackInfoLoadedCallback implements MetadataListener {
    final Audio50709 audio;
    final AudioItem item;
    
    AltTrackInfoLoadedCallback(Audio50709 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    public final void a(StreamMetadata metadata) {
        audio.removeDialog(3);
        Audio50709.clearTrackInfoLoading(audio);
        
        // Compared by reference, so only the exact object StreamMetadata.a() returns counts as no
        // data; in that case only the title is set and the shoutcast text is empty.
        if (metadata != null && metadata != StreamMetadata.a()) {
            String eol = System.getProperty("line.separator");

            // A non-empty h() goes after a blank line, e.g. the item's c() text, two line
            // separators, then the h() text.
            if (metadata.h().length() > 0)
                audio.trackInfoTitle = item.c() 
                        + eol + eol
                        + metadata.h();
            else
                audio.trackInfoTitle = item.c();
            
            // A nonzero c() picks the online string. Four more lines follow, each after a line
            // separator, formatted from b() with f(), then d(), e() and g().
            audio.trackInfoShoutcast = (metadata.c() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)) 
                    + eol
                    + audio.getString(R.string.metadata_current_listeners, metadata.b(), metadata.f())
                    + eol
                    + audio.getString(R.string.metadata_peak_listeners, metadata.d())
                    + eol
                    + audio.getString(R.string.metadata_max_listeners, metadata.e())
                    + eol
                    + audio.getString(R.string.metadata_bitrate, metadata.g());
        }
        else {
            audio.trackInfoTitle = item.c();
            audio.trackInfoShoutcast = "";
        }
        
        audio.trackInfoAlbum = "";
        audio.trackInfoArtist = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.d();
        Audio50709.refreshTrackInfo(audio);
        audio.showingTrackInfo = true;
        Audio50709.resetTrackInfoDialog(audio);
        audio.showDialog(2);
    }
}
