/*
 * Reacts to playback broadcasts from the audio service by updating the owning Audio51387 screen:
 * its play and pause buttons, seek bar, elapsed time, track title and list rows. A broadcast is
 * dropped unless isServicePlayingPlaylist reports that the service holds the same playlist as the
 * screen, so playback of another playlist never changes these controls. The receiver keeps the
 * activity and reads and writes its package-visible fields directly. Audio51387.onStart registers
 * it and onStop unregisters it.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio51387$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Set once in the constructor; every field and method used by onReceive is reached through it.
     */
    final Audio51387 activity;

    public Audio51387$AudioServiceReceiver(Audio51387 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // These action strings must match the filter built in Audio51387.onStart, or the branches
        // below never receive their broadcasts.
        final String STATE_CHANGED = "application.khassida.touba.com.broadcast.STATE_CHANGED";
        final String PLAYING_TEXT_CHANGED = "application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED";
        final String POSITION_CHANGED = "application.khassida.touba.com.broadcast.POSITION_CHANGED";
        final String TRACK_CHANGED = "application.khassida.touba.com.broadcast.TRACK_CHANGED";
        final String ERROR = "application.khassida.touba.com.broadcast.ERROR";

        String action = intent.getAction();

        // If the service isn't playing this playlist, ignore its broadcasts.

        if(activity.isServicePlayingPlaylist())
        {
            BaseAdapter adapter;

            if(STATE_CHANGED.equals(action))
            {
                String playerStateString = intent.getStringExtra("application.khassida.touba.com.extra.STATE");
                intent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);

                // PlayerState.valueOf throws IllegalArgumentException when the extra is not the
                // exact name of a constant, so the sender must put an enum name here.
                PlayerState state = PlayerState.valueOf(playerStateString);

                switch(state)
                {
                case Preparing:
                    // Preparing shows the incoming track's title and the pause button at once, and
                    // restarts the position ticker and the elapsed time from zero before playback
                    // begins.
                    if(activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());

                    activity.updatePlayButtons(true);

                    if(activity.positionPoller != null && activity.currentTimeView != null)
                    {
                        activity.positionPoller.reset();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }

                    if(activity.seekBar != null)
                        activity.seekBar.setProgress(0);

                    activity.setCurrentTimeText("0:00");

                    break;

                case Stopped:
                    // The seek bar reference may have been cleared, so it is looked up again
                    // before it is reset.
                    if(activity.seekBar == null)
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);

                    // Clear the seek bar.

                    if(activity.seekBar != null)
                    {
                        activity.seekBar.setProgress(0);
                    }

                    // And reset the current time display.

                    activity.setCurrentTimeText("0:00");
                    activity.updatePlayButtons(false);

                    if(activity.positionPoller != null && activity.currentTimeView != null)
                    {
                        activity.positionPoller.reset();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }

                    // Clear the status line unless it shows that there is no track.

                    if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");

                    break;

                case Playing:
                    // updateControls reloads the duration, position and seek listener from the
                    // service; updatePlayButtons(true) then shows pause, because the service plays
                    // this playlist.
                    activity.updateControls();

                    activity.updatePlayButtons(true);

                    if(activity.positionPoller != null && activity.currentTimeView != null)
                    {
                        activity.positionPoller.reset();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;

                case Paused:
                    // Pausing freezes the ticker without resetting it, so the elapsed time stays
                    // at the paused position.
                    activity.updatePlayButtons(false);

                    if(activity.positionPoller != null)
                        activity.positionPoller.pause();

                    break;

                default:
                    break;
                }

                // Every state change, including states with no case above, redraws the list rows.
                adapter = (BaseAdapter) activity.getListAdapter();

                if(adapter != null)
                    adapter.notifyDataSetChanged();
            }

            else if(POSITION_CHANGED.equals(action))
            {
                if(activity.seekBar != null)
                {
                    // The extra defaults to 0, which puts the bar and the time at the start. The
                    // bar's max is the service duration (set in updateControls), so the same value
                    // both moves the bar and is formatted for the elapsed-time label.
                    final int seekTo = intent.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(seekTo);

                    activity.setCurrentTimeText(TimeFormatter.format(seekTo));
                }
            }

            else if(PLAYING_TEXT_CHANGED.equals(action))
            {
                final String nowPlaying = intent.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
                CharSequence title;

                // A null or empty text falls back to the no-track string.
                if(nowPlaying == null || nowPlaying.length() == 0)
                    title = activity.getString(R.string.no_track);
                else
                {
                    title = nowPlaying;

                    // While the service is stopped, the title is blanked unless the screen already
                    // shows the no-track string, matching the Stopped branch of the state handler.
                    if(activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        title = "";
                }

                activity.setTrackTitle((String) title);
            }

            else if(TRACK_CHANGED.equals(action))
            {
                // Nothing to do when the track changes.
            }

            // If there was an error, there will be a message to display.

            else if(ERROR.equals(action))
            {
                // A broadcast without a message leaves the title as it was.
                final String errMsg = intent.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");

                if(errMsg != null)
                    activity.setTrackTitle(errMsg);
            }
        }
    }
}
