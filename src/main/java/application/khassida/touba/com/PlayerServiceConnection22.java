/*
 * On connect, stores the player service, refreshes the seek bar and reconciles playlists. A
 * service with no playlist receives the activity's playlist. A matching playlist replaces the
 * activity's copy, so the activity, service and adapter share one instance. A non-empty playlist
 * that does not match is left in the service. Disconnect only clears serviceBound.
 */
package application.khassida.touba.com;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection22
  implements ServiceConnection 
{
  final Audio52283 activity;
  
  PlayerServiceConnection22(Audio52283 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) 
  {
    activity.audioService = (AudioService) ((ServiceBinder) service).getService();
    activity.serviceBound = true;
    activity.updateSeekBar();
    Audio52283.access$3900();
    PlayerState state = activity.audioService.getPlayerState();
    if (state == PlayerState.Paused)
    {
      Audio52283.access$6400(activity);
    }
    if (activity.playlist != null && activity.audioService != null)
    {
      Playlist playlist = activity.audioService.getPlaylist();
      // Null and size 0 are treated alike: the service has nothing loaded, so it takes over the
      // activity's playlist.
      if (playlist == null || playlist.size() == 0)
      {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.syncState();
        activity.audioService.setPlayIndex(Audio52283.access$4600());
      }
      else if (activity.playlist.matches(playlist))
      {
        // Adopts the service's instance, so the activity and then the adapter refer to the same
        // object the service holds.
        activity.playlist = playlist;
        activity.audioService.syncState();
        activity.audioService.setPlayIndex(Audio52283.access$4600());
        Audio52283.access$4600();
        PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
        if (adapter != null)
        {
          adapter.setPlaylist(playlist);
        }
      }
      Audio52283.access$4600();
      if (activity.pendingListScroll)
      {
        Audio52283.access$7200(activity);
        Audio52283.access$7300(activity);
      }
    }
    Audio52283.access$6700(activity);
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  { 
    activity.serviceBound = false;
  }
}
