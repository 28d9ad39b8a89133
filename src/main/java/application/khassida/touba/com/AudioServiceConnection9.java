/*
 * Connects Audio50276 to AudioService. After the service and the bound flag are stored, the seek
 * bar is synced, and a paused service starts the position updater's blinking. With a playlist on
 * screen, the playlists are reconciled and a pending list refresh is carried out. The shuffle and
 * repeat indicators are updated on every connect, with or without a playlist.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio50276's connection to AudioService: hands the service this screen's playlist when it has
 * none, or adopts the service's copy of the same playlist, then brings the controls up to date.
 */
final class AudioServiceConnection9 implements ServiceConnection {

    final Audio50276 audio;

    AudioServiceConnection9(Audio50276 audioActivity) {
        this.audio = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        audio.syncSeekBar();
        if (audio.audioService.getState() == PlayerState.Paused && audio.positionUpdater != null) {
            audio.positionUpdater.startBlinking();
        }
        if (audio.playlist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
            } else if (audio.playlist.matches(servicePlaylist)) {
                audio.playlist = servicePlaylist;
                audio.audioService.refresh();
                PlaylistAdapter listAdapter = (PlaylistAdapter) audio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            // pendingSync is checked only when the screen has a playlist, and this class reads it
            // without clearing it.
            if (audio.pendingSync) {
                audio.refreshList(audio.getListView());
            }
        }
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}
