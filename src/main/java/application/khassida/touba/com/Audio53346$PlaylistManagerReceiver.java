/*
 * Reacts to the playlist manager's broadcasts for the owning activity. LOADED and EXPANDED take
 * the finished playlist from the manager's static holder, reapply the saved repeat and shuffle
 * modes, hand it to the player service and bind it to the list. NOT_LOADED starts an expansion
 * from the resource arrays, whose result comes back as EXPANDED or ERROR. An ERROR with status
 * ERROR_EXPANDING hides the refresh spinner.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio53346$PlaylistManagerReceiver extends BroadcastReceiver
{
   final Audio53346 activity;

   public Audio53346$PlaylistManagerReceiver(final Audio53346 activity)
   {
      this.activity = activity;
   }

   public void onReceive(final Context context, final Intent intent)
   {
      // isNew ends false when no service is bound or the service holds a different, non-null
      // playlist; it stays true when the service has no playlist or the same one. Example: service
      // null gives false, so the later setPlaylist call only runs with a bound service.
      boolean isNew = true;
      final String action = intent.getAction();
      if ("application.khassida.touba.com.Audio53346.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
         if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
         {
            isNew = false;
         }
         // The modes are read from shared preferences before the playlist is swapped, so the
         // loaded playlist takes the user's current settings instead of whatever it was stored
         // with.
         final RepeatMode repeatMode = activity.getRepeatMode();
         final PlaylistMode playlistMode = activity.getShuffleMode();
         final Playlist plist = Audio53346_PlaylistManager.getPlaylist();
         if (plist != null)
         {
            // activity.playlist is replaced before syncServicePlaylist runs, so inside that method
            // the new playlist and the activity's playlist are the same object.
            activity.playlist = plist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);
            Audio53346.syncServicePlaylist(activity, activity.playlist);
            Audio53346.bindList(activity, activity.getListView());
            Audio53346.refreshModeIndicators(activity);
            // Only the load path saves here; the expand request already asks the manager to save
            // after expanding.
            activity.savePlaylist();
            if (isNew)
            {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refreshPlaylist();
            }
            Audio53346.shouldUpdateSeekBar();
            activity.updateSeekBar();
            Audio53346.shouldRestoreSeekBar();
            // A service paused on this playlist gets its blinking time back after the UI is
            // rebuilt.
            if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused)
            {
               Audio53346.startProgressBlink(activity);
            }
            Audio53346.shouldRefreshCacheState();
         }
      }
      else if ("application.khassida.touba.com.Audio53346.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
         // No stored playlist could be used, so it is rebuilt from the resource arrays.
         activity.expandPlaylist();
      }
      else if ("application.khassida.touba.com.Audio53346.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
         if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
         {
            isNew = false;
         }
         final RepeatMode repeatMode = activity.getRepeatMode();
         final PlaylistMode playlistMode = activity.getShuffleMode();
         final Playlist plist = Audio53346_PlaylistManager.getPlaylist();
         if (plist != null)
         {
            activity.playlist = plist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);
            Audio53346.syncServicePlaylist(activity, activity.playlist);
            Audio53346.bindList(activity, activity.getListView());
            Audio53346.refreshModeIndicators(activity);
            if (isNew)
            {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refreshPlaylist();
            }
            Audio53346.shouldRefreshCacheState();
         }
         // The spinner is hidden even when the manager returned no playlist.
         activity.hideRefreshProgress();
      }
      else if (!"application.khassida.touba.com.Audio53346.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
            && "application.khassida.touba.com.Audio53346.PlaylistManager.broadcast.ERROR".equals(action))
      {
         final String statusText = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");
         if (statusText != null)
         {
            // valueOf throws IllegalArgumentException if the status extra holds a name
            // PlaylistStatus does not define.
            final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusText);
            switch (playlistStatus)
            {
               case ERROR_EXPANDING:
                  activity.hideRefreshProgress();
                  break;
               default:
                  break;
            }
         }
      }
   }
}
