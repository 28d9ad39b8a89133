/*
 * Turns the audio service's broadcasts into updates of the activity's player controls: state
 * changes, seek position, now-playing text and error messages. Every broadcast is dropped unless
 * isPlaybackActive reports that the service is playing the activity's own playlist. The receiver
 * reads and writes the activity's package-visible fields and views directly. It depends on the
 * activity creating it in onStart and unregistering it in onStop, which is also when the activity
 * clears progressBar.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio50748$AudioServiceReceiver extends BroadcastReceiver {
	final Audio50748 activity;
	
	public Audio50748$AudioServiceReceiver(Audio50748 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Without this gate, broadcasts about some other playlist's playback would overwrite this
		// screen's seek bar, buttons and title.
		if (activity.isPlaybackActive()) {
			if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action)) {				
				String new_state_string = intent.getStringExtra("application.khassida.touba.com.extra.STATE");
				int extra_int = intent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or does not exactly match a
				// PlayerState constant name, so senders must pass name() values.
				PlayerState new_state = PlayerState.valueOf(new_state_string);
				switch (new_state) {
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTicker != null) {
						activity.progressTicker.pause();
					}
					break;
	
				case Playing: {
					activity.refreshSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTicker != null && activity.currentTimeView != null) {
						activity.progressTicker.resume();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				}
	
				// Preparing shows the service's now-playing text and rewinds the bar and clock to
				// 0 and "0:00" before the first position broadcast arrives.
				case Preparing:
					if (activity.audioService != null) {
						activity.setStatusText(activity.audioService.getNowPlaying());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressTicker != null && activity.currentTimeView != null) {
						activity.progressTicker.resume();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.progressBar != null) {
						activity.progressBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
	
				case Stopped:
					// onStop nulls progressBar, so a Stopped broadcast looks the seek bar up again
					// before resetting it.
					if (activity.progressBar == null) {
						activity.progressBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.progressBar != null) {
						activity.progressBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressTicker != null && activity.currentTimeView != null) {
						activity.progressTicker.resume();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is blanked unless it already shows the no-track string, so that
					// placeholder survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setStatusText("");
					}
					break;

				default:
					break;
				}
				// Every state broadcast redraws the rows, including states the switch ignores.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.progressBar != null) {
					// The position is applied in the seek bar's own units, whose max
					// refreshSeekBar takes from getDuration; a missing extra defaults to 0 and
					// rewinds the bar.
					int seekPosition = intent.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", 0);
					activity.progressBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String now_playing_text = intent.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes the no-track string; a real text is blanked
				// while the service is stopped, unless the title already shows that string.
				if (now_playing_text == null || now_playing_text.length() == 0) {
					now_playing_text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						now_playing_text = "";					
					}
				}
				activity.setStatusText(now_playing_text);
			} else if ("application.khassida.touba.com.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("application.khassida.touba.com.broadcast.ERROR".equals(action)) {
				String error_message = intent.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");
				if (error_message != null) {
					activity.setStatusText(error_message);
				}
			}
		}
	}
	
}
