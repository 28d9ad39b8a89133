/*
 * On binding, the player service is stored on Audio50709, the player UI and state are refreshed,
 * and a Paused player pauses progressTimer. The local playlist is then reconciled with the one the
 * service holds, and the initial sync runs if it is still pending. Disconnect only drops
 * serviceConnected.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Connection for audio player service
final class AltPlayerServiceConnection implements ServiceConnection {
    final Audio50709 audio;
    
    AltPlayerServiceConnection(Audio50709 audio) {this.audio = audio;}
    
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder whose a() yields an AudioService, or the casts throw
        // ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)service).a();
        audio.serviceConnected = true;
        audio.refreshPlayerUi();
        Audio50709.refreshState();
        
        // Only Paused touches the timer here; any other state leaves it as it was.
        if (audio.audioService.u() == PlayerState.Paused)
            audio.progressTimer.pause();
        
        if (audio.playlist != null && audio.audioService != null) {
            Playlist activePlaylist = audio.audioService.t();
            
            // When the service has no playlist or an empty one, the local playlist is handed to
            // it, and then b() and c() are called with the current position.
            if (activePlaylist == null || activePlaylist.c() == 0) {
                audio.audioService.a(audio.playlist);
                audio.audioService.b();
                audio.audioService.c(Audio50709.getPlaylistPosition());
            }
            else if (audio.playlist.a(activePlaylist)) {
                audio.playlist = activePlaylist;
                audio.audioService.b();
                audio.audioService.c(Audio50709.getPlaylistPosition());
                Audio50709.getPlaylistPosition();
                PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                
                if (adapter != null)
                    adapter.a(activePlaylist);
            }
            
            Audio50709.getPlaylistPosition();
            
            // Initial sync needs a playlist; updateModeIcons runs in every case.
            if (audio.playlistNeedsSync) {
                Audio50709.syncPlaylist(audio);
                Audio50709.syncCache(audio);
            }
        }
        
        Audio50709.updateModeIcons(audio);
    }
    
    /**
     * audioService is left set, so later null checks on it still see the old reference after a
     * disconnect.
     */
    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceConnected = false;
    }
}
