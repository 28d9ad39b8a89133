/*
 * On binding, the player service is stored on Audio50707, the playback UI and state are refreshed,
 * and a Paused player pauses the progress ticker. The local playlist is then reconciled with the
 * service's, and the initial sync runs if still pending. Disconnect only drops serviceConnected.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Connection for audio player service
final class PlayerServiceConnection3 implements ServiceConnection {
    final Audio50707 audio;
    
    PlayerServiceConnection3(Audio50707 audio) {this.audio = audio;}
    
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder whose a() yields an AudioService, or the casts throw
        // ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)service).a();
        audio.serviceConnected = true;
        audio.refreshPlaybackUi();
        Audio50707.refreshState();
        
        // Only Paused pauses the ticker here; other states leave it unchanged.
        if (audio.audioService.u() == PlayerState.Paused)
            audio.pauseProgressTicker();
        
        if (audio.playlist != null && audio.audioService != null) {
            Playlist activePlaylist = audio.audioService.t();
            
            // When the service holds no playlist or an empty one, the local playlist is given to
            // it, and b() and c() then run with the current position.
            if (activePlaylist == null || activePlaylist.c() == 0) {
                audio.audioService.a(audio.playlist);
                audio.audioService.b();
                audio.audioService.c(Audio50707.getPlaylistPosition());
            }
            else if (audio.playlist.a(activePlaylist)) {
                audio.playlist = activePlaylist;
                audio.audioService.b();
                audio.audioService.c(Audio50707.getPlaylistPosition());
                Audio50707.getPlaylistPosition();
                PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                
                if (adapter != null)
                    adapter.a(activePlaylist);
            }
            
            Audio50707.getPlaylistPosition();
            
            // Initial sync needs a playlist; updateModeIndicators runs in every case.
            if (audio.needsInitialSync) {
                Audio50707.syncPlaylist(audio);
                Audio50707.syncCache(audio);
            }
        }
        
        audio.updateModeIndicators();
    }
    
    /**
     * audioService keeps its old reference, so null checks on it still pass after a disconnect.
     */
    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceConnected = false;
    }
}
