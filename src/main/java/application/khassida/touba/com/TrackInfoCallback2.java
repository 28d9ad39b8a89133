/*
 * Fills Audio50669's track info fields from a looked-up TrackInfo, then shows dialog 2 in place of
 * dialog 3. Title and description come from the item, and artist, album and year come from the
 * info when present, otherwise they are blank. The shoutcast text is always blank.
 */
package application.khassida.touba.com;

final class TrackInfoCallback2 implements TrackInfoListener {

	final Audio50669 audio;
	final AudioItem item;

	TrackInfoCallback2(Audio50669 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void onTrackInfoReceived(TrackInfo info) {
		this.audio.removeDialog(3);
		this.audio.resetTrackInfo();
		this.audio.trackInfoTitle = this.item.getTitle();
		if (info != null) {
			this.audio.trackInfoArtist = info.getArtist();
			this.audio.trackInfoAlbum = info.getAlbum();
			this.audio.trackInfoYear = info.getYear();
		} else {
			this.audio.trackInfoArtist = "";
			this.audio.trackInfoAlbum = "";
			this.audio.trackInfoYear = "";
		}
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getSubtitle();
		this.audio.prepareInfoDialog();
		this.audio.showingTrackInfo = true;
		this.audio.clearTrackInfoView();
		this.audio.showDialog(2);
	}
}
