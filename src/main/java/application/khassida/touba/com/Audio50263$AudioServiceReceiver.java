/*
 * Keeps the owning screen's seek bar, time text, play and pause buttons, track title and list in
 * step with audio service broadcasts. Every broadcast is ignored unless isPlaybackActive reports
 * that the service holds the screen's own playlist. A state change switches on the PlayerState
 * name carried in the STATE extra. Position changes move the seek bar, and title changes and
 * errors go through setTrackTitle, which also records statusText. The receiver reads and writes
 * the activity's package-level fields directly, including seekBar, updateTicker, timeCurrentView,
 * statusText and audioService.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives broadcasts from the audio service.
 */
public class Audio50263$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity to whom this receiver belongs.
     */
    final Audio50263 activity;

    public Audio50263$AudioServiceReceiver(Audio50263 activity) {
        this.activity = activity;
    }

    /**
     * Updates the activity for broadcasts about the current playlist.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // Broadcasts about a playlist other than the one shown, or arriving while no service is
        // bound, change nothing on screen.
        if (activity.isPlaybackActive()) {

        	// Update the state.
            if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("application.khassida.touba.com.extra.STATE");
                intent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException on an unknown name and
                // NullPointerException when the STATE extra is missing.
                switch (PlayerState.valueOf(stateString)) {

                // Start playing a track.
                case Playing:
                    // updateSeekBar re-reads duration and position from the service and schedules
                    // progressUpdater while it plays.
                    activity.updateSeekBar();
                    activity.updatePlayButtons(true);
                    if (activity.updateTicker != null) {
                        if (activity.timeCurrentView != null) {
                            // The ticker runs only in the Paused case, so every other state stops
                            // it and leaves the current time visible; this happens only if
                            // timeCurrentView has been looked up.
                            activity.updateTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                    }
                break;
	            
                case Paused:
                    activity.updatePlayButtons(false);
                    if (activity.updateTicker != null) {
                        activity.updateTicker.start();
                    }
                break;

                case Stopped:
                    // onStop clears seekBar, so it is looked up again before it is reset to zero.
                    if (activity.seekBar == null) {
                    	activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    activity.updatePlayButtons(false);
                    if (activity.updateTicker != null) {
                        if (activity.timeCurrentView != null) {
                            activity.updateTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                    }
                    // A showing "no track" message is kept; any other title is blanked once
                    // playback stops.
                    if (activity.statusText != null &&
                    		! activity.statusText.equals(activity.getString(R.string.no_track))) {
                    	activity.setTrackTitle("");
                    }
                break;

                // Start preparing a track to be played.
                case Preparing:
                    // The pause button shows while preparing, before any Playing broadcast, and
                    // progress restarts at 0:00.
                    if (activity.audioService != null) {
                    	activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }

                    activity.updatePlayButtons(true);

                    if (activity.updateTicker != null) {
                        if (activity.timeCurrentView != null) {
                            activity.updateTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                    }

                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                break;

                default:
                break;
                }

                // Rows are redrawn after any state change so they reflect the new player state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            // Update the audio track progress counter.
            else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position uses the same unit as the seek bar's maximum, which
                    // updateSeekBar takes from getDuration.
                    int position = intent.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                }
            }

            // Update the audio track title.
            else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
                // Null or empty text shows the "no track" string. When the service is stopped, any
                // other title is blanked unless "no track" is already shown. Example: stopped with
                // "Song A" shown, an incoming "Song B" sets the title to "".
                if (nowPlayingText == null ||
                		nowPlayingText.length() == 0) {
                	nowPlayingText = activity.getString(R.string.no_track);
                } else if (
                		activity.audioService != null &&
                		activity.audioService.getState() == PlayerState.Stopped &&
                		activity.statusText != null &&
                		! activity.statusText.equals(activity.getString(R.string.no_track))) {
                	nowPlayingText = "";
                }
                activity.setTrackTitle(nowPlayingText);
            }

            // Track changes need no handling here.
            else if ("application.khassida.touba.com.broadcast.TRACK_CHANGED".equals(action)) {
            }

            // Display an error message.
            else if ("application.khassida.touba.com.broadcast.ERROR".equals(action)) {
            	String message = intent.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");
		        // A missing message leaves the current title unchanged.
		        if (message != null) {
		        	activity.setTrackTitle(message);
		        }
            }
        }
    }
}
