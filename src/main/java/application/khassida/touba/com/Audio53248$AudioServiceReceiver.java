/*
 * Turns the audio service's broadcasts into screen updates on its Audio53248. State changes swap
 * the play and pause buttons, start or stop the blinking time, and reset the progress or the
 * title. Position updates move the seek bar and the time text, and now-playing or error text
 * becomes the title. It reads and writes the activity's package-level fields directly, each
 * guarded against null because onStop clears some of them. onStart registers it for five actions
 * and onStop unregisters it.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * A helper class to handle events from the AudioService. 
 */
public class Audio53248$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Fixed at construction; the receiver keeps no state of its own beyond this activity.
	 */
	final Audio53248 audio;

	public Audio53248$AudioServiceReceiver(Audio53248 activity) {
		super();
		this.audio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// getAction may return null; because every comparison starts from the literal, no branch
		// then matches.
		String action = intent.getAction();

		// Every broadcast is ignored unless the service is playing this activity's playlist.
		boolean playlistIsCurrent =
			audio.isPlaybackActive();

		if (playlistIsCurrent) {
			if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("application.khassida.touba.com.extra.STATE");
				int player = intent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws NullPointerException for a missing STATE extra and
				// IllegalArgumentException for an unknown name.
				switch (PlayerState.valueOf(state)) {
					case Paused:
						audio.updatePlayPauseButtons(false);
						if (audio.progressTimer != null) {
							// While paused, the current time blinks until another state stops it.
							audio.progressTimer.startBlinking();
						}
						break;
					// The title is taken from the service before the buttons switch, so the new
					// track's name shows while it prepares.
					case Preparing:
						if (audio.service != null) {
							audio.setTrackTitle(audio.service.getNowPlayingText());
						}
						audio.updatePlayPauseButtons(true);
						if (audio.progressTimer != null && audio.blinkView != null) {
							audio.progressTimer.stopBlinking();
							audio.blinkView.setVisibility(View.VISIBLE);
						}
						// Progress is reset so the previous track's position is not shown while
						// the next one prepares.
						if (audio.progressBar != null) audio.progressBar.setProgress(0);
						audio.updateTimeText("0:00");
						break;
					case Playing:
						Audio53248 _audio = audio;
						// initService reads position, duration and title from the service again,
						// and posts progress updates only if the service is now playing.
						audio.initService();
						audio.updatePlayPauseButtons(true);
						if (audio.progressTimer != null && audio.blinkView != null) {
							audio.progressTimer.stopBlinking();
							audio.blinkView.setVisibility(View.VISIBLE);
						}
						break;
					case Stopped:
						// The seek bar may have been cleared by onStop, so it is looked up again
						// here.
						if (audio.progressBar == null) audio.progressBar = (SeekBar) audio.findViewById(R.id.seekbar);
						if (audio.progressBar != null) audio.progressBar.setProgress(0);
						audio.updateTimeText("0:00");
						audio.updatePlayPauseButtons(false);
						if (audio.progressTimer != null && audio.blinkView != null) {
							audio.progressTimer.stopBlinking();
							audio.blinkView.setVisibility(View.VISIBLE);
						}
						// On stop the title is blanked unless it already shows the no_track
						// placeholder.
						if (audio.statusText != null
							&& !audio.statusText.equals(audio.getString(R.string.no_track))) {
							audio.setTrackTitle("");
						}
						break;
					default:
						break;
				}

				// The list is redrawn after every state change so the row indicators follow the
				// player.
				BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			} else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(action)) {
				if (audio.progressBar != null) {
					int position =
						intent.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", 0);
					audio.progressBar.setProgress(position);
					audio.updateTimeText(TimeFormatter.format(position));
				} else {
					Audio53248 _audio = audio;
				}
			} else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio53248 _audio = audio;
				String title =
					intent.getStringExtra
						("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track placeholder. Non-empty text that arrives while
				// the player is stopped blanks the title instead, unless the title already shows
				// the placeholder.
				if (title == null || title.length() == 0) {
					title = audio.getString(R.string.no_track);
				} else if (audio.service != null
						   && audio.service.getState()
								  == PlayerState.Stopped
						   && audio.statusText != null
						   && !audio.statusText.equals(audio.getString(R.string.no_track))) {
					title = "";
				}
				// For example, "" becomes the no_track text. "Song" arriving while Stopped, with
				// "Song" already shown, becomes "".
				audio.setTrackTitle(title);
			} else if ("application.khassida.touba.com.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("application.khassida.touba.com.broadcast.ERROR".equals(action)) {
				// A broadcast without an ERROR_MESSAGE extra leaves the title unchanged.
				String message =
					intent.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");
				if (message != null) {
					audio.setTrackTitle(message);
				}
			}
		}
	}
}
