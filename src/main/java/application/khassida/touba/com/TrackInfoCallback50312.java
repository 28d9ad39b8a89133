/*
 * Callback from a tag read for Audio50312. Dialog 3 closes and the progress action hides before
 * any field changes. The fields are then filled, trackInfoScrollY goes back to 0 and
 * showingTrackInfo is set. resetTrackInfo runs before dialog 2 opens.
 */
package application.khassida.touba.com;

final class TrackInfoCallback50312 implements TrackInfoListener {

	final Audio50312 audio;
	final AudioItem item;

	TrackInfoCallback50312(Audio50312 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	/**
	 * Replaces dialog 3 with dialog 2 filled from tag info. Title and description always come from
	 * the item. A null info leaves artist, album and year blank.
	 */
	public final void onTrackInfoReceived(TrackInfo info) {
		this.audio.removeDialog(3);
		this.audio.hideProgressAction();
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
		// A tag read carries no stream status, so the shoutcast field is emptied rather than left
		// from a stream shown earlier.
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getDescription();
		this.audio.trackInfoScrollY = 0;
		this.audio.showingTrackInfo = true;
		this.audio.resetTrackInfo();
		this.audio.showDialog(2);
	}
}
