/*
 * Binds Audio55088 to the AudioService. On connect it keeps the service, sets serviceBound,
 * updates the seek bar and syncs playlists, giving an empty player the activity's playlist or
 * adopting the player's playlist when they match. A paused player and the restoreSelection flag
 * each trigger extra activity calls. Disconnecting only clears serviceBound.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection11
    implements ServiceConnection
{

    PlayerServiceConnection11(Audio55088 audio55088)
    {
        activity = audio55088;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio55088.access$3900();
        if(activity.audioService.getState() == PlayerState.Paused)
            Audio55088.access$6400(activity);
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist playlist = activity.audioService.getPlaylist();
            // An empty or null player playlist gets the activity's playlist, which is then
            // prepared.
            if(playlist == null || playlist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.prepare();
                activity.audioService.setOwner(Audio55088.access$4600());
            } else
            if(activity.playlist.matches(playlist))
            {
                // On a match, the activity drops its own copy for the player's instance and
                // rebinds the PlaylistAdapter to it, so both refer to one object. A player
                // playlist that does not match is left alone.
                activity.playlist = playlist;
                activity.audioService.prepare();
                activity.audioService.setOwner(Audio55088.access$4600());
                Audio55088.access$4600();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Audio55088.access$4600();
            if(activity.restoreSelection)
            {
                Audio55088.access$7200(activity);
                Audio55088.access$7300(activity);
            }
        }
        Audio55088.access$6700(activity);
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.serviceBound = false;
    }

    final Audio55088 activity;
}
