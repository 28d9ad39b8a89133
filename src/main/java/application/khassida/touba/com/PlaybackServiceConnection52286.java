/*
 * Connects Audio52286 to AudioService and keeps owner's fields in step with it. On connect it
 * stores the service, sets serviceConnected, and updates the seek bar and paused controls. It then
 * reconciles the playlists: an empty service takes the screen's playlist, a matching one replaces
 * the screen's, and a different one is left alone. Either adoption refreshes the service and sets
 * its auto resume from Audio52286.autoPlay.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the playback service and brings the service and screen playlists into line.
 */
final class PlaybackServiceConnection52286
    implements ServiceConnection
{

    /**
     * Android delivers this callback on the main thread; each later step reads owner.audioService,
     * so the assignment has to come first.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // Assumes the binder is a ServiceBinder whose service is an AudioService.
        owner.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        owner.serviceConnected = true;
        owner.updateSeekBar();
        // A paused service has the paused controls restored at once.
        if(owner.audioService.getState() == PlayerState.Paused)
            owner.syncPausedState();
        if(owner.playlist != null && owner.audioService != null)
        {
            Playlist playlist = owner.audioService.getPlaylist();
            // A missing or empty service playlist takes this screen's playlist and starts the
            // current index.
            if(playlist == null || playlist.size() == 0)
            {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refresh();
                // autoPlay is a static of Audio52286, so every instance passes the same value.
                owner.audioService.setAutoResume(Audio52286.autoPlay);
            } else
            if(owner.playlist.isSamePlaylist(playlist))
            {
                // When the service holds this same playlist, its instance wins; the screen and
                // adapter switch to it.
                owner.playlist = playlist;
                owner.audioService.refresh();
                owner.audioService.setAutoResume(Audio52286.autoPlay);
                PlaylistAdapter playlistadapter = (PlaylistAdapter)owner.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // A pending restore runs only after the playlists agree, then its flag is cleared.
            if(owner.needsPlaylistRefresh)
            {
                owner.restorePlaylistState();
                owner.clearPlaylistRefreshFlag();
            }
        }
        // Called whether or not a playlist was present.
        owner.onPlaybackConnected();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService still holds the old reference.
        owner.serviceConnected = false;
    }

    /**
     * The connection serves exactly one screen, owner, and every callback writes to that screen's
     * fields.
     */
    PlaybackServiceConnection52286(Audio52286 audio52286)
    {
        owner = audio52286;
    }

    /**
     * Set once in the constructor; the callbacks read and write its fields directly instead of
     * keeping any state of their own.
     */
    final Audio52286 owner;
}
