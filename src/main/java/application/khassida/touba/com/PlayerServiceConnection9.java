package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binding callbacks for AudioService in Audio54387. They sync controls with the service state and
 * decide whether the activity or the service supplies the playlist.
 */
final class PlayerServiceConnection9 implements ServiceConnection {

	final Audio54387 player;
	
	PlayerServiceConnection9(Audio54387 stations) {
		player = stations;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
	    // We've bound to AudioService, cast the IBinder and get the AudioService instance
		player.audioService = (AudioService)((ServiceBinder<?>)service).getService();
		player.serviceBound = true;
		
		// Update playback controls
		player.updatePlaybackUi();
   	   	
		player.activateMediaListeners();
    	
		// The service was already paused when bound, so the UI is switched to paused right away.
		if(player.audioService.getState() == PlayerState.Paused) {
			// Reflect the fact that playback is paused on the UI
			player.handlePlaybackPaused();
		}
		
	    // If a playlist is loaded, check if it needs to be updated based on service
		// playlist and activity playlist
	    if(player.playlist != null && player.audioService != null) {
	    	Playlist servicePlaylist = player.audioService.getPlaylist();
	    	// A service with no playlist or an empty one takes the activity's playlist and starts
	    	// it. Otherwise the service playlist replaces the activity's only when needsUpdate
	    	// says so.
	    	if(servicePlaylist == null || servicePlaylist.size() == 0) {
	    		// The service we've bound to does not have a playlist, so set it
	    		player.audioService.setPlaylist(player.playlist);
	    		player.audioService.startPlayback();
	    		player.audioService.setClientTag(Audio54387.TAG);
	    	} else {
	    		if(player.playlist.needsUpdate(servicePlaylist)) {
	    			// Set activity playlist to current service playlist
	    			player.playlist = servicePlaylist;
	    			
	    			player.audioService.startPlayback();
	    			player.audioService.setClientTag(Audio54387.TAG);
	    			
	    			// Update the playlist adapter with the service playlist
	    			PlaylistAdapter adapter = (PlaylistAdapter)player.getListAdapter();
	    			// The adapter may be null before the list exists; then only the field changes.
	    			if(adapter != null) {
	    				adapter.setPlaylist(servicePlaylist);
	    			}
	    		}
	    	}
	    	// Check for pending playlist update sync request
	    	if(player.pendingPlaylistSync) {
	    		// There is a service-originated playlist update pending, sync UI state
	    		player.handlePlaylistButtons();
	    		// The pending sync is honoured only while a playlist is loaded, and the flag is
	    		// not cleared here.
	    		player.handlePlaylistControls();
	    	}
	    }
	    
    	// Update menu
		player.updateMenu();
	}
	
	// Called when the service connection is lost unexpectedly
	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		// Only the flag is cleared; audioService still holds the old reference.
		player.serviceBound = false;
	}
}
