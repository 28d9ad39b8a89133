package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/** Updates the UI state after an audio service (such as player state)
 * event occurs.
 */
public class Audio50691$AudioServiceReceiver
	extends BroadcastReceiver
{
	final Audio50691 activity;

	public Audio50691$AudioServiceReceiver(Audio50691 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Only update the UI if this playlist is actively
		// playing or paused.
		if (activity.isPlaylistPlaying())
		{
			if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action))
			{
				String stateText = intent.getStringExtra(
					"application.khassida.touba.com.extra.STATE");
				int playerType = intent.getIntExtra(
					"application.khassida.touba.com.extra.PLAYER_TYPE",
					0);
				// A missing or unknown STATE extra makes valueOf throw: NullPointerException for
				// null, IllegalArgumentException for an unknown name.
				PlayerState state = PlayerState.valueOf(stateText);
				switch (state)
				{
				case Preparing:
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());

					// Show the pause button immediately.
					activity.updatePlayPauseButtons(true);

					// Stop the ticker.
					if (activity.timeUpdater != null && activity.currentTimeView != null)
					{
						activity.timeUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTimeText("0:00");
					break;

				case Stopped:
					// Looked up again, because onStop clears the field.
					if (activity.seekBar == null)
						activity.seekBar = (SeekBar)activity.findViewById(
							R.id.seekbar);
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTimeText("0:00");

					// Show the play button immediately.
					activity.updatePlayPauseButtons(false);

					// Stop the ticker.
					if (activity.timeUpdater != null && activity.currentTimeView != null)
					{
						activity.timeUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					// Clear the title unless it is the "no track" text.
					if (activity.statusText != null &&
						!activity.statusText.equals(
							activity.getString(R.string.no_track)))
					{
						activity.setTrackTitle("");
					}
					break;

				case Playing:
					activity.refreshPlayerState();

					// Show the pause button immediately.
					activity.updatePlayPauseButtons(true);

					// Stop the ticker.
					if (activity.timeUpdater != null && activity.currentTimeView != null)
					{
						activity.timeUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;

				case Paused:
					// Show the play button immediately.
					activity.updatePlayPauseButtons(false);

					// Start the ticker.
					if (activity.timeUpdater != null)
					{
						// The ticker runs only while paused; every other state stops it.
						activity.timeUpdater.start();
					}
					break;
				}

				// The item in the highlighted list has changed, so refresh
				// the list.
				BaseAdapter adapter =
					(BaseAdapter)activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(action))
			{
				// Update the time field and seek position.
				if (activity.seekBar != null)
				{
					// Ignored while seekBar is null, as it is after onStop until
					// refreshPlayerState runs again.
					int position2 = intent.getIntExtra(
						"application.khassida.touba.com.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position2);
					activity.setCurrentTimeText(
						TimeFormatter.format(position2));
				}
			}
			else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				// Update the now-playing label.
				String val = intent.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no_track string. While stopped, any other title is cleared
				// to "".
				if (val == null || val.length() == 0)
				{
					val = activity.getString(R.string.no_track);
				}
				else
				{
					// If playback is stopped and a title is shown, clear
					// the title.
					if (activity.audioService != null &&
						activity.audioService.getState() == PlayerState.Stopped &&
						activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						val = "";
					}
				}
				activity.setTrackTitle(val);
			}
			else if ("application.khassida.touba.com.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to update.
			}
			else if ("application.khassida.touba.com.broadcast.ERROR".equals(action))
			{
				// Show the error message.
				String message = intent.getStringExtra(
					"application.khassida.touba.com.extra.ERROR_MESSAGE");
				if (message != null)
					activity.setTrackTitle(message);
			}
		}
	}
}
