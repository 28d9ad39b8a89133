/*
 * Receives the answer of a stream metadata lookup for one AudioItem on the Audio52461 screen and
 * turns it into the texts of the info dialog. infoText gets the title and any description, and
 * streamInfo gets the status, listener counts and bitrate, one per line. The track fields are
 * blanked and the details are copied from the item. Only then are refreshInfo, prepareDialog and
 * showDialog(2) called, so the dialog reads the new values.
 */
package application.khassida.touba.com;

/**
 * Fills the info dialog from stream metadata once the lookup answers, then shows dialog 2.
 */
final class OnlineMetadataCallback52461 implements MetadataListener {
	final Audio52461 activity;
	final AudioItem item;
	
	OnlineMetadataCallback52461(final Audio52461 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onMetadataReceived(final StreamMetadata metadata) {
		// Dialog 3 and the loading state are cleared first, whatever the result.
		this.activity.removeDialog(3);
		this.activity.clearLoading();
		// Both null and the none() marker fall back to the title alone, with no stream info.
		if (metadata != null && metadata != StreamMetadata.none()) {
			final String NEWLINE = System.getProperty("line.separator");
			// The description follows a blank line, and only when it is non-empty.
			if (metadata.getDescription().length() > 0) {
				this.activity.infoText = item.getTitle() + NEWLINE + NEWLINE + metadata.getDescription();
			}
			else {
				this.activity.infoText = item.getTitle();
			}
			final StringBuilder sb = new StringBuilder();
			// Any non-zero status reads as online.
			sb.append((metadata.getStatus() != 0)?this.activity.getString(R.string.metadata_status_online):this.activity.getString(R.string.metadata_status_offline)).append(NEWLINE);
			// Example: with 12 current and 9 unique listeners, both numbers go into the one
			// formatted metadata_current_listeners line.
			sb.append(this.activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(NEWLINE);
			sb.append(this.activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(NEWLINE);
			sb.append(this.activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(NEWLINE);
			// The bitrate line gets no separator after it, so streamInfo has no trailing line
			// break.
			sb.append(this.activity.getString(R.string.metadata_bitrate, metadata.getBitrate()));

			this.activity.streamInfo = sb.toString();
		}
		else {
			this.activity.infoText = item.getTitle();
			this.activity.streamInfo = "";
		}
		// Track fields are always blanked here, so values from an earlier item do not remain.
		this.activity.trackTitle = "";
		this.activity.trackArtist = "";
		this.activity.trackAlbum = "";
		this.activity.itemDetails = item.getDetails();
		this.activity.refreshInfo();
		// The flag is set only after every text field is filled, just before the dialog is
		// prepared and shown.
		this.activity.infoDialogShown = true;
		this.activity.prepareDialog();
		this.activity.showDialog(2);
	}
}
