/*
 * Shows dialog 2 for one Audio53251 item without fetched tags. It closes dialog 3, takes title and
 * description from the item, and blanks artist, album, year and server text.
 */
package application.khassida.touba.com;

final class TrackInfoTaskB implements Runnable
{
	final Audio53251 audio;
	final AudioItem item;

	TrackInfoTaskB(final Audio53251 audio, final AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		this.audio.removeDialog(3);

		Audio53251.access$4400(this.audio);
		Audio53251.access$5100(this.audio);

		this.audio.infoTitle = this.item.getTitle();
		this.audio.infoArtist = "";
		this.audio.infoAlbum = "";
		this.audio.infoYear = "";
		this.audio.infoShoutcast = "";
		this.audio.infoDescription = this.item.getDescription();

		Audio53251.access$4800(this.audio);
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
	}
}
