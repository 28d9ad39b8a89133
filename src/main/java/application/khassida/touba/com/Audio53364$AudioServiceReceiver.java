/*
 * Updates the activity's seek bar, time label, title, play and pause buttons and list rows from
 * the player's broadcasts. onStart registers it for STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED,
 * POSITION_CHANGED, TRACK_CHANGED and ERROR, and onStop unregisters it. It writes the activity's
 * package fields directly and reaches private state through Audio53364's static helpers. Because
 * of the isPlayingTrack check, broadcasts about another playlist leave this screen untouched.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Mirrors player broadcasts in the activity's controls. Every broadcast is ignored unless the
 * service is playing this activity's playlist.
 */
public class Audio53364$AudioServiceReceiver extends BroadcastReceiver {

	final Audio53364 activity;
	
	public Audio53364$AudioServiceReceiver(Audio53364 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context aContext, Intent aIntent) {
		String action = aIntent.getAction();
		BaseAdapter adapter;
		
		if (this.activity.isPlayingTrack()) {
			if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action)) {
				String details = aIntent.getStringExtra("application.khassida.touba.com.extra.STATE");
				int type = aIntent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
				
				// valueOf throws IllegalArgumentException unless the STATE extra is the exact name
				// of a PlayerState constant.
				PlayerState state = PlayerState.valueOf(details);
				// Preparing and Playing pass true to showPlayButtons, which shows pause; Stopped
				// and Paused pass false, which shows play. Only Paused starts the blinking time
				// label, and every other state stops it.
				switch (state) {
				case Preparing:
					if (this.activity.audioService != null) {
						// The title comes from the bound service, not from the intent; with no
						// bound service the old title stays.
						this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
					}
					Audio53364.showPlayButtons(this.activity, true);
					Audio53364.stopBlinking(this.activity);
					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(0);
					}
					Audio53364.showCurrentTime(this.activity, "0:00");
					break;
				case Stopped:
					// resetProgress looks the seek bar up again if onStop dropped it, so Stopped
					// zeroes the bar whenever the view exists.
					Audio53364.resetProgress(this.activity);
					Audio53364.showPlayButtons(this.activity, false);
					Audio53364.stopBlinking(this.activity);
					// When playback stops, the title is blanked, except when it already shows
					// no_track.
					if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
						this.activity.setTrackTitle("");
					}
					break;
				case Playing:
					// initPlaybackViews sets the bar's range to the duration and, while playing,
					// starts the one-second position refresh.
					this.activity.initPlaybackViews();
					Audio53364.showPlayButtons(this.activity, true);
					Audio53364.stopBlinking(this.activity);
					break;
				case Paused:
					Audio53364.showPlayButtons(this.activity, false);
					Audio53364.startBlinking(this.activity);
					break;
				default:
					break;
				}
				
				// After any state change the rows are redrawn so they reflect the new state.
				adapter = (BaseAdapter) this.activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(action)) {
				if (this.activity.seekBar != null) {
					// SEEK_POSITION is in the bar's unit, which initPlaybackViews sets to the
					// track duration; formatTime turns it into the label text.
					int seekPosition = aIntent.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(seekPosition);
					Audio53364.showCurrentTime(this.activity, Audio53364.formatTime(seekPosition));
				}
			} else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = aIntent.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
				if (nowPlaying != null && nowPlaying.length() != 0) {
					// A stopped player keeps a blank title instead of taking new now-playing text,
					// unless the title shows no_track.
					if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped
							&& this.activity.statusText != null
							&& !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
						nowPlaying = "";
					}
				} else {
					// Missing or empty text is shown as no_track.
					nowPlaying = this.activity.getString(R.string.no_track);
				}
				this.activity.setTrackTitle(nowPlaying);
			} else if ("application.khassida.touba.com.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing to do
			} else if ("application.khassida.touba.com.broadcast.ERROR".equals(action)) {
				// A null ERROR_MESSAGE leaves the title as it was, while any non-null one replaces
				// it, even an empty string.
				String error = aIntent.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");
				if (error != null) {
					this.activity.setTrackTitle(error);
				}
			}
		}
	}
}
