/*
 * Handles stream metadata for one item in Audio53251. It closes the loading dialog, fills the
 * activity's info fields from the item and the metadata, then sets showingTrackInfo and shows
 * dialog 2. The fields are written before showDialog, so they already hold the new values when
 * dialog 2 appears.
 */
package application.khassida.touba.com;

final class MetadataCallback5 implements MetadataListener
{
	final Audio53251 audio;
	final AudioItem item;

	MetadataCallback5(final Audio53251 audio, final AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onMetadataReady(final StreamMetadata metadata)
	{
		this.audio.removeDialog(3);

		Audio53251.access$4400(this.audio);

		// A null or StreamMetadata.none() result falls back to the item title and an empty server
		// text.
		if (metadata != null && metadata != StreamMetadata.none())
		{
			final String newLine = System.getProperty("line.separator");
			final StringBuilder sb;

			// A non-empty song title is added after a blank line. For example, title "Radio" and
			// song "Tune" give "Radio", an empty line, then "Tune".
			if (metadata.getSongTitle().length() > 0)
			{
				this.audio.infoTitle = (this.item.getTitle() + newLine + newLine + metadata.getSongTitle());
			}
			else
			{
				this.audio.infoTitle = this.item.getTitle();
			}

			sb = new StringBuilder();

			// Builds five lines joined by the platform line separator: online or offline status
			// (any nonzero status counts as online), current and unique listeners, peak listeners,
			// maximum listeners, and bitrate.
			sb.append(metadata.getStatus() != 0 ? this.audio.getString(R.string.metadata_status_online) : this.audio.getString(R.string.metadata_status_offline)).append(newLine).append(this.audio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()) })).append(newLine).append(this.audio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(metadata.getPeakListeners()) })).append(newLine).append(this.audio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(metadata.getMaxListeners()) })).append(newLine).append(this.audio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(metadata.getBitrate()) }));

			this.audio.infoShoutcast = sb.toString();
		}
		else
		{
			this.audio.infoTitle = this.item.getTitle();
			this.audio.infoShoutcast = "";
		}

		// These are always blanked, so values left by an earlier item never carry over.
		this.audio.infoArtist = "";
		this.audio.infoAlbum = "";
		this.audio.infoYear = "";
		this.audio.infoDescription = this.item.getDescription();

		Audio53251.access$4800(this.audio);
		this.audio.showingTrackInfo = true;
		Audio53251.access$5100(this.audio);
		this.audio.showDialog(2);
	}
}
