/*
 * Turns the audio service's broadcasts into updates of the activity's player bar: the play/pause
 * buttons, the seek bar, the current-time label and the track title. onStart registers it for the
 * five actions tested here, and onStop unregisters it. It reads and writes the activity's
 * package-visible fields directly. It does nothing unless isPlaylistPlaying() says the service is
 * playing this activity's playlist, and only a state change ends with the list adapter redrawn.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio50276$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once by the constructor; every branch reads and writes UI state through it.
     */
    final Audio50276 activity;
    public Audio50276$AudioServiceReceiver(Audio50276 activity) {
        this.activity = activity;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// No point in trying to update the Activity's UI if the playlist
		// shown isn't playing!!
		if (activity.isPlaylistPlaying()) {
			boolean notifyListChanged = false;
			if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action)) {
				// Update the media player controls' display.
				String msg = intent
						.getStringExtra("application.khassida.touba.com.extra.STATE");
				intent.getIntExtra(
						"application.khassida.touba.com.extra.PLAYER_TYPE",
						0);
				// The STATE extra must be the exact name of a PlayerState constant; a null or
				// unknown value makes valueOf throw, and nothing here catches it.
				PlayerState playerState = PlayerState.valueOf(msg);
				switch (playerState) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService
								.x());
					}
					activity.updatePlayPauseButtons(true);
					// Both the ticker and the time label may be absent, so the label is only made
					// visible when both exist.
					if (activity.positionUpdater != null && activity.currentTimeView != null) {
						activity.positionUpdater.b();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					// Set the starting time
					final String zeroTime = "0:00";
					activity.setCurrentTime(zeroTime);
					break;
				case Playing:
					activity.syncSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.positionUpdater != null && activity.currentTimeView != null) {
						activity.positionUpdater.b();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.positionUpdater != null) {
						activity.positionUpdater.a();
					}
					break;
				case Stopped:
					// onStop sets seekBar to null, so it is looked up again before the progress is
					// reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					final String zeroTime2 = "0:00";
					activity.setCurrentTime(zeroTime2);
					// Toggle buttons while keeping the current track
					// title
					activity.updatePlayPauseButtons(false);
					if (activity.positionUpdater != null && activity.currentTimeView != null) {
						activity.positionUpdater.b();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// Always reset to the default title if the service
					// is stopped.
					String currentTitle = activity.statusText;
					// Clears the title to an empty string, unless the title is null or already
					// shows the no-track text, which is then kept.
					if (currentTitle != null
							&& !currentTitle.equals(activity
									.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				}
				// Redraw the list to show the new state
				notifyListChanged = true;
			} else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(action)) {
				// Update the seek bar and current-time label
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION extra counts as 0; the same value drives both the
					// seek bar and, through TimeFormatter, the label.
					int position = intent.getIntExtra(
							"application.khassida.touba.com.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					String currentTimeStr = TimeFormatter.a(position);
					activity.setCurrentTime(currentTimeStr);
				}
			} else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				// Update the message text if we're playing something
				String msg = intent
						.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
				// Null or empty text becomes the no-track string. Non-empty text is blanked only
				// while the service reports Stopped and the title shows something other than
				// no-track; for example, a stopped player still showing an old track name gets an
				// empty title instead of the new text.
				if (msg != null && msg.length() != 0) {
					if (activity.audioService != null
							&& activity.audioService.u() == PlayerState.Stopped) {
						// Always reset to the default title if the service
						// is stopped.
						String currentTitle = activity.statusText;
						if (currentTitle != null
								&& !currentTitle.equals(activity
										.getString(R.string.no_track))) {
							msg = "";
						}
					}
				} else {
					msg = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(msg);
			} else if ("application.khassida.touba.com.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do for a track change.
			} else if ("application.khassida.touba.com.broadcast.ERROR".equals(action)) {
				// Update the error label
				String msg = intent
						.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}
			// Only STATE_CHANGED sets this flag; position, text and error updates touch the player
			// bar alone.
			if (notifyListChanged) {
				BaseAdapter baseAdapter = (BaseAdapter) activity
						.getListAdapter();
				if (baseAdapter != null) {
					baseAdapter.notifyDataSetChanged();
				}
			}
		}
	}

}
