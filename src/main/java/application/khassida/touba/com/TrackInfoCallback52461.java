/*
 * Fills Audio52461's info fields from a tag lookup and opens dialog 2, after closing dialog 3 and
 * clearing the loading state.
 */
package application.khassida.touba.com;

/**
 * Shows the info dialog with track tags once the lookup answers.
 */
final class TrackInfoCallback52461 implements TrackInfoListener {
	final Audio52461 activity;
	final AudioItem item;
	
	TrackInfoCallback52461(final Audio52461 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfoReceived(final TrackInfo info) {
		this.activity.removeDialog(3);
		this.activity.clearLoading();
		// infoText always takes the item's own title, while trackTitle below takes the tag title,
		// so the two can differ.
		this.activity.infoText = item.getTitle();
		// A null result leaves title, artist and album empty; stream info is always cleared.
		if (info != null) {
			this.activity.trackTitle = info.getTitle();
			this.activity.trackArtist = info.getArtist();
			this.activity.trackAlbum = info.getAlbum();
		}
		else {
			this.activity.trackTitle = "";
			this.activity.trackArtist = "";
			this.activity.trackAlbum = "";
		}
		this.activity.streamInfo = "";
		this.activity.itemDetails = item.getDetails();
		// Every field, the stream info included, is written before refreshInfo, prepareDialog and
		// showDialog(2) run.
		this.activity.refreshInfo();
		this.activity.infoDialogShown = true;
		this.activity.prepareDialog();
		this.activity.showDialog(2);
	}
}
