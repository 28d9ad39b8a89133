/*
 * Routes AudioService broadcasts by action to the owning activity's player widgets. State changes
 * drive the play/pause buttons, seek bar, time text and ticker. Position changes move the seek bar
 * and time text, and text changes and errors set the title. Every update goes through owner
 * fields, and progressBar, indeterminateProgress, blinkView and audioService may each be null, so
 * each is checked before use. After any handled state change the list adapter is refreshed, so the
 * rows reflect the new state.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the owner's player controls from AudioService broadcasts. It is registered only between
 * onStart and onStop, and ignores everything while the service holds another playlist.
 */
public class Audio55089$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor; every handler reads and writes the owner's widgets and
     * audioService through it.
     */
    final Audio55089 owner;
    
    public Audio55089$AudioServiceReceiver(Audio55089 owner) {
        this.owner = owner;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Do not update the UI if we are not currently the playing application
        if (owner.isPlayingCurrentPlaylist()) {
            // Actions are matched with equals on the constant, so a null or unrecognised action
            // falls through every branch and changes nothing.
            String action = intent.getAction();
            if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action)) {
                // PlayerState.valueOf throws for a missing or unknown state name.
                String stateString = intent.getStringExtra("application.khassida.touba.com.extra.STATE");
                intent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
                switch (PlayerState.valueOf(stateString)) {
                // Preparing, Playing and Stopped stop the ticker and show the current time again.
                // Paused starts the ticker.
                case Preparing:
                    // Show the title being prepared
                    if (owner.audioService != null) {
                        // The title is refreshed only when the service is bound; otherwise the
                        // previous title stays.
                        owner.setTrackTitle(owner.audioService.getNowPlayingText());
                    }
                    owner.updatePlayPauseButtons(true);
                    // The ticker is stopped and the blink view shown only when both views are
                    // cached; if either is null, neither is touched.
                    if (owner.indeterminateProgress != null && owner.blinkView != null) {
                        owner.indeterminateProgress.stop();
                        owner.blinkView.setVisibility(View.VISIBLE);
                    }
                    if (owner.progressBar != null) {
                        // Initialize the seek bar
                        owner.progressBar.setProgress(0);
                    }
                    // Resetting both the bar and the time text here means a newly prepared track
                    // shows zero before any position broadcast arrives.
                    owner.setCurrentTimeText("0:00");
                    break;
                    
                case Playing:
                    // Update the seek bar
                    owner.onAudioServiceConnected();
                    // Playing passes true to the buttons, as Preparing does, while Paused and
                    // Stopped pass false.
                    owner.updatePlayPauseButtons(true);
                    if (owner.indeterminateProgress != null && owner.blinkView != null) {
                        owner.indeterminateProgress.stop();
                        owner.blinkView.setVisibility(View.VISIBLE);
                    }
                    break;
                    
                case Paused:
                    owner.updatePlayPauseButtons(false);
                    if (owner.indeterminateProgress != null) {
                        owner.indeterminateProgress.start();
                    }
                    break;
                    
                case Stopped:
                    // Reset to 0:00
                    if (owner.progressBar == null) {
                        // The seek bar is looked up again if it is not cached, so later
                        // POSITION_CHANGED broadcasts, which skip a null bar, can move it.
                        owner.progressBar = (SeekBar) owner.findViewById(R.id.seekbar);
                    }
                    if (owner.progressBar != null) {
                        owner.progressBar.setProgress(0);
                    }
                    owner.setCurrentTimeText("0:00");
                    owner.updatePlayPauseButtons(false);
                    if (owner.indeterminateProgress != null && owner.blinkView != null) {
                        owner.indeterminateProgress.stop();
                        owner.blinkView.setVisibility(View.VISIBLE);
                    }

                    // The no-track placeholder is kept when stopped, and any real title is
                    // cleared.
                    if (owner.statusText == null || 
                            owner.statusText.equals(owner.getString(R.string.no_track))) {
                        // Keep the current status text
                    } else {
                        // Clear the status text
                        owner.setTrackTitle("");
                    }
                    break;
                }
                        
                // Update the list to show and hide pause and play icons
                BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(action)) {
                if (owner.progressBar != null) {
                    // The position defaults to 0 when the extra is absent. It is ignored while no
                    // seek bar is cached.
                    int position = intent.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", 0);
                    // The bar and the time text get the same value, so they stay in step; for
                    // example, a SEEK_POSITION of 0 puts the bar at its start and formats the text
                    // from 0.
                    owner.progressBar.setProgress(position);
                    String timeText = TimeFormatter.format(position);
                    owner.setCurrentTimeText(timeText);
                }
            } else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no-track placeholder. While stopped, new text replaces
                // only a missing or placeholder status; a real title is cleared instead.
                if (text == null || text.length() == 0) {
                    // Use the default text
                    text = owner.getString(R.string.no_track);
                } else {
                    // For example, text "Song A" arriving while the service is Stopped and the
                    // status shows "Song B" becomes "", which clears the title; if the placeholder
                    // is showing, it becomes "Song A". When audioService is null, the new text is
                    // always used.
                    if (owner.audioService != null && 
                            owner.audioService.getPlayerState() == PlayerState.Stopped) {
                        if (owner.statusText == null || 
                                owner.statusText.equals(owner.getString(R.string.no_track))) {
                            // Use the new text
                        } else {
                            // Clear the text while stopped
                            text = "";
                        }
                    }
                }
                owner.setTrackTitle(text);
            } else if ("application.khassida.touba.com.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do on a track change
            } else if ("application.khassida.touba.com.broadcast.ERROR".equals(action)) {
                // A null message leaves the title unchanged.
                String message = intent.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");
                if (message != null) {
                    owner.setTrackTitle(message);
                }
            }
        }
    }
}
