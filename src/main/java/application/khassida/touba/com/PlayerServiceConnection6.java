/*
 * Manages the player-service binding for Audio53318. On connect it stores the service, marks it
 * connected, updates the playback UI and player state, and applies the paused state if the player
 * is paused. It then reconciles playlists: an absent or empty service list receives the activity's
 * list, and a matching one replaces the activity's list and the adapter's. A pending sync is then
 * applied once, and finishServiceConnect runs on every connect. Disconnect only clears
 * serviceConnected.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection6
    implements ServiceConnection
{

    PlayerServiceConnection6(Audio53318 audio53318)
    {
        audio = audio53318;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceConnected = true;
        audio.updatePlaybackUi();
        Audio53318.syncPlayerState();
        if(audio.audioService.getState() == PlayerState.Paused)
            Audio53318.pausePlaybackState(audio);
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // There are three cases. If the service has no tracks, it takes the activity's list.
            // If the lists match, the activity adopts the service's instance. Otherwise no list is
            // replaced, though the steps after this block still run.
            if(servicePlaylist == null || servicePlaylist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.restoreState();
                audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
            } else
            if(audio.playlist.matches(servicePlaylist))
            {
                // From here on, the activity and its adapter share the service's Playlist object.
                audio.playlist = servicePlaylist;
                audio.audioService.restoreState();
                audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
                Audio53318.getSavedPlaylistIndex();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(servicePlaylist);
            }
            Audio53318.getSavedPlaylistIndex();
            // refreshPlaylistState and applyPendingSync both run before this connect finishes.
            if(audio.needsSync)
            {
                Audio53318.refreshPlaylistState(audio);
                Audio53318.applyPendingSync(audio);
            }
        }
        Audio53318.finishServiceConnect(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.serviceConnected = false;
    }

    final Audio53318 audio;
}
