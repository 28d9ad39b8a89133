/*
 * Shows basic info for an item without looked-up details. It removes dialog 3, resets loading and
 * info state, and fills only title and description, blanking the artist, album, year and shoutcast
 * fields. It then updates the view, marks the info as shown, and shows dialog 2.
 */
package application.khassida.touba.com;

// ─── Runnables ───────────────────────────────────────────────────────────────
final class ShowTrackInfoRunnableB implements Runnable {
	private final Audio50705 audio;
	private final AudioItem item;
	ShowTrackInfoRunnableB(Audio50705 audio, AudioItem item) { this.audio = audio; this.item = item; }
	public final void run() {
		audio.removeDialog(3);
		Audio50705.resetLoadingState(audio);
		Audio50705.resetInfoState(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio50705.updateTrackInfoView(audio);
		// Flag that we have valid info to show
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
