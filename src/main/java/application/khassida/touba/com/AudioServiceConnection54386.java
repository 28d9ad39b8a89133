/*
 * Connects Audio54386 to AudioService. The service reference and bound flag are stored first, so
 * refreshPlaybackUi sees the live service. A paused state with a ticker present starts the ticker,
 * and the playlist exchange runs only when the screen already has a playlist. Disconnecting clears
 * just the flag.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binding callbacks for AudioService in Audio54386: the controls follow the service's state, and
 * a service without a playlist takes the screen's, while one holding the same playlist lends the
 * screen its instance.
 */
final class AudioServiceConnection54386 implements ServiceConnection {

	final Audio54386 player;

	AudioServiceConnection54386(Audio54386 stations) {
		player = stations;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The cast requires a ServiceBinder whose getService() returns an AudioService; anything
		// else throws ClassCastException.
		player.audioService = (AudioService)((ServiceBinder<?>)service).getService();
		player.serviceBound = true;
		player.refreshPlaybackUi();
		if(player.audioService.getState() == PlayerState.Paused && player.positionTicker != null) {
			player.positionTicker.start();
		}
		if(player.playlist != null) {
			Playlist servicePlaylist = player.audioService.getPlaylist();
			if(servicePlaylist == null || servicePlaylist.size() == 0) {
				player.audioService.setPlaylist(player.playlist);
				player.audioService.reset();
			} else if(player.playlist.isSamePlaylist(servicePlaylist)) {
				player.playlist = servicePlaylist;
				player.audioService.reset();
				PlaylistAdapter adapter = (PlaylistAdapter)player.getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		player.serviceBound = false;
	}
}
