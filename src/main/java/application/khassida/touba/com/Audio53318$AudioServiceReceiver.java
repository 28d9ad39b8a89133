/*
 * Mirrors audio service broadcasts into the activity's player controls, title text and list. It
 * acts only while the activity shows the same playlist the service is playing, so broadcasts about
 * another playlist never touch this screen. State changes drive the play/pause buttons, seek bar,
 * time text and blinking, and then redraw the list rows; position, now-playing text and error
 * broadcasts each update one control.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Observes broadcasts from the audio service, to synchronize the
 * changes back to the GUI.
 */
public class Audio53318$AudioServiceReceiver extends BroadcastReceiver {

    // The activity that created this receiver.
    final Audio53318 activity;

    /**
     * Constructor.
     */
    public Audio53318$AudioServiceReceiver(Audio53318 pActivity) {
      activity = pActivity;
    }

    /**
     * Updates the player controls of the activity.
     *
     * @param context
     *          the context that this receiver belongs to.
     * @param intent
     *          the Intent that triggered this onReceive() method.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      // isPlayingPlaylist() is false while audioService or playlist is null, so every broadcast is
      // dropped until the service is bound and a playlist is loaded.
      if (activity.isPlayingPlaylist()) {

        if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action)) {
          String stateStr = intent.getStringExtra("application.khassida.touba.com.extra.STATE");

          int playerType = intent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);

          // valueOf throws if the extra is missing (NullPointerException) or names no PlayerState
          // constant (IllegalArgumentException).
          PlayerState state = PlayerState.valueOf(stateStr);

          switch (state) {
          case Preparing:

            if (activity.audioService != null) {
              activity.setTrackTitle(activity.audioService
                .getTrackTitle());
            }

            // Passing true shows Pause and hides Play, because the playlist check inside already
            // passed above.
            activity.updatePlayPauseButtons(true);

            activity.showCurrentTime();

            if (activity.seekBar != null) {
              activity.seekBar.setProgress(0);
            }
            activity.setCurrentTimeText("0:00");

            break;

          case Stopped:

            activity.resetSeekBar();

            activity.updatePlayPauseButtons(false);

            activity.showCurrentTime();

            // The title is cleared only when it holds something other than the "no track" text, so
            // that placeholder stays visible after a stop.
            if (activity.statusText != null
                && !activity.statusText
                .equals(activity
                    .getString(R.string.no_track))) {
              activity.setTrackTitle("");
            }

            break;

          case Playing:

            // Re-reads duration and position from the service and, if it is playing, schedules the
            // seek bar updater.
            activity.updatePlaybackUi();

            activity.updatePlayPauseButtons(true);

            activity.showCurrentTime();

            break;

          case Paused:

            activity.updatePlayPauseButtons(false);

            activity.blinkCurrentTime();

            break;
          default:
            break;
          }

          // Reload the adapter whenever the player state
          // changes.
          BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
          // Rows are redrawn so the list reflects the new state.
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(action)) {
          // seekBar is null after onStop until updatePlaybackUi() finds it again, so position
          // ticks in that window are ignored.
          if (activity.seekBar != null) {
            int seekPos = intent.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", 0);
            activity.seekBar.setProgress(seekPos);
            activity.setCurrentTimeText(TimeFormatter.formatTime(seekPos));
          }
        } else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED"
            .equals(action)) {
          String value = intent
              .getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");

          // A null or empty text becomes the "no track" string. Otherwise, when the service is
          // Stopped and the title is not already that string, the text is replaced by "", so a
          // stopped player shows no stale track name.
          if (value == null || value.length() == 0) {
            value = activity.getString(R.string.no_track);
          } else {
            if (activity.audioService != null) {
              if (activity.audioService
                  .getState() == PlayerState.Stopped) {
                if (activity.statusText != null
                    && !activity.statusText
                    .equals(activity
                        .getString(R.string.no_track))) {
                  value = "";
                }
              }
            }
          }

          activity.setTrackTitle(value);
        } else if (!"application.khassida.touba.com.broadcast.TRACK_CHANGED".equals(action)
            && "application.khassida.touba.com.broadcast.ERROR".equals(action)) {
          // A TRACK_CHANGED broadcast reaches none of the branches and has no effect. ERROR shows
          // its message in the title, but only when the message extra is present.
          String error = intent
              .getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");
          if (error != null) {
            activity.setTrackTitle(error);
          }
        }
      }
    }
}
