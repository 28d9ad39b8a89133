/*
 * Fills the track info of Audio53347 from the received TrackInfo and shows dialog 2, after
 * removing dialog 3. Artist, album and year are used when TrackInfo is present and set to empty
 * strings when it is null. The status text is always empty, and the description comes from the
 * item.
 */
package application.khassida.touba.com;

final class TrackDetailCallback
	implements TrackInfoListener
{
	TrackDetailCallback(Audio53347 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onInfoReceived(TrackInfo trackinfo)
	{
		audio.removeDialog(3);
		Audio53347.access$4400(audio);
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
		Audio53347.access$4800(audio);
		audio.showingTrackInfo = true;
		Audio53347.access$5100(audio);
		audio.showDialog(2);
	}

	private final Audio53347 audio;
	private final AudioItem item;
}
