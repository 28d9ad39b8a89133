/*
 * Links the owner to the playback service and syncs their playlists. On connect it stores the
 * service, sets serviceBound, refreshes the controls, stops seek updates, and syncs the paused
 * state when the player is paused. If the service has no tracks, it takes the owner's playlist and
 * plays getCurrentIndex(). The restore step runs only when needsPlaylistRefresh is set. Disconnect
 * only clears serviceBound.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection22
    implements ServiceConnection
{

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder holding an AudioService, or the casts throw
        // ClassCastException.
        owner.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        owner.serviceBound = true;
        owner.refreshPlaybackControls();
        Audio52288.stopSeekUpdates();
        // Only the Paused state gets this extra sync.
        if(owner.audioService.getState() == PlayerState.Paused)
            owner.syncPausedState();
        // Without a playlist on the screen there is no syncing, but onPlaybackConnected still
        // runs.
        if(owner.playlist != null && owner.audioService != null)
        {
            Playlist playlist = owner.audioService.getPlaylist();
            // A null playlist and a size-0 playlist are treated alike: the service gets the
            // owner's playlist and starts at getCurrentIndex().
            if(playlist == null || playlist.size() == 0)
            {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refresh();
                owner.audioService.playTrack(Audio52288.getCurrentIndex());
            } else
            if(owner.playlist.isCopyOf(playlist))
            {
                // When the service holds a copy of this playlist, the service's wins; the screen
                // and adapter switch to it.
                owner.playlist = playlist;
                owner.audioService.refresh();
                owner.audioService.playTrack(Audio52288.getCurrentIndex());
                Audio52288.getCurrentIndex();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)owner.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // When the service's playlist is neither empty nor a copy, neither side changes and no
            // track is started.
            Audio52288.getCurrentIndex();
            if(owner.needsPlaylistRefresh)
            {
                owner.restorePlaylistState();
                owner.clearPlaylistRefreshFlag();
            }
        }
        // Runs on every connect, after any playlist change above.
        owner.onPlaybackConnected();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        owner.serviceBound = false;
    }

    PlaybackServiceConnection22(Audio52288 audio52288)
    {
        owner = audio52288;
    }

    final Audio52288 owner;
}
