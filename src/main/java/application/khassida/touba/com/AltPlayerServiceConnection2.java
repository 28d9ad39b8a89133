package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the player service and reconciles its playlist with the activity's before any
 * pending scroll runs.
 */
final class AltPlayerServiceConnection2
    implements ServiceConnection
{

    AltPlayerServiceConnection2(Audio53346 audio53346)
    {
        audio = audio53346;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio53346.syncPlayerState();
        if(audio.audioService.getState() == PlayerState.Paused)
            Audio53346.pausePlaybackState(audio);
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // An empty or missing service playlist gets the activity's list, then the saved state
            // and index are restored.
            if(servicePlaylist == null || servicePlaylist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.restoreState();
                audio.audioService.setCurrentIndex(Audio53346.getSavedPlaylistIndex());
            } else
            if(audio.playlist.isDifferentFrom(servicePlaylist))
            {
                audio.playlist = servicePlaylist;
                audio.audioService.restoreState();
                audio.audioService.setCurrentIndex(Audio53346.getSavedPlaylistIndex());
                Audio53346.getSavedPlaylistIndex();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(servicePlaylist);
            }
            Audio53346.getSavedPlaylistIndex();
            // The pending scroll runs only after the playlists agree.
            if(audio.scrollToCurrentPending)
            {
                Audio53346.refreshPlaylistState(audio);
                Audio53346.applyPendingSync(audio);
            }
        }
        Audio53346.finishServiceConnect(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; the audioService reference stays set.
        audio.serviceBound = false;
    }

    final Audio53346 audio;
}
