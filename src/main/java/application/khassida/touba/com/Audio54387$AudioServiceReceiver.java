/*
 * Turns the audio service's broadcasts into updates of the activity's title, seek bar, time
 * labels, play and pause buttons and list rows. It reads and writes the activity's package-visible
 * fields directly, so it depends on which views the activity has looked up or cleared. onStart
 * registers it and onStop unregisters it.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio54387$AudioServiceReceiver extends BroadcastReceiver {
	final Audio54387 activity;

	public Audio54387$AudioServiceReceiver(Audio54387 audio) {
		super();
		this.activity = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every broadcast is dropped unless the service holds this screen's playlist, so playback
		// of another playlist never changes this screen.
		boolean playlistEnabled = activity.isCurrentPlaylistPlaying();
		if (playlistEnabled) {
			if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("application.khassida.touba.com.extra.STATE");
				intent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws when the state extra is absent or is not a constant name.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						// Stopping the ticker and then making the time view visible leaves the
						// label shown, whatever the ticker last did to it; the Playing and Stopped
						// cases repeat this pair.
						if ((activity.progressTimer != null) && (activity.currentTimeView != null)) {
							activity.progressTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Playing:
						{
							Audio54387 audio = activity;
							activity.updatePlaybackUi();
							activity.updatePlayPauseButtons(true);
							if ((activity.progressTimer != null) && (activity.currentTimeView != null)) {
								activity.progressTimer.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						break;
					case Paused:
						// Paused is the one state that starts the ticker instead of stopping it.
						activity.updatePlayPauseButtons(false);
						if (activity.progressTimer != null) {
							activity.progressTimer.start();
						}
						break;
					case Stopped:
						// onStop clears seekBar, so it may have to be found again before it is
						// reset.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);
						if ((activity.progressTimer != null) && (activity.currentTimeView != null)) {
							activity.progressTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						// The title is blanked unless it already shows the no-track text, so that
						// text survives a stop.
						if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
				}
				// Every state change redraws the rows against the new player state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(action)) {
				int position = -1;
				// Positions are dropped while no seek bar is known; otherwise the extra moves both
				// the bar and the current-time label.
				if (activity.seekBar != null) {
					position = intent.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				} else {
					Audio54387 audio = activity;
				}
			} else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio54387 audio = activity;
				String text = intent.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
				// A null or empty text becomes the no-track string. Otherwise, if the service is
				// stopped and the title shows something other than the no-track text, the title is
				// blanked instead of replaced.
				if ((text == null) || (text.length() == 0)) {
					text = activity.getString(R.string.no_track);
				} else {
					if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped) && (activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				}
				activity.setTrackTitle(text);
			} else if ("application.khassida.touba.com.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("application.khassida.touba.com.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");
				// Error broadcasts without a message leave the title unchanged.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
