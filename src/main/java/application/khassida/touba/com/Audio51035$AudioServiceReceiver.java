/*
 * Reacts to broadcasts from the audio service by updating this screen's seek bar, time labels,
 * play and pause buttons, loader animation and track title. Every action is ignored unless the
 * activity's playlist matches the one the service holds, so another screen's playback never drives
 * these controls. A state change also tells the list adapter to redraw, so rows that depend on the
 * player state are rebuilt.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * BroadcastReceiver used to notify the activity when the audio service reports changes
 * of its state.
 *
 */
public class Audio51035$AudioServiceReceiver extends BroadcastReceiver {
	/** Stores a reference to the activity that registered this receiver */
	final Audio51035 activity;

	/**
	 * Constructor.
	 * 
	 * @param activity reference to the activity that registered this receiver
	 */
	public Audio51035$AudioServiceReceiver(Audio51035 activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Handles broadcasts sent by the music media player.
	 * 
	 * @param context context within which broadcast was fired.
	 * @param intent intent containing broadcast specifics.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		BaseAdapter adapter;
		// isPlayingPlaylist is false when the service binding or the playlist is null, so
		// broadcasts that arrive before the service connects or after onDestroy drop the binding
		// are ignored.
		if (this.activity.isPlayingPlaylist()) {
			if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action)) {
				// The state extra must name a PlayerState constant, because PlayerState.valueOf
				// throws on a null or unknown name.
				String state = intent.getStringExtra("application.khassida.touba.com.extra.STATE");
				intent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
				switch (PlayerState.valueOf(state)) {
				case Stopped:
					// The field is looked up again here because onStop sets it to null.
					if (this.activity.seekBar == null)
						this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
					if (this.activity.seekBar != null)
						this.activity.seekBar.setProgress(0);
					this.activity.setCurrentTime("0:00");
					this.activity.updatePlayPauseButtons(false);
					// Both Stopped and Playing stop the ticker that Paused starts, then make the
					// current time visible again whatever state the ticker left it in.
					if (this.activity.loaderController != null && this.activity.timeCurrentView != null) {
						this.activity.loaderController.stop();
						this.activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// The title is cleared only when it does not already show the no_track text,
					// so that placeholder survives a stop.
					if (this.activity.statusText != null && 
							!this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
						this.activity.setTrackTitle("");
					}
					break;
				case Playing:
					// updateSeekBar reloads the maximum, position and total time from the service
					// and schedules the periodic progress update if playback is running.
					this.activity.updateSeekBar();
					this.activity.updatePlayPauseButtons(true);
					if (this.activity.loaderController != null && this.activity.timeCurrentView != null) {
						this.activity.loaderController.stop();
						this.activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				case Preparing:
					// While a track is being prepared, the title shows the service's title for it
					// and the position is reset to 0:00 before playback starts.
					if (this.activity.audioService != null)
						this.activity.setTrackTitle(this.activity.audioService.getTrackTitle());
					this.activity.updatePlayPauseButtons(true);
					if (this.activity.loaderController != null && this.activity.timeCurrentView != null) {
						this.activity.loaderController.stop();
						this.activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (this.activity.seekBar != null)
						this.activity.seekBar.setProgress(0);
					this.activity.setCurrentTime("0:00");
					break;
				case Paused:
					this.activity.updatePlayPauseButtons(false);
					if (this.activity.loaderController != null)
						this.activity.loaderController.start();
					break;
				default:
					break;
				}
				// Redrawing every row after a state change lets the adapter show the new player
				// state.
				adapter = (BaseAdapter)this.activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(action)) {
				if (this.activity.seekBar != null) {
					// The position also becomes the seek bar progress, so it shares units with the
					// duration that updateSeekBar sets as the maximum.
					int position = intent.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(position);
					this.activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
				// A null or empty text shows the no_track placeholder instead of a blank title.
				if (text == null || text.length() == 0)
					text = this.activity.getString(R.string.no_track);
				else {
					// After playback has stopped, a non-empty now-playing text is blanked unless
					// the title already shows the placeholder, matching what the Stopped case does
					// to the title.
					if (this.activity.audioService != null && 
							this.activity.audioService.getPlayerState() == PlayerState.Stopped &&
							this.activity.statusText != null && 
							!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
						text = "";
				}
				this.activity.setTrackTitle(text);
			} else if ("application.khassida.touba.com.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here
			} else if ("application.khassida.touba.com.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");
				// Errors from the service replace the track title; a missing message leaves the
				// title as it was.
				if (message != null)
					this.activity.setTrackTitle(message);
			}
		}
	}
}
