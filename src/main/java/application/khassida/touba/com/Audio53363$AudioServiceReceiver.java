/*
 * Turns player service broadcasts into updates of the activity's controls: play and pause buttons,
 * seek bar, elapsed time, time blinking and the track title. The activity registers it in onStart
 * for the five actions compared here and unregisters it in onStop. All work happens only while the
 * activity's playlist matches the one the service plays, so broadcasts about another list leave
 * the screen unchanged.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio53363$AudioServiceReceiver extends BroadcastReceiver {
  final Audio53363 activity;

  public Audio53363$AudioServiceReceiver(Audio53363 activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // isPlayingPlaylist is also false while the service is unbound, so broadcasts that arrive
    // before the connection completes are dropped.
    if (this.activity.isPlayingPlaylist()) {
      if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action)) {
        String stateText = intent.getStringExtra("application.khassida.touba.com.extra.STATE");
        final int playerType = intent.getIntExtra(
          "application.khassida.touba.com.extra.PLAYER_TYPE", 0);
        // valueOf needs an exact PlayerState constant name; a missing or unknown state extra
        // throws rather than being skipped.
        PlayerState state = PlayerState.valueOf(stateText);
        switch (state) {
          // A new track is loading: show its title, the pause button, a steady 0:00 time and an
          // empty seek bar.
          case Preparing: {
            if (null != activity.audioService) {
              activity.setTrackTitle(activity.audioService.getTitle());
            }

            Audio53363.showPlayPause(activity, true);
            Audio53363.stopTimeBlinking(activity);

            if (null != activity.seekBar) {
              activity.seekBar.setProgress(0);
            }

            Audio53363.showCurrentTime(activity, "0:00");
          }
          break;

          case Stopped: {
            Audio53363.resetSeekBar(activity);
            Audio53363.showPlayPause(activity, false);
            Audio53363.stopTimeBlinking(activity);

            // After a stop the title is blanked, unless it already reads the no-track text.
            if (null != activity.statusText
              && !activity.statusText.equals(activity
                .getString(R.string.no_track))) {
              activity.setTrackTitle("");
            }
          }
          break;

          case Playing: {
            activity.updateSeekBar();
            Audio53363.showPlayPause(activity, true);
            Audio53363.stopTimeBlinking(activity);
          }
          break;

          case Paused: {
            Audio53363.showPlayPause(activity, false);
            Audio53363.startTimeBlinking(activity);
          }
          break;
        }

        // Rows are redrawn after every state broadcast, including states that no case above
        // handles.
        BaseAdapter adapter = (BaseAdapter) activity
          .getListAdapter();
        if (null != adapter) {
          adapter.notifyDataSetChanged();
        }

      } else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED"
        .equals(action)) {
        if (null != activity.seekBar) {
          int seekPosition = intent.getIntExtra(
            "application.khassida.touba.com.extra.SEEK_POSITION", 0);
          // A missing seek position extra defaults to 0, which rewinds the bar and shows 0:00.
          activity.seekBar.setProgress(seekPosition);
          Audio53363.showCurrentTime(activity, Audio53363.formatTime(seekPosition));
        }
      } else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED"
        .equals(action)) {
        final String nowPlaying = activity
          .getString(R.string.no_track);
        String status = intent
          .getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
        String display = status;
        // Example: a missing or empty text shows the no-track string; a non-empty text while the
        // service is stopped becomes blank, unless the title already reads no-track, in which case
        // the new text is shown as sent.
        if (null == status || 0 == status.length()) {
          display = nowPlaying;
        } else if (null != activity.audioService
          && PlayerState.Stopped == activity.audioService
            .getState()) {
          if (null != activity.statusText
            && !activity.statusText.equals(nowPlaying)) {
            display = "";
          }
        }

        activity.setTrackTitle(display);

      } else if ("application.khassida.touba.com.broadcast.TRACK_CHANGED"
        .equals(action)) {
        // nothing to update on a track change
      } else if ("application.khassida.touba.com.broadcast.ERROR".equals(action)) {
        String errorMessage = intent
          .getStringExtra(
            "application.khassida.touba.com.extra.ERROR_MESSAGE");

        // A broadcast without a message leaves the title as it is.
        if (null != errorMessage) {
          this.activity.setTrackTitle(errorMessage);
        }
      }
    }
  }

}
