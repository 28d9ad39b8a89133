/*
 * Turns the audio service's broadcasts into updates of the audio screen: player state, seek
 * position, now-playing text and errors. onStart creates it with the activity and registers it for
 * these five actions, and onStop unregisters it. Each action is ignored unless the service is
 * playing the same playlist this screen shows, so playback started elsewhere does not move these
 * controls.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio53347$AudioServiceReceiver extends BroadcastReceiver {

	final Audio53347 activity;
	
	public Audio53347$AudioServiceReceiver(Audio53347 activity) {
		super();
		this.activity = activity;
	}
		
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		BaseAdapter adapter = null;
		// Checked on every broadcast because the service can switch playlists at any time; when it
		// is false the intent is dropped whole.
		if (activity.isPlayingCurrentPlaylist()) {
			if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("application.khassida.touba.com.extra.STATE");
				int playerType = intent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
				// The extra must hold the exact name of a PlayerState constant; valueOf throws
				// IllegalArgumentException for any other string and NullPointerException when the
				// extra is missing.
				switch(PlayerState.valueOf(state)) {
				case Stopped:
					// onStop clears the seek bar field, so it is looked up again here before being
					// reset to zero.
					if (activity.seekBar == null)
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
			   		activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					// Any blink started on pause is stopped and the current-time view made visible
					// again; Preparing and Playing do the same.
					if (activity.controlsFader != null && activity.currentTimeView != null) {
			    		activity.controlsFader.stopBlinking();
			    		activity.currentTimeView.setVisibility(View.VISIBLE);
					}
			    	// The title is cleared only when it is not already the no-track text, so that
			    	// placeholder stays after a stop.
			    	if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
			    		activity.setTrackTitle("");
					break;
				case Preparing:
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
			    	activity.updatePlayPauseButtons(true);
					if (activity.controlsFader != null && activity.currentTimeView != null) {
			    		activity.controlsFader.stopBlinking();
			    		activity.currentTimeView.setVisibility(View.VISIBLE);
					}
			   		if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
			   		activity.setCurrentTime("0:00");
					break;
				case Playing:
					activity.refreshPlayerUi();
			    	activity.updatePlayPauseButtons(true);
					if (activity.controlsFader != null && activity.currentTimeView != null) {
			    		activity.controlsFader.stopBlinking();
			    		activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
			    	activity.updatePlayPauseButtons(false);
					// Paused is the one state that starts the blink; Stopped, Preparing and
					// Playing stop it.
					if (activity.controlsFader != null)
			    		activity.controlsFader.startBlinking();
					break;
				default:
					break;
				}
			   	// After any state change the list adapter is told its data changed so the rows
			   	// redraw.
			   	adapter = (BaseAdapter)activity.getListAdapter();
			   	if (adapter != null)
			   		adapter.notifyDataSetChanged();
			} else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(action)) {
				// The seekbar may not be initialized.
				if (activity.seekBar != null) {
					// The same value is used as seek-bar progress and, formatted by TimeFormatter,
					// as the current-time text.
					int seekPosition = intent.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String statusText = intent.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
			    // A null or empty text falls back to the no-track string. A non-empty text is
			    // blanked when the service is stopped and the title is not already the no-track
			    // text; for example, a stopped service announcing a track name leaves an empty
			    // title.
			    if (statusText == null || statusText.length() == 0) {
			        statusText = activity.getString(R.string.no_track);
			    } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
			    		&& activity.statusText != null
			    		&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
			    	statusText = "";
			    }
				activity.setTrackTitle(statusText);
			} else if ("application.khassida.touba.com.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("application.khassida.touba.com.broadcast.ERROR".equals(action)) {
				// An error broadcast without a message leaves the title as it was.
				String msg = intent.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");
				if (msg != null)
					activity.setTrackTitle(msg);
			}
		}
    }
}
