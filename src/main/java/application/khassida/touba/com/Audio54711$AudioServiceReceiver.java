/*
 * Keeps the screen's seek bar, elapsed time, track title and play or pause buttons in step with
 * the audio service's broadcasts. Each broadcast is dropped unless the service is playing this
 * screen's playlist, as isPlayingPlaylist reports. State changes also make the list redraw its
 * rows. Position, now-playing text and error broadcasts touch only the controls.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio54711$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor and used without a null check, so the receiver must be built
     * with a real screen.
     */
    final Audio54711 activity;

    public Audio54711$AudioServiceReceiver(Audio54711 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Playback of any other playlist, or no bound service, leaves these controls untouched.
        if (activity.isPlayingPlaylist()) {
            if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("application.khassida.touba.com.extra.STATE");
                intent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
                // valueOf needs an exact enum constant name; a missing or unknown state extra
                // throws here, before any control changes.
                PlayerState playerState = PlayerState.valueOf(state);
                switch (playerState) {
                    case Playing:
                        activity.refreshSeekBar();
                        activity.updatePlayButtons(true);
                        activity.showCurrentTime();
                        break;
                    // A track is starting: the title comes from the service, and the bar and clock
                    // restart at zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getTitle());
                        }

                        activity.updatePlayButtons(true);
                        activity.showCurrentTime();

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setCurrentTime("0:00");
                        break;
                    case Paused:
                        activity.updatePlayButtons(false);
                        activity.resumeDisplay();
                        break;
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayButtons(false);
                        activity.showCurrentTime();

                        // The no-track message stays; any other title is blanked once playback
                        // stops.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // Rows redraw so each one shows the new player state.
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        // The extra defaults to 0, so a broadcast without it sends both the bar
                        // and the clock back to the start.
                        int position = intent.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        activity.setCurrentTime(TimeFormatter.format(position));
                    }

                } else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
                    // Empty or missing text shows the no-track message. Non-empty text is blanked
                    // when the service is stopped and the title isn't that message, the same rule
                    // as the Stopped branch.
                    if (text != null && text.length() != 0) {
                        if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            text = "";
                        }
                    } else {
                        text = activity.getString(R.string.no_track);
                    }

                    activity.setTrackTitle(text);
                } else if (!"application.khassida.touba.com.broadcast.TRACK_CHANGED".equals(action)) {
                    if ("application.khassida.touba.com.broadcast.ERROR".equals(action)) {
                        String errorMessage = intent.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");
                        if (errorMessage != null) {
                            activity.setTrackTitle(errorMessage);
                        }
                    }
                }
            }
        }

    }
}
