/*
 * For Audio53346: removes dialog 3, clears the task reference and fills the fields from the
 * TrackInfo, using empty strings for artist, album and year when it is null. It then resets the
 * info scroll and clears the pending item before showing dialog 2.
 */
package application.khassida.touba.com;

final class TrackInfoCallback10
	implements TrackInfoListener
{
	TrackInfoCallback10(Audio53346 context, AudioItem item)
	{
		this.audio = context;
		this.item = item;
	}

	@Override
	public final void onInfoReceived(TrackInfo trackinfo)
	{
		audio.removeDialog(3);
		Audio53346.clearTrackInfoTask(audio);
		audio.trackInfoTitle = item.getTitle();
		if (trackinfo != null)
		{
			audio.trackInfoArtist = trackinfo.getArtist();
			audio.trackInfoAlbum = trackinfo.getAlbum();
			audio.trackInfoYear = trackinfo.getYear();
		} else
		{
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio53346.resetTrackInfoScroll(audio);
		audio.showingTrackInfo = true;
		Audio53346.clearPendingTrackItem(audio);
		audio.showDialog(2);
	}

	private final Audio53346 audio;
	private final AudioItem item;
}
