/*
 * Applies playlist manager results to the activity: a loaded or expanded playlist replaces the
 * shown one, is merged with the service's current track and state, and is redrawn. When no saved
 * playlist exists it starts an expansion, and the refresh progress indicator is hidden when that
 * expansion ends or fails. The saved shuffle and repeat modes are reapplied to each incoming
 * playlist.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Observes changes to the playlist manager, to synchronize the changes
 * back to the UI.
 */
public class Audio53318$PlaylistManagerReceiver extends BroadcastReceiver {

    // The activity that created this PlaylistManagerReceiver.
    final Audio53318 activity;

    /**
     * Constructor.
     */
    public Audio53318$PlaylistManagerReceiver(Audio53318 pActivity) {
      activity = pActivity;
    }

    /**
     * Handles a broadcast from the playlist manager.
     *
     * @param context
     *          the context that this receiver belongs to.
     * @param intent
     *          the Intent that triggered this onReceive() method.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      // Stays true only if the service is bound and its playlist is null or the same as the shown
      // one; a true value therefore also guarantees audioService is non-null for the setPlaylist
      // call below.
      boolean updateService = true;
      String action = intent.getAction();

      // Broadcast after the saved playlist file was read.
      if ("application.khassida.touba.com.Audio53318.PlaylistManager.broadcast.PLAYLIST_LOADED"
          .equals(action)) {
        if (activity.audioService == null
            || activity.audioService.getPlaylist() != null
            && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
          updateService = false;
        }

        // Modes come from the saved preferences before the playlist is replaced, so the user's
        // last shuffle and repeat choices override whatever the loaded file holds.
        RepeatMode repeatMode = activity.getRepeatMode();
        PlaylistMode shuffleMode = activity.getShuffleMode();
        Playlist loadedPlaylist = Audio53318_PlaylistManager.getPlaylist();
        // A null result from the manager leaves the current playlist and UI unchanged.
        if (loadedPlaylist != null) {
          activity.playlist = loadedPlaylist;
          activity.playlist.setRepeatMode(repeatMode);
          activity.playlist.setPlaylistMode(shuffleMode);
          // Runs before the list refresh so the new playlist carries the service's current index
          // and player state when the rows are drawn.
          activity.syncServicePlaylist(activity.playlist);
          activity.refreshListAdapter(activity.getListView());
          activity.updateModeIcons();
          activity.savePlaylist();

          if (updateService) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.syncPlaylist();
          }

          activity.updatePlaybackUi();

          // A paused service gets the blinking time display back, as it would from a Paused state
          // broadcast.
          if (activity.audioService != null
              && activity.isPlayingPlaylist()
              && activity.audioService.getState() == PlayerState.Paused) {
            activity.blinkCurrentTime();
          }
        }
      } else if ("application.khassida.touba.com.Audio53318.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
          .equals(action)) {
        // No saved playlist is available, so expand it.
        activity.expandPlaylist();
      } else if ("application.khassida.touba.com.Audio53318.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
          .equals(action)) {
        if (activity.audioService == null
            || activity.audioService.getPlaylist() != null
            && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
          updateService = false;
        }

        RepeatMode repeatMode = activity.getRepeatMode();
        PlaylistMode shuffleMode = activity.getShuffleMode();
        Playlist loadedPlaylist = Audio53318_PlaylistManager.getPlaylist();
        // Same steps as the loaded case, except that the playlist is not saved here.
        if (loadedPlaylist != null) {
          activity.playlist = loadedPlaylist;
          activity.playlist.setRepeatMode(repeatMode);
          activity.playlist.setPlaylistMode(shuffleMode);
          activity.syncServicePlaylist(activity.playlist);
          activity.refreshListAdapter(activity.getListView());
          activity.updateModeIcons();

          if (updateService) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.syncPlaylist();
          }
        }

        // Hides the progress shown by expandPlaylist(), even when no playlist came back.
        activity.hideRefreshProgress();
      } else if (!"application.khassida.touba.com.Audio53318.PlaylistManager.broadcast.PLAYLIST_SAVED"
          .equals(action)
          && "application.khassida.touba.com.Audio53318.PlaylistManager.broadcast.ERROR"
          .equals(action)) {
        String statusStr = intent
            .getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");
        // Only ERROR_EXPANDING has an effect; a status that names no PlaylistStatus constant makes
        // valueOf throw.
        if (statusStr != null) {
          PlaylistStatus status = PlaylistStatus
              .valueOf(statusStr);
          switch (status) {
          case ERROR_EXPANDING:

            // Stop showing the pending progress
            // indicator.

            activity.hideRefreshProgress();

            break;

          default:
            break;
          }
        }
      }
    }
}
