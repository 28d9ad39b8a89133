/*
 * Fallback filler for the track info dialog: it removes dialog 3 and resets the activity's track
 * fields. It keeps only the item's title and subtitle, blanks the rest, and then shows dialog 2
 * with showingTrackInfo set.
 */
package application.khassida.touba.com;

final class ErrorPoster implements Runnable {
	final Audio50669 audio;
	final AudioItem item;

	ErrorPoster(Audio50669 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public final void run() {
		audio.removeDialog(3);
		audio.resetTrackInfo();
		audio.clearTrackInfoView();
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getSubtitle();
		audio.prepareInfoDialog();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
