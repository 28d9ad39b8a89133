/*
 * Takes a looked-up track info result for one item and removes dialog 3. It fills the screen's
 * title, artist, album, year and description, updates the view, marks the info as shown, resets
 * info state, and shows dialog 2.
 */
package application.khassida.touba.com;

// ─── Track info callback ─────────────────────────────────────────────────────
final class TrackInfoCallback3 implements TrackInfoListener {
	private final Audio50691 audio;
	private final AudioItem item;
	TrackInfoCallback3(Audio50691 audio, AudioItem item) { this.audio = audio; this.item = item; }
	public final void onInfoResult(TrackInfo trackInfo) {
		// Dismiss loading dialog BEFORE updating text fields
		audio.removeDialog(3);
		Audio50691.resetLoadingState(audio);
		audio.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog, with artist, album and year blank. The shoutcast
		// field is always blank on this path.
		if (trackInfo != null) {
			audio.trackInfoArtist = trackInfo.getArtist();
			audio.trackInfoAlbum = trackInfo.getAlbum();
			audio.trackInfoYear = trackInfo.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio50691.updateTrackInfoView(audio);
		// Flag that we have valid info to show
		audio.showingTrackInfo = true;
		Audio50691.resetInfoState(audio);
		audio.showDialog(2);
	}
}
