/*
 * Reacts to playlist manager broadcasts for the owner activity. Loaded and expanded results both
 * read the list from the manager's static slot and stamp it with the preference modes. The list
 * then becomes the owner's playlist, is pushed to the list view and indicators, and is handed to
 * the service when the service was following the old list. A not-loaded result starts an
 * expansion. An expansion error hides the progress spinner that an expanded result would otherwise
 * hide.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the manager's load and expand results to the owner. The repeat and playlist modes come
 * from the preferences, overriding whatever the loaded list carried.
 */
public class Audio55089$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor; all results are written into this activity's fields.
     */
    final Audio55089 owner;

    public Audio55089$PlaylistManagerReceiver(Audio55089 owner) {
        this.owner = owner;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The flag must be computed before owner.playlist is replaced, since isSameAs compares
        // against the old list. If the service holds list A and owner.playlist is A, a loaded B is
        // handed over; if the service holds another list C, it keeps C.
        if ("application.khassida.touba.com.Audio55089.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Check, before replacing the playlist, whether the service
            // should be handed the new one afterwards
            boolean replacingServicePlaylist = owner.audioService != null && 
                    (owner.audioService.getPlaylist() == null || 
                    owner.audioService.getPlaylist().isSameAs(owner.playlist));

            // Try to get the playlist mode from the preference, if any
            RepeatMode repeatMode = owner.getRepeatMode();
            // Both modes are read before the new list is taken and read again below for the
            // indicators, so the list and the indicators both show the stored preference values.
            PlaylistMode playlistMode = owner.getPlaylistMode();

            // The list comes through the manager's static slot. A null slot means the broadcast
            // changes nothing.
            Playlist currentPlaylist = Audio55089_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                // The slot's object itself becomes owner.playlist, so the mode setters below act
                // on the same instance the slot refers to.
                owner.playlist = currentPlaylist;
                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlaylistMode(playlistMode);

                // Hand the new playlist to the service, keeping its current track
                owner.syncServicePlaylist(owner.playlist);
    
                // Update the list to show the new playlist and highlight
                // the current track in the list
                owner.updateListAdapter(owner.getListView());
                
                owner.updateShuffleIndicator(owner.getPlaylistMode());
                owner.updateRepeatIndicator(owner.getRepeatMode());
                
                // A loaded list is saved again right away. An expanded one is not, since the
                // expand request already asks the manager to save.
                owner.savePlaylist();
                // The service gets the new list only if it had none or was on the old one.
                if (replacingServicePlaylist) {
                    // The flag is false whenever audioService was null before the update.
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.refresh();

                }
                
                // Activate the seek bar
                owner.onAudioServiceConnected();
            
                // Restart the indeterminate progress if the current playlist is paused
                if (owner.audioService != null && 
                        owner.isPlayingCurrentPlaylist() &&
                        (owner.audioService.getPlayerState() == PlayerState.Paused)) {
                    // The ticker is restarted only when this activity's list is playing and the
                    // service is paused, matching what a Paused state broadcast does.
                    if (owner.indeterminateProgress != null) {
                        owner.indeterminateProgress.start();
                    }
                }
            }
        } else if ("application.khassida.touba.com.Audio55089.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Expand the playlist
            owner.expandPlaylist();
        } else if ("application.khassida.touba.com.Audio55089.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Check, before replacing the playlist, whether the service
            // should be handed the new one afterwards
            boolean replacingServicePlaylist = owner.audioService != null && 
                    (owner.audioService.getPlaylist() == null || 
                    owner.audioService.getPlaylist().isSameAs(owner.playlist));

            // Try to get the playlist mode from the preference, if any
            RepeatMode repeatMode = owner.getRepeatMode();
            PlaylistMode playlistMode = owner.getPlaylistMode();

            Playlist currentPlaylist = Audio55089_PlaylistManager.getCurrentPlaylist();
            // Unlike the loaded branch, the seek bar and the paused ticker are left alone here,
            // and the spinner below is hidden even when the slot is null.
            if (currentPlaylist != null) {
                owner.playlist = currentPlaylist;
                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlaylistMode(playlistMode);

                // Hand the new playlist to the service, keeping its current track
                owner.syncServicePlaylist(owner.playlist);
    
                // Update the list to show the new playlist and highlight
                // the current track in the list
                owner.updateListAdapter(owner.getListView());
                
                owner.updateShuffleIndicator(owner.getPlaylistMode());
                owner.updateRepeatIndicator(owner.getRepeatMode());
                
                // This follows the same hand-over rule as the loaded branch, using the flag taken
                // before owner.playlist changed.
                if (replacingServicePlaylist) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.refresh();

                }
            }

            // Stop showing progress
            owner.hideExpandingProgress();
        } else if ("application.khassida.touba.com.Audio55089.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do once the playlist is saved
        } else if ("application.khassida.touba.com.Audio55089.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR_EXPANDING is handled, and it hides the spinner. A missing status does
            // nothing, while an unknown name makes valueOf throw.
            String statusString = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                // Any other status value passes through the switch untouched and leaves the
                // spinner as it is.
                case ERROR_EXPANDING:
                    owner.hideExpandingProgress();
                    break;
                }
            }
        }
    }
}
