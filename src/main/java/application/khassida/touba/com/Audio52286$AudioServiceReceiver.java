/*
 * Turns the player service's state, position, now-playing text and error broadcasts into changes
 * to the activity's seek bar, time labels, title, play and pause buttons and list rows. It reads
 * and writes the activity's package-visible fields directly (seekBar, currentTimeView,
 * progressUpdater, statusText, audioService), so those fields are state shared with the activity.
 * The activity creates and registers it in onStart and unregisters it in onStop, so broadcasts
 * sent while the screen is stopped are never seen. TRACK_CHANGED is in the activity's filter but
 * matches no branch here, so it changes nothing.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Applies player broadcasts to the activity, but only while the service is playing this activity's
 * playlist.
 */
public class Audio52286$AudioServiceReceiver extends BroadcastReceiver {
	final Audio52286 activity;

	public Audio52286$AudioServiceReceiver(Audio52286 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		// When the activity is unbound or shows a different playlist, every action is dropped,
		// errors included.
		if (activity.isPlayingPlaylist()) {
			if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName =
						intent.getStringExtra("application.khassida.touba.com.extra.STATE");
				intent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
				// A null or unknown state name makes valueOf throw.
				PlayerState newState = PlayerState.valueOf(stateName);

				// States without a case fall to default and change nothing except the list refresh
				// after the switch.
				switch (newState) {
				// A new track is loading, so the title comes from the service, the pause button
				// shows, and the position resets to 0 and "0:00" before any POSITION_CHANGED
				// arrives.
				case Preparing: {
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}

					activity.updatePlayPauseButtons(true);

					if (activity.progressUpdater != null
							&& activity.currentTimeView != null) {
						activity.progressUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setCurrentTimeText("0:00");
					break;
				}

				case Stopped: {
					// onStop nulls the cached seek bar, so it is looked up again here before being
					// reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setCurrentTimeText("0:00");
					activity.updatePlayPauseButtons(false);

					if (activity.progressUpdater != null
							&& activity.currentTimeView != null) {
						activity.progressUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					boolean haveTitle = false;

					// Clears the title after a stop, unless it already shows the no_track
					// placeholder.
					if (activity.statusText != null) {
						// statusText is the last title passed to setTrackTitle, so the placeholder
						// test compares that string, not what the view shows.
						haveTitle = !activity.statusText.equals(activity.getString(R.string.no_track));
					}

					if (haveTitle) {
						activity.setTrackTitle("");
					}
					break;
				}

				case Playing: {
					// updateSeekBar also sets the bar's max, the title and both times, and
					// schedules the one-second tick while playing.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);

					if (activity.progressUpdater != null
							&& activity.currentTimeView != null) {
						activity.progressUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					break;
				}

				// No other state starts the ticker, so the time label blinks only while paused.
				case Paused: {
					activity.updatePlayPauseButtons(false);

					if (activity.progressUpdater != null) {
						activity.progressUpdater.start();
					}

					break;
				}

				default: {
					break;
				}
				}

				// Every state change redraws the rows so each row's playing mark stays current.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();

				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(action)) {
				// A position that arrives while no seek bar is cached is dropped, label included.
				// The same int feeds the bar and the label, so it must be in the unit of the max
				// that updateSeekBar sets from getDuration.
				if (activity.seekBar != null) {
					final int newPosition =
							intent.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(newPosition);
					activity.setCurrentTimeText(TimeFormatter.format(newPosition));
				}
			} else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
				boolean haveText = (text != null && text.length() != 0);

				// Empty text becomes the no_track placeholder. Real text that arrives while
				// stopped over a real title blanks the title instead.
				if (!haveText) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}

				activity.setTrackTitle(text);
			} else if ("application.khassida.touba.com.broadcast.ERROR".equals(action)) {
				final String errorMessage =
						intent.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");

				// A null message leaves the current title in place.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
