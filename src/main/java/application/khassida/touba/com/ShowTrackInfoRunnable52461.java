/*
 * The steps run in a fixed order: close dialog 3, clearLoading and prepareDialog. Then infoText
 * and itemDetails are filled and the rest blanked, followed by refreshInfo, setting
 * infoDialogShown, and showDialog(2).
 */
package application.khassida.touba.com;

/**
 * Shows the info dialog with only the title and details. All track and stream fields are emptied.
 */
final class ShowTrackInfoRunnable52461 implements Runnable {
	final Audio52461 activity;
	final AudioItem item;

	ShowTrackInfoRunnable52461(final Audio52461 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.clearLoading();
		this.activity.prepareDialog();
		// The item title goes into infoText, while trackTitle is blanked.
		this.activity.infoText = item.getTitle();
		this.activity.trackTitle = "";
		this.activity.trackArtist = "";
		this.activity.trackAlbum = "";
		this.activity.streamInfo = "";
		this.activity.itemDetails = item.getDetails();
		this.activity.refreshInfo();
		this.activity.infoDialogShown = true;
		this.activity.showDialog(2);
	}
}
