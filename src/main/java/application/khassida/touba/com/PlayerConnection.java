/*
 * On binding to the player service, stores the service on Audio53251, updates the seek bar, and
 * reconciles the service and activity playlists. An empty service playlist is loaded from the
 * activity's playlist. A matching one replaces the activity's copy and the adapter's playlist. A
 * pending list selection is applied afterwards. On disconnect only serviceBound is cleared, and
 * audioService keeps its last value.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection implements ServiceConnection
{
	final Audio53251 audio;

	PlayerConnection(final Audio53251 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service)
	{
		this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.audio.serviceBound = true;

		this.audio.updateSeekBar();

		Audio53251.access$3900();

		if (this.audio.audioService.getState() == PlayerState.Paused)
		{
			Audio53251.access$6400(this.audio);
		}

		// audioService was just set, so in practice only a null activity playlist skips this
		// block.
		if (this.audio.playlist != null && this.audio.audioService != null)
		{
			final Playlist playlist = this.audio.audioService.getPlaylist();

			// A service playlist that is neither empty nor matching is left untouched, and the
			// activity keeps its own copy.
			if (playlist == null || playlist.getCount() == 0)
			{
				this.audio.audioService.loadPlaylist(this.audio.playlist);
				this.audio.audioService.refresh();
				this.audio.audioService.applyOptions(Audio53251.access$4600());
			}
			else if (this.audio.playlist.matches(playlist))
			{
				this.audio.playlist = playlist;
				this.audio.audioService.refresh();
				this.audio.audioService.applyOptions(Audio53251.access$4600());
				Audio53251.access$4600();

				final PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			Audio53251.access$4600();

			if (this.audio.pendingListSelect)
			{
				Audio53251.access$7200(this.audio);
				Audio53251.access$7300(this.audio);
			}
		}

		Audio53251.access$6700(this.audio);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name)
	{
		this.audio.serviceBound = false;
	}
}
