/*
 * Manages the player-service binding for Audio53346. On connect it stores the service, marks it
 * bound, refreshes the seek bar, and starts the progress blink if the player is paused. It then
 * reconciles the two playlists: the activity's list replaces an absent or empty service list, and
 * a matching service list is adopted by the activity and its adapter. A pending scroll-to-current
 * request is then served once, and the mode indicators are refreshed in every case. Disconnect
 * only clears the bound flag.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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
        Audio53346.shouldUpdateSeekBar();
        if(audio.audioService.getState() == PlayerState.Paused)
            Audio53346.startProgressBlink(audio);
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // There are three cases. If the service has no tracks, it takes the activity's list.
            // If the lists match, the activity switches to the service's instance. Otherwise
            // neither list is replaced, but the cache refresh and pending-request handling below
            // still run.
            if(servicePlaylist == null || servicePlaylist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.restoreState();
                audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
            } else
            if(audio.playlist.matches(servicePlaylist))
            {
                // After this assignment the activity and the adapter hold the same Playlist object
                // as the service.
                audio.playlist = servicePlaylist;
                audio.audioService.restoreState();
                audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
                Audio53346.shouldRefreshCacheState();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(servicePlaylist);
            }
            Audio53346.shouldRefreshCacheState();
            // playFirstTrack runs before the flag is cleared, so the pending request is handled
            // once per connect.
            if(audio.scrollToCurrentPending)
            {
                Audio53346.playFirstTrack(audio);
                Audio53346.clearScrollToCurrentPending(audio);
            }
        }
        Audio53346.refreshModeIndicators(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.serviceBound = false;
    }

    final Audio53346 audio;
}
