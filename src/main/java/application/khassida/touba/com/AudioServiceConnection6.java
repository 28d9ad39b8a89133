/*
 * Connects the activity to AudioService. On connect it stores the service, marks it bound,
 * refreshes the player UI and reconciles the two playlists. A service with no playlist is given
 * the activity's playlist, and a service playlist that matches the activity's is adopted by the
 * activity. On disconnect it only clears serviceBound; audio.audioService still refers to the
 * service.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6
	implements ServiceConnection
{
	AudioServiceConnection6(Audio53347 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder s)
	{
		audio.audioService = ((AudioService)((ServiceBinder)s).getService());
		audio.serviceBound = true;
		audio.refreshPlayerUi();
		Audio53347.access$3900();
		// A service that is already paused triggers access$6400 on the activity right after
		// connect.
		if (audio.audioService.getState() == PlayerState.Paused)
			Audio53347.access$6400(audio);
		if (audio.playlist != null && audio.audioService != null)
		{
			Playlist playlist = audio.audioService.getPlaylist();
			// A missing or empty service playlist is replaced by the activity's own, then updated
			// and configured.
			if (playlist == null || playlist.size() == 0)
			{
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.update();
				AudioService audioservice = audio.audioService;
				audioservice.configure(Audio53347.access$4600());
			} else
			if (audio.playlist.matches(playlist))
			{
				audio.playlist = playlist;
				audio.audioService.update();
				AudioService audioservice1 = audio.audioService;
				audioservice1.configure(Audio53347.access$4600());
				Audio53347.access$4600();
				PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
				if (playlistadapter != null)
					playlistadapter.setPlaylist(playlist);
			}
			Audio53347.access$4600();
			if (audio.playlistNeedsSync)
			{
				Audio53347.access$7200(audio);
				Audio53347.access$7300(audio);
			}
		}
		Audio53347.access$6700(audio);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		audio.serviceBound = false;
	}

	private final Audio53347 audio;
}
