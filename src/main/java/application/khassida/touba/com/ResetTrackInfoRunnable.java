/*
 * For Audio53346: removes dialog 3 and drops the task reference and the pending item. It then
 * fills title and description from the item, clears the other fields, resets the info scroll and
 * shows dialog 2.
 */
package application.khassida.touba.com;

final class ResetTrackInfoRunnable
	implements Runnable
{
	ResetTrackInfoRunnable(Audio53346 context, AudioItem item)
	{
		this.audio = context;
		this.item = item;
	}

	@Override
	public final void run()
	{
		audio.removeDialog(3);
		Audio53346.clearTrackInfoTask(audio);
		Audio53346.clearPendingTrackItem(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio53346.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

	private final Audio53346 audio;
	private final AudioItem item;
}
