/*
 * Turns stream metadata for one item into the track info fields of Audio53347, removing dialog 3
 * first and showing dialog 2 last. With usable metadata, the title gets the song title appended
 * and a status text of several lines is built. Otherwise the item's title is used alone and the
 * status text is empty. Artist, album and year are always cleared, and the description comes from
 * the item.
 */
package application.khassida.touba.com;

final class MetadataLoadedCallback
	implements MetadataListener
{
	MetadataLoadedCallback(Audio53347 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onMetadataReceived(StreamMetadata streammetadata)
	{
		audio.removeDialog(3);
		Audio53347.access$4400(audio);
		// A null result and the StreamMetadata.empty() instance, compared by reference, both count
		// as having no metadata.
		if (streammetadata != null && streammetadata != StreamMetadata.empty())
		{
			String s = System.getProperty("line.separator");
			// Example: item title "A" and song "B" give "A", two line separators, then "B", so a
			// blank line sits between them.
			if (streammetadata.getSongTitle().length() > 0)
				audio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streammetadata.getSongTitle()).toString();
			else
				audio.trackInfoTitle = item.getTitle();
			String s1;
			// Any nonzero status counts as online.
			if (streammetadata.getStatus() != 0)
				s1 = audio.getString(R.string.metadata_status_online);
			else
				s1 = audio.getString(R.string.metadata_status_offline);
			// The lines, in order, are: status, current and total listeners, peak, maximum,
			// bitrate, joined by the platform line separator with no trailing one.
			audio.trackInfoShoutcast = (new StringBuilder()).append(s1).append(s).append(audio.getString(R.string.metadata_current_listeners, new Object[] {
				Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getTotalListeners())
			})).append(s).append(audio.getString(R.string.metadata_peak_listeners, new Object[] {
				Integer.valueOf(streammetadata.getPeakListeners())
			})).append(s).append(audio.getString(R.string.metadata_max_listeners, new Object[] {
				Integer.valueOf(streammetadata.getMaxListeners())
			})).append(s).append(audio.getString(R.string.metadata_bitrate, new Object[] {
				Integer.valueOf(streammetadata.getBitrate())
			})).toString();
		} else
		{
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
		Audio53347.access$4800(audio);
		audio.showingTrackInfo = true;
		Audio53347.access$5100(audio);
		audio.showDialog(2);
	}

	private final Audio53347 audio;
	private final AudioItem item;
}
