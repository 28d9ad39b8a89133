/*
 * Closes dialog 3, then passes everything to Audio50748.showTrackInfo in a single call. That is
 * the item title, the tag artist, album and year, an empty status block and the item description.
 */
package application.khassida.touba.com;

/**
 * Fills the track-info fields of Audio50748 from the tags read from a bundled or remote file.
 */
final class TrackInfoCallback22 implements TrackInfoListener {
    private final Audio50748 audio;
    private final AudioItem item;

    TrackInfoCallback22(Audio50748 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        audio.removeDialog(3);
        // Without tags, artist, album and year stay empty.
        audio.showTrackInfo(item.getTitle(), info != null ? info.getArtist() : "",
                info != null ? info.getAlbum() : "", info != null ? info.getYear() : "", "",
                item.getDescription());
    }
}
