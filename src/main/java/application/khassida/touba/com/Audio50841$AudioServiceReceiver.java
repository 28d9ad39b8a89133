/*
 * Turns the audio service's playback broadcasts into screen updates on the owning Audio50841.
 * State changes set the play/pause buttons, seek bar, blinking time label and title; position
 * broadcasts move the seek bar; text and error broadcasts set the track title. Every broadcast is
 * dropped unless isServicePlaying reports that the service holds the same playlist as the
 * activity, so a service busy with another playlist leaves this screen alone.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver for events that the AudioService broadcasts.
 */
public class Audio50841$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and package-level fields (seekBar, audioService, statusText) this
	 * receiver reads and updates directly.
	 */
	final Audio50841 activity;

	/**
	 * @param outerClass
	 *            Instance of the outer {@link Audio50841} class.
	 */
	public Audio50841$AudioServiceReceiver(Audio50841 outerClass) {
		activity = outerClass;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Gate for every action: isServicePlaying needs both audioService and playlist to be set
		// and the two playlists to be the same.
		if (activity.isServicePlaying()) {
			if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action)) {
				String playerStateString = intent.getStringExtra("application.khassida.touba.com.extra.STATE");

				intent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);

				// Enum.valueOf throws IllegalArgumentException for a name that is not a
				// PlayerState constant, and NullPointerException when the STATE extra is absent.
				PlayerState playerState = PlayerState.valueOf(playerStateString);

				switch (playerState) {
				// A new track is loading, so the title comes from the service, the pause button
				// shows, and progress restarts at 0:00.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}

					activity.updatePlayPauseButtons(true);

					activity.stopBlinkingTime();

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setCurrentTime("0:00");
					break;
				case Playing:
					activity.syncSeekBar();

					activity.updatePlayPauseButtons(true);

					activity.stopBlinkingTime();
					break;
				// Paused keeps the seek bar where it is and lets the progress ticker blink the
				// time label.
				case Paused:
					activity.updatePlayPauseButtons(false);

					activity.startBlinkingTime();
					break;
				case Stopped:
					activity.resetSeekBar();

					activity.updatePlayPauseButtons(false);

					activity.stopBlinkingTime();

					// The title is blanked only when it is not already the 'no track' text, so
					// that text stays after a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}

				// Rows are redrawn after every state change, whichever state arrived.
				BaseAdapter playlistAdapter = (BaseAdapter) activity.getListAdapter();

				if (playlistAdapter != null) {
					playlistAdapter.notifyDataSetChanged();
				}
			}
			else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position uses the same units as the seek bar's max, which syncSeekBar
					// sets from getDuration.
					int seekPosition = intent.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", 0);

					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			}
			else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");

				// A missing or empty text shows 'no track'. A real title is blanked while the
				// service is stopped, unless the title already reads 'no track', as in the Stopped
				// case above.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}

				activity.setTrackTitle(nowPlayingText);
			}
			else if ("application.khassida.touba.com.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("application.khassida.touba.com.broadcast.ERROR".equals(action)) {
				String statusMessage = intent.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");

				// A broadcast without a message leaves the title as it is.
				if (statusMessage != null) {
					activity.setTrackTitle(statusMessage);
				}
			}
		}
	}
}
