/*
 * Receives stream metadata through MetadataListener rather than TrackInfoListener, writes
 * Audio50276's fields and opens dialog 2 after removing dialog 3.
 */
package application.khassida.touba.com;

/**
 * Shows what a stream server reports for one of Audio50276's live streams in its track info
 * dialog: the song playing, then the station's status, listeners and bitrate.
 */
final class UrlTrackInfoCallback implements MetadataListener {

    final Audio50276 audio;
    final AudioItem item;

    UrlTrackInfoCallback(Audio50276 audioActivity, AudioItem audioItem) {
        this.audio = audioActivity;
        this.item = audioItem;
    }

    @Override
    public final void onMetadata(StreamMetadata info) {
        audio.removeDialog(3);
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        // The stream text starts empty and is filled only when info is non-null and is not the
        // very object StreamMetadata.empty() returns.
        audio.trackInfoShoutcast = "";
        if (info != null && info != StreamMetadata.empty()) {
            String nl = System.getProperty("line.separator");
            // An empty song title adds nothing; otherwise two line breaks and the song follow the
            // title, so a station titled Radio playing Song shows Radio, a blank line, then Song.
            if (info.getSongTitle().length() > 0) {
                audio.trackInfoTitle += nl + nl + info.getSongTitle();
            }
            // Status 0 selects the offline string and any other value the online one. Five lines
            // follow, each but the last ending with the platform line separator, and getString
            // fills the listener counts and bitrate into the format strings.
            audio.trackInfoShoutcast = audio.getString(info.getStatus() != 0
                    ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl
                    + audio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(),
                            info.getUniqueListeners()) + nl
                    + audio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + nl
                    + audio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + nl
                    + audio.getString(R.string.metadata_bitrate, info.getBitrate());
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // As in TrackInfoLoadCallback2, pendingTrackInfoItem and trackInfoTask both end up null.
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }
}
