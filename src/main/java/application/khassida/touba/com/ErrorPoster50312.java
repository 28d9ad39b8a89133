/*
 * Runnable that replaces Audio50312's progress dialog 3 with track-info dialog 2 built from the
 * item alone, without stream metadata.
 */
package application.khassida.touba.com;

final class ErrorPoster50312 implements Runnable {
	final Audio50312 audio;
	final AudioItem item;

	ErrorPoster50312(Audio50312 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	/**
	 * Shows dialog 2 with only the item's title and description, every other field blanked.
	 */
	public final void run() {
		// Dialog 3 and the progress action go first, so they are gone before dialog 2 appears.
		audio.removeDialog(3);
		audio.hideProgressAction();
		audio.resetTrackInfo();
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		// Zero starts the info text at its top.
		audio.trackInfoScrollY = 0;
		// Set before showDialog(2), the same order LoadCallback50312 uses.
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
