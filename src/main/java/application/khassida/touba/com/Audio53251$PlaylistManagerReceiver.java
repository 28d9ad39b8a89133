/*
 * Applies the playlist manager's results to the activity. LOADED and EXPANDED take the playlist
 * from the manager's static slot, reapply the stored repeat and playlist modes, hand it to the
 * service and rebuild the list and indicators. NOT_LOADED falls back to expanding from resources,
 * whose result later arrives as EXPANDED. The receiver exists only between onStart and onStop, so
 * results broadcast outside that window are not seen.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

/**
 * Applies manager results. LOADED and EXPANDED replace the activity playlist, reapply the stored
 * modes and sync with the service. A failed load triggers an expand, and an expand error hides the
 * spinner.
 */
public class Audio53251$PlaylistManagerReceiver extends BroadcastReceiver
{
   /**
    * Set once by the constructor; every branch acts on the activity through it.
    */
   final Audio53251 activity;

   public Audio53251$PlaylistManagerReceiver(Audio53251 activity)
   {
      this.activity = activity;
   }

   @Override
   public void onReceive(final Context context,
                         final Intent intent)
   {
      final String action = intent.getAction();
      if ("application.khassida.touba.com.Audio53251.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
         // Computed before the playlist is replaced. It is true when a service exists and either
         // has no playlist or holds one that matches the old list. A service playing another list
         // gives false and is left alone.
         final boolean reset = !(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist));
         // Read the repeat mode
         RepeatMode repeatMode = activity.getRepeatMode();
         final PlaylistMode playlistMode = activity.getPlaylistMode();
         Playlist lastPlaylist = null;
         // The manager hands the playlist over through this static slot rather than in the intent;
         // a null slot skips every update in this branch.
         if ((lastPlaylist = Audio53251_PlaylistManager.getCurrentPlaylist()) != null)
         {
            // Get the updated cached playlist
            activity.playlist = lastPlaylist;
            // The stored modes override whatever the loaded file contained.
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);
            // Keeps the service's current track when it already plays this list, and leaves a
            // service playing an unrelated list untouched.
            activity.syncServicePlaylist(activity.playlist);
            // Update the list adapter
            final ListView listView = activity.getListView();
            activity.updateListAdapter(listView);
            activity.updateIndicators();
            // A loaded playlist is saved back at once.
            activity.savePlaylist();
            // reset was computed from the old playlist before the field changed, and it can only
            // be true when audioService was non-null at that point.
            if (reset)
            {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.reset();
            }
            activity.updateSeekBar();
            // Run after updateSeekBar so that a paused player gets its blinking time started on
            // top of the refreshed bar.
            if (activity.audioService != null && activity.isPlaying())
            {
               // updateSeekBar does not start the blink, so it is started here for a paused
               // player.
               if (activity.audioService.getState() == PlayerState.Paused)
               {
                  activity.startProgressUpdater();
               }
            }
         }
      }
      else if ("application.khassida.touba.com.Audio53251.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
         // Expand playlist if not loaded
         activity.expandPlaylist();
      }
      else if ("application.khassida.touba.com.Audio53251.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
         // Same test as in the LOADED branch, also evaluated before activity.playlist is replaced.
         final boolean reset = !(activity.audioService == null ||
                               activity.audioService.getPlaylist() != null &&
                               !activity.audioService.getPlaylist().matches(activity.playlist));
         // Read the repeat mode
         RepeatMode repeatMode = activity.getRepeatMode();
         final PlaylistMode playlistMode = activity.getPlaylistMode();
         Playlist lastPlaylist = null;
         if ((lastPlaylist = Audio53251_PlaylistManager.getCurrentPlaylist()) != null)
         {
            // Get the updated cached playlist
            activity.playlist = lastPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);
            activity.syncServicePlaylist(activity.playlist);
            // Update the list adapter
            final ListView listView = activity.getListView();
            activity.updateListAdapter(listView);
            activity.updateIndicators();
            // savePlaylist is not called here, because the EXPAND request already asks the manager
            // to save after expanding.
            if (reset)
            {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.reset();
            }
         }
         // Hidden even when the manager returned no playlist.
         activity.hideProgressIndicator();
      }
      else if ("application.khassida.touba.com.Audio53251.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
      {
         // Ignored
      }
      else if ("application.khassida.touba.com.Audio53251.PlaylistManager.broadcast.ERROR".equals(action))
      {
         // Get the status
         final String statusText = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");
         if (statusText != null)
         {
            // valueOf throws on an unknown status name; only ERROR_EXPANDING is acted on, and
            // other errors leave the spinner as it is.
            final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
            // Any other status falls out of the switch, so the spinner keeps showing until another
            // broadcast or onStop hides it.
            switch (status)
            {
            case ERROR_EXPANDING:
               activity.hideProgressIndicator();
               break;
            }
         }
      }
   }
}
