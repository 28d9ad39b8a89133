/*
 * Connects Audio52461 to AudioService. On connect the service is stored, the bound flag is set,
 * initService and refreshPlaybackState run, and a paused service starts the time blinking. The
 * playlists are then reconciled, a requested restore is carried out and the controls are updated.
 * Reconciling uses isCopyOf, so the service's playlist replaces the screen's only when it is a
 * different object with the same id and tracks.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the player service and brings both playlists into line.
 */
final class PlayerServiceConnection52461 implements ServiceConnection {
	final Audio52461 activity;
	
	PlayerServiceConnection52461(final Audio52461 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		// The casts require a ServiceBinder holding an AudioService; anything else throws
		// ClassCastException.
		this.activity.service = (AudioService)((ServiceBinder)service).getService();
		this.activity.serviceBound = true;
		this.activity.initService();
		this.activity.refreshPlaybackState();
		// A service found paused gets its time blinking right after binding.
		if (this.activity.service.getState() == PlayerState.Paused) {
			this.activity.startTimeBlinking();
		}
		if (this.activity.playlist != null && this.activity.service != null) {
			final Playlist tmp = this.activity.service.getPlaylist();
			// A missing or empty service playlist is filled from the activity's. Otherwise the
			// service's copy of this playlist wins and replaces the activity's and the adapter's.
			if (tmp == null || tmp.size() == 0) {
				this.activity.service.setPlaylist(this.activity.playlist);
				this.activity.service.refresh();
				this.activity.service.setPlayMode(this.activity.getPlayMode());
			}
			else {
				// If tmp is the very same object as the screen's playlist, isCopyOf is false, so
				// nothing is refreshed or re-set here.
				if (this.activity.playlist.isCopyOf(tmp)) {
					this.activity.playlist = tmp;
					this.activity.service.refresh();
					this.activity.service.setPlayMode(this.activity.getPlayMode());
					this.activity.getPlayMode();
					final PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(tmp);
					}
				}
			}
			this.activity.getPlayMode();
			// The saved playlist and position are restored only on request, and only when a
			// playlist exists.
			if (this.activity.restoreRequested) {
				this.activity.restoreSavedPlaylist();
				this.activity.restoreSavedPosition();
			}
		}
		// updateControls runs on every connect, whether or not a playlist was present.
		this.activity.updateControls();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Only the flag is reset; the service field is not cleared here.
		this.activity.serviceBound = false;
	}
}
