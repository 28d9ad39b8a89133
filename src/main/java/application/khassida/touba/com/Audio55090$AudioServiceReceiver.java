/*
 * Turns the audio service's broadcasts into updates of the Audio55090 screen. onReceive first
 * checks that the activity's playlist is the one the service holds. It then branches on the intent
 * action. State changes toggle the play and pause buttons, reset or refresh the seek bar and
 * redraw the list. Position changes move the seek bar and the time text. Now-playing text and
 * error messages replace the track title. The receiver reads and writes the activity's
 * package-visible fields (audioService, seekBar, statusText) directly, so the activity must keep
 * them current while the receiver is registered.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio55090$AudioServiceReceiver extends BroadcastReceiver {
    final Audio55090 activity;

    public Audio55090$AudioServiceReceiver(Audio55090 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Maps the state name carried by the broadcast to a PlayerState. A missing extra, or a name
     * that matches no constant, yields null, so an unknown state is dropped rather than letting
     * valueOf throw inside onReceive.
     */
    private static PlayerState parseState(String name) {
        if (name == null) {
            return null;
        }
        try {
            return PlayerState.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onReceive(Context ctxt, Intent intent) {
        String action;
        String statusText;
        BaseAdapter adapter;
        String stateName;

        action = intent.getAction();
        // Every action is ignored unless the activity's playlist is the same playlist the service
        // holds, so a service playing another playlist leaves this screen untouched.
        if (activity.isPlayingPlaylist()) {
            if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action)) {
                stateName = intent.getStringExtra("application.khassida.touba.com.extra.STATE");
                intent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
                PlayerState state = parseState(stateName);
                // An unrecognised state returns here, before the list is redrawn.
                if (state == null) {
                    return;
                }
                switch (state) {
                    // A track is about to start: the title comes from the service, the pause
                    // button replaces play, any blinking stops, and the seek bar and elapsed time
                    // go back to 0 and 0:00.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.showCurrentTime();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    // On stop the progress is reset and play is shown. The title is blanked unless
                    // it currently shows the no-track string, so that placeholder survives a stop.
                    case Stopped:
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        activity.showCurrentTime();
                        statusText = activity.statusText;
                        if (statusText != null) {
                            if (!statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                        }
                        break;
                    // updateSeekBar reads duration and position from the service and schedules the
                    // next one-second refresh while audio plays.
                    case Playing:
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.showCurrentTime();
                        break;
                    // Paused keeps play visible and makes the elapsed time blink until a
                    // Preparing, Stopped or Playing state calls showCurrentTime.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.blinkCurrentTime();
                        break;
                    default:
                        break;
                }
                // Every handled state ends by redrawing the list rows, so they are rebuilt against
                // the new player state.
                adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position extra defaults to 0 when absent. The same value drives the seek
                    // bar and the formatted time text, and nothing is done when the seek bar has
                    // not been looked up yet.
                    int pos = intent.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTimeText(TimeFormatter.format(pos));
                }
                return;
            }
            if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                statusText = intent.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no-track string. A real text is swapped for
                // an empty title when the service is stopped and the title is not already the
                // no-track string, which matches what the Stopped case leaves on screen.
                if (statusText == null || statusText.length() == 0) {
                    statusText = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
                        if (activity.statusText != null) {
                            if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                statusText = "";
                            }
                        }
                    }
                }
                activity.setTrackTitle(statusText);
                return;
            }
            // Track changes are accepted and need no handling here.
            if ("application.khassida.touba.com.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            }
            if ("application.khassida.touba.com.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a broadcast without a message leaves the
                // title as it was.
                statusText = intent.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");
                if (statusText != null) {
                    activity.setTrackTitle(statusText);
                }
                return;
            }
        }
    }
}
