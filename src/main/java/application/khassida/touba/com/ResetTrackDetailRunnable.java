/*
 * Shows dialog 2 for an item with only its title and description, after removing dialog 3. It
 * follows the same steps as the track info callbacks, with artist, album, year and status text all
 * empty.
 */
package application.khassida.touba.com;

final class ResetTrackDetailRunnable
	implements Runnable
{
	ResetTrackDetailRunnable(Audio53347 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		Audio53347.access$4400(audio);
		Audio53347.access$5100(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio53347.access$4800(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

	private final Audio53347 audio;
	private final AudioItem item;
}
