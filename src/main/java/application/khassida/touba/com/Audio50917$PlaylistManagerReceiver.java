/*
 * Receives the playlist manager's broadcasts and installs the playlist it delivers. LOADED and
 * EXPANDED both take Audio50917_PlaylistManager.getCurrentPlaylist(), apply the modes stored in
 * preferences, sync it with the audio service, bind it to the list and refresh the shuffle and
 * repeat icons; LOADED also saves it and refreshes the seek bar. NOT_LOADED starts an expansion
 * whose result arrives later as EXPANDED. An ERROR carrying ERROR_EXPANDING only removes the
 * refresh spinner.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio50917$PlaylistManagerReceiver
  extends BroadcastReceiver
{
  final Audio50917 activity;
  
  public Audio50917$PlaylistManagerReceiver(Audio50917 audio)
  {
    this.activity = audio;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // handOver stays 1 only when a service exists and holds either no playlist or the same
    // playlist as the activity; it is decided before the activity's playlist is replaced.
    int handOver = 1;
    String action = intent.getAction();
    if ("application.khassida.touba.com.Audio50917.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))) {
        handOver = 0;
      }
      // Modes come from preferences and are read before the new playlist is assigned, so the
      // loaded list takes the user's current choices.
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlaylistMode playlistMode = this.activity.getPlaylistMode();
      Playlist loadedPlaylist = Audio50917_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null)
      {
        this.activity.playlist = loadedPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(playlistMode);
        Audio50917.syncServicePlaylist(this.activity, this.activity.playlist);
        Audio50917.bindPlaylist(this.activity, this.activity.getListView());
        Audio50917.updateModeIndicators(this.activity);
        this.activity.savePlaylist();
        if (handOver != 0)
        {
          // Reached only with handOver set, which also means audioService was non-null when
          // checked.
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
        Audio50917 refreshing = this.activity;
        Audio50917.shouldRefreshOnPlay();
        this.activity.refreshSeekBar();
        Audio50917 positioning = this.activity;
        Audio50917.shouldLogPosition();
        // A paused service on this playlist makes the clock blink, as a Paused state broadcast
        // would.
        if ((this.activity.audioService != null) && (this.activity.isPlayingPlaylist()) && (this.activity.audioService.getState() == PlayerState.Paused)) {
          Audio50917.startTimeBlink(this.activity);
        }
        Audio50917 caching = this.activity;
        Audio50917.shouldLogCacheStatus();
      }
    }
    else if ("application.khassida.touba.com.Audio50917.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      this.activity.expandPlaylist();
    }
    else if ("application.khassida.touba.com.Audio50917.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))) {
        handOver = 0;
      }
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlaylistMode playlistMode = this.activity.getPlaylistMode();
      Playlist expandedPlaylist = Audio50917_PlaylistManager.getCurrentPlaylist();
      if (expandedPlaylist != null)
      {
        this.activity.playlist = expandedPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(playlistMode);
        Audio50917.syncServicePlaylist(this.activity, this.activity.playlist);
        Audio50917.bindPlaylist(this.activity, this.activity.getListView());
        Audio50917.updateModeIndicators(this.activity);
        if (handOver != 0)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
        Audio50917 caching = this.activity;
        Audio50917.shouldLogCacheStatus();
      }
      // The spinner is hidden even when the manager supplied no playlist.
      this.activity.hideRefreshProgress();
    }
    else if ((!"application.khassida.touba.com.Audio50917.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        && ("application.khassida.touba.com.Audio50917.PlaylistManager.broadcast.ERROR".equals(action)))
    {
      String status = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");
      if (status != null)
      {
        // valueOf throws for a status name PlaylistStatus lacks; statuses other than
        // ERROR_EXPANDING are ignored.
        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
        switch (playlistStatus)
        {
        case ERROR_EXPANDING:
          this.activity.hideRefreshProgress();
          break;
        default:
          break;
        }
      }
    }
  }
}
