/*
 * Turns audio service broadcasts into updates of the enclosing Audio49828's controls, matching
 * each intent on its action string. State changes drive the play and pause buttons, seek bar,
 * elapsed-time blink and title. Position changes move the bar and clock, text changes set the
 * title, and errors show their message as the title. The receiver keeps no state of its own beyond
 * the activity reference; it reads and writes that activity's fields and calls its methods.
 * onStart registers it and onStop unregisters it.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** BroadcastReceiver to manage audio player state changes. */
public class Audio49828$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor. Handlers reach the activity's audioService, seekBar and
     * statusText through it, and any of those may be null when a broadcast arrives.
     */
    final Audio49828 activity;
    
    /** Create BroadcastReceiver for an Audio49828.
     * @param activity Enclosing activity
     */
    public Audio49828$AudioServiceReceiver(final Audio49828 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Each branch calls equals on the constant, so a null action matches no branch and the
        // broadcast is dropped after the playlist check.
        final String action = intent.getAction();
        // Broadcasts from a service playing another playlist are dropped, so these controls follow
        // only this activity's playlist.
        if (!activity.isPlayingPlaylist()) {
            return;
        }
        // STATE_CHANGED is the only action that also redraws the list adapter once its switch has
        // run.
        if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action)) {
            final String stateText = intent.getStringExtra("application.khassida.touba.com.extra.STATE");
            intent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
            // The STATE extra must be a PlayerState name; null or unknown text throws here.
            final PlayerState state = PlayerState.valueOf(stateText);
            switch (state) {
                // A preparing track restarts the display from zero: the title comes from the
                // service, the pause button shows, the blink stops and the clock reads 0:00.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                // The title is blanked on stop unless it already shows the "no track" text.
                case Stopped:
                    // resetSeekBar looks the bar up if it is not cached, whereas Preparing leaves
                    // a missing bar alone and only resets the clock.
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlink();
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                // updateSeekBar re-reads position and duration and queues the one-second tick, so
                // from here the playing clock advances on its own.
                case Playing:
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    break;
                // A paused player keeps its position and blinks the elapsed time.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startTimeBlink();
                    break;
                default:
                    break;
            }
            // The list is redrawn after every state change so its rows follow the player.
            final BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(action)) {
            // Position updates are ignored while no bar is cached, which is the case after onStop
            // until updateSeekBar looks it up again.
            if (activity.seekBar != null) {
                // A missing position extra moves the bar to 0.
                final int seekPosition = intent.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(seekPosition);
                // The clock uses the same value as the bar's progress, formatted by TimeFormatter.
                activity.setCurrentTime(TimeFormatter.format(seekPosition));
            }
        } else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text = intent.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
            // Empty text becomes the "no track" string. While the player is stopped, any other
            // text is blanked unless the title already shows "no track".
            if (text == null || text.length() == 0) {
                text = activity.getString(R.string.no_track);
            } else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped) {
                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    text = "";
                }
            }
            // setTrackTitle also stores the text in statusText, so the title chosen here is what
            // onSaveInstanceState keeps.
            activity.setTrackTitle(text);
        } else if ("application.khassida.touba.com.broadcast.TRACK_CHANGED".equals(action)) {
            // not used for this activity
        } else if ("application.khassida.touba.com.broadcast.ERROR".equals(action)) {
            // A broadcast without a message leaves the current title as it is.
            final String errorMessage = intent.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
                activity.setTrackTitle(errorMessage);
            }
        }
    }
}
