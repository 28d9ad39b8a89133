/*
 * Turns AudioService broadcasts into footer updates on the Audio50709 screen that registers it in
 * onStart. Every action is ignored unless the screen's playlist is the one the service holds, so
 * broadcasts about another playlist never touch this screen. State changes reset or resume the
 * seek bar, time label, play and pause buttons and progress timer, then redraw the list. Position,
 * now-playing text and error broadcasts update the seek bar or the status text.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Define the receiver for AudioService events
 */
public class Audio50709$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen whose fields and helpers every branch reads and writes directly.
	 */
	final Audio50709 activity;

	public Audio50709$AudioServiceReceiver(Audio50709 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Only react when the service plays this activity's playlist
		if (activity.isPlayingPlaylist()) {
			if ("application.khassida.touba.com.broadcast.STATE_CHANGED"
					.equals(action)) {
				String stateName = intent
						.getStringExtra("application.khassida.touba.com.extra.STATE");
				intent.getIntExtra(
						"application.khassida.touba.com.extra.PLAYER_TYPE",
						0);
				// The STATE extra must name a PlayerState constant; valueOf throws for a null or
				// unknown name.
				PlayerState state = PlayerState.valueOf(stateName);

				switch (state) {
				// A track is being prepared: show its title and the pause button, and restart the
				// timer and time label from 0:00.
				case Preparing:
					if (activity.audioService != null) {
						activity.setStatusText(activity.audioService.getTrackTitle());
					}

					activity.updatePlayPauseButtons(true);

					if (activity.progressTimer != null
							&& activity.currentTimeView != null) {
						activity.progressTimer.resume();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					// Reset the progress
					if (activity.seekBar == null) {
						// onStop clears seekBar, so it is looked up again before the progress is
						// reset.
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);

					if (activity.progressTimer != null
							&& activity.currentTimeView != null) {
						activity.progressTimer.resume();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					// Clear the status text when stopped
					if (activity.statusText != null
							&& !activity.statusText
									.equals(activity
											.getString(R.string.no_track))) {
						// A status that is already the no_track string is left in place, so the
						// placeholder stays visible after stopping.
						activity.setStatusText("");
					}
					break;
				// refreshPlayerUi re-reads duration and position from the service and schedules
				// the next progress tick.
				case Playing:
					// Initialize the UI
					activity.refreshPlayerUi();
					activity.updatePlayPauseButtons(true);

					if (activity.progressTimer != null
							&& activity.currentTimeView != null) {
						activity.progressTimer.resume();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);

					// Only the timer is paused; the seek bar and time label keep the last
					// position.
					if (activity.progressTimer != null) {
						activity.progressTimer.pause();
					}
					break;
				default:
					break;
				}

				// The list is redrawn after every state change, including states with no case
				// above.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					// The position uses the same unit as getDuration, which sets the seek bar's
					// max in refreshPlayerUi; a missing extra counts as 0.
					int progress = intent
							.getIntExtra(
									"application.khassida.touba.com.extra.SEEK_POSITION",
									0);
					
					activity.seekBar.setProgress(progress);
					activity.setCurrentTime(TimeFormatter.format(progress));
				} else {
					Audio50709 activity = this.activity;
				}
			} else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String toastMessage = intent
						.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
				
				// A missing or empty text shows the no_track string. A real text is blanked while
				// the service is stopped and a track title other than no_track is on screen.
				if (toastMessage != null && toastMessage.length() != 0) {
					// Clear the text when the player has stopped and a track
					// title is shown
					if (activity.audioService != null
							&& activity.audioService.getState() == PlayerState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						toastMessage = "";
					}
				} else {
					toastMessage = activity.getString(R.string.no_track);
				}

				activity.setStatusText(toastMessage);
			} else if ("application.khassida.touba.com.broadcast.TRACK_CHANGED"
					.equals(action)) {
			} else if ("application.khassida.touba.com.broadcast.ERROR"
					.equals(action)) {
				String message = intent
						.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");

				// A broadcast without a message leaves the status text unchanged.
				if (message != null) {
					activity.setStatusText(message);
				}
			}
		}
	}
}
