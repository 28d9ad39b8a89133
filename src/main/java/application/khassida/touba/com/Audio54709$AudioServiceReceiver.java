/*
 * Mirrors the audio service's broadcasts on the Audio54709 screen it was built with. onReceive
 * branches on the action. STATE_CHANGED sets the play/pause buttons, seek bar, time text and
 * blinking for each PlayerState, then redraws the list rows. POSITION_CHANGED moves the seek bar
 * and time, and NOW_PLAYING_TEXT_CHANGED and ERROR set the title line. It reads and writes the
 * activity's package-visible fields (seekBar, currentTimeView, progressTimer, statusText,
 * audioService) directly, so it shares that state with refreshPlayerState. The activity registers
 * it without a handler in onStart and unregisters it in onStop, so onReceive runs on the main
 * thread alongside the activity's own UI code.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

// handle receiving broadcasts from the AudioService
public class Audio54709$AudioServiceReceiver extends
        BroadcastReceiver {

    /**
     * Set once in the constructor, so one receiver always updates the same activity instance. A
     * new receiver is built on each onStart after onStop has cleared the old one.
     */
    final Audio54709 activity;

    public Audio54709$AudioServiceReceiver(final Audio54709 act) {
        activity = act;
    }

    @Override
    public void onReceive(final Context context,
                          final Intent intent) {
        // A null action equals none of the constants below, because each test calls equals on the
        // constant. Such a broadcast is ignored without an exception.
        final String action = intent.getAction();

        // Every broadcast is ignored unless the service is on the visible playlist, so playback of
        // another list never changes these controls.
        if (activity.isPlaylistPlaying()) {

            if ("application.khassida.touba.com.broadcast.STATE_CHANGED".
                    equals(action)) {
                String state = intent.getStringExtra(
                        "application.khassida.touba.com.extra.STATE");
                intent.getIntExtra(
                        "application.khassida.touba.com.extra.PLAYER_TYPE",
                        0);
                // The STATE extra must be a PlayerState constant name; a missing or unknown value
                // makes valueOf throw.
                final PlayerState stateCorrectCast = PlayerState.valueOf(state);
                switch (stateCorrectCast) {
                    // Preparing shows the pause button early and resets the time to 0:00 before
                    // the duration is known.
                    case Preparing:
                        // A Preparing broadcast that arrives while audioService is still null
                        // leaves the title as it was.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(
                                    activity.audioService.getNowPlayingText());
                        }
                        // show pause button
                        activity.updatePlayPauseButtons(true);
                        // The ticker and the cached time view must both exist. Stopping the blink
                        // and then forcing the view VISIBLE leaves a steady time display, whatever
                        // point the blink had reached.
                        if (activity.progressTimer != null &&
                                activity.currentTimeView != null) {
                            activity.progressTimer.stopBlinking();
                            activity.currentTimeView.
                                    setVisibility(View.VISIBLE);
                        }
                        // reset seek bar and time view
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        // setCurrentTime finds and caches the time view itself when the field is
                        // null, so this runs even where the visibility check above was skipped.
                        activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        // Re-reads position and duration from the service, which also schedules
                        // the next progress update.
                        activity.refreshPlayerState();
                        // hide play button
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null &&
                                activity.currentTimeView != null) {
                            activity.progressTimer.stopBlinking();
                            activity.currentTimeView.
                                    setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // Paused keeps the last time on screen and makes it blink.
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null) {
                            activity.progressTimer.startBlinking();
                        }
                        break;
                    case Stopped:
                        // reset seek bar and time view
                        if (activity.seekBar == null) {
                            // onStop clears seekBar. This case looks it up again, the Playing case
                            // gets it back through refreshPlayerState, and Preparing and position
                            // updates use only the cached field.
                            activity.seekBar = (SeekBar) activity.
                                    findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null &&
                                activity.currentTimeView != null) {
                            activity.progressTimer.stopBlinking();
                            activity.currentTimeView.
                                    setVisibility(View.VISIBLE);
                        }
                        // After a stop the title is blanked, unless it already shows the no_track
                        // text.
                        if (activity.statusText != null) {
                            // Compares strings, not views: statusText holds whatever was last
                            // passed to setTrackTitle, including the blank set here. A repeated
                            // Stopped broadcast therefore keeps the title blank.
                            if (!activity.statusText.
                                    equals(activity.getString(
                                            R.string.no_track))) {
                                activity.setTrackTitle(
                                        "");
                            }
                        }
                        break;
                    // Any other state changes no control and goes straight to the adapter refresh
                    // below.
                    default:
                        break;
                }

                // Rows are redrawn so they show the new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                // getListAdapter stays null until refreshList first sets an adapter, so a state
                // change before the playlist is shown redraws nothing.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".
                    equals(action)) {
                // Position updates are dropped while no seek bar is cached.
                if (activity.seekBar != null) {
                    // refreshPlayerState sets the bar's maximum from audioService.getDuration, so
                    // this value is on that scale. A missing extra reads as 0 and shows as the
                    // time for 0.
                    int seekPosition = intent.getIntExtra(
                            "application.khassida.touba.com.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(
                            TimeFormatter.format(seekPosition));
                }
            } else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED".
                    equals(action)) {
                String text = intent.
                        getStringExtra(
                                "application.khassida.touba.com.extra.NOW_PLAYING_TEXT");

                // Empty text shows no_track. While stopped, a real title is replaced by an empty
                // string unless no_track is already showing.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                        activity.audioService.getState() ==
                                PlayerState.Stopped) {
                    // A null statusText means setTrackTitle has not run yet, and the incoming
                    // title is then kept even while stopped.
                    if (activity.statusText != null) {
                        if (!activity.statusText.
                                equals(activity.getString(
                                        R.string.no_track))) {
                            text = "";
                        }
                    }
                }

                // setTrackTitle also stores the text in statusText, which the Stopped case and
                // this branch compare with no_track on the next broadcast.
                activity.setTrackTitle(text);
            } else if ("application.khassida.touba.com.broadcast.TRACK_CHANGED".
                    equals(action)) {
            } else if ("application.khassida.touba.com.broadcast.ERROR".
                    equals(action)) {
                final String message = intent.getStringExtra(
                        "application.khassida.touba.com.extra.ERROR_MESSAGE");

                // The error message replaces the title line; a null message is ignored.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
