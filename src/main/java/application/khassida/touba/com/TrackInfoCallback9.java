/*
 * Handles fetched tag info for one item in Audio53250. It closes the loading dialog and copies
 * title and description from the item and artist, album and year from the info. It then shows
 * dialog 2.
 */
package application.khassida.touba.com;

final class TrackInfoCallback9 implements TrackInfoListener
{
	final Audio53250 audio;
	final AudioItem item;

	TrackInfoCallback9(final Audio53250 audio, final AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onInfoReady(final TrackInfo info)
	{
		this.audio.removeDialog(3);

		Audio53250.access$4400(this.audio);

		this.audio.infoTitle = this.item.getTitle();

		// A null info blanks the three tag fields rather than keeping an earlier item's values.
		if (info != null)
		{
			this.audio.infoArtist = info.getArtist();
			this.audio.infoAlbum = info.getAlbum();
			this.audio.infoYear = info.getYear();
		}
		else
		{
			this.audio.infoArtist = "";
			this.audio.infoAlbum = "";
			this.audio.infoYear = "";
		}

		this.audio.infoShoutcast = "";
		this.audio.infoDescription = this.item.getDescription();

		Audio53250.access$4800(this.audio);
		this.audio.showingTrackInfo = true;
		Audio53250.access$5100(this.audio);
		this.audio.showDialog(2);
	}
}
