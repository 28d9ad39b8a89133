/*
 * Keeps the activity's playback controls in step with the audio service's broadcasts about player
 * state, seek position, now-playing text and errors. Every branch runs only while
 * isPlayingPlaylist() holds, so broadcasts about another playlist change nothing on this screen.
 * The activity registers this receiver in onStart and unregisters it in onStop, so it acts only
 * while the activity is started.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio50917$AudioServiceReceiver
  extends BroadcastReceiver
{
  final Audio50917 activity;
  
  public Audio50917$AudioServiceReceiver(Audio50917 audio)
  {
    this.activity = audio;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Both the service and a playlist must exist and name the same playlist; otherwise the
    // broadcast is dropped.
    if (this.activity.isPlayingPlaylist()) {
      if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action))
      {
        String state = intent.getStringExtra("application.khassida.touba.com.extra.STATE");
        intent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
        // PlayerState.valueOf throws if the STATE extra is missing or names no constant.
        switch (PlayerState.valueOf(state))
        {
        // A new track is loading: its title comes from the service, the pause button shows,
        // blinking stops, and the seek bar and clock start at zero.
        case Preparing:
          if (this.activity.audioService != null) {
            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
          }
          Audio50917.showPlayPause(this.activity, true);
          Audio50917.stopTimeBlink(this.activity);
          if (this.activity.seekBar != null) {
            this.activity.seekBar.setProgress(0);
          }
          Audio50917.showCurrentTime(this.activity, "0:00");
          break;
        case Stopped:
          Audio50917.resetProgress(this.activity);
          Audio50917.showPlayPause(this.activity, false);
          Audio50917.stopTimeBlink(this.activity);
          // The title is cleared unless it is the no_track text, which stays on screen.
          if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
            this.activity.setTrackTitle("");
          }
          break;
        case Playing:
        {
          Audio50917 audio = this.activity;
          Audio50917.shouldRefreshOnPlay();
          this.activity.refreshSeekBar();
          Audio50917.showPlayPause(this.activity, true);
          Audio50917.stopTimeBlink(this.activity);
          break;
        }
        // Paused shows the play button and makes the current time blink until a later state stops
        // it.
        case Paused:
          Audio50917.showPlayPause(this.activity, false);
          Audio50917.startTimeBlink(this.activity);
          break;
        default:
          break;
        }
        // Every row is redrawn so the list reflects the new player state.
        BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(action))
      {
        if (this.activity.seekBar != null)
        {
          // A missing extra gives 0; the value is used directly as seek bar progress against the
          // max that refreshSeekBar took from getDuration().
          int position = intent.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(position);
          Audio50917.showCurrentTime(this.activity, Audio50917.formatTime(position));
        }
        else
        {
          Audio50917 audio = this.activity;
          Audio50917.shouldLogPosition();
        }
      }
      else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        Audio50917 audio = this.activity;
        Audio50917.shouldShowNowPlaying();
        String nowPlaying = intent.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
        // Non-empty text is shown, but it is blanked while the service is stopped and the current
        // title is not no_track; null or empty text shows no_track instead.
        if ((nowPlaying != null) && (nowPlaying.length() != 0))
        {
          if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlayerState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
            nowPlaying = "";
          }
        }
        else
        {
          nowPlaying = this.activity.getString(R.string.no_track);
        }
        this.activity.setTrackTitle(nowPlaying);
      }
      else if ((!"application.khassida.touba.com.broadcast.TRACK_CHANGED".equals(action))
          && ("application.khassida.touba.com.broadcast.ERROR".equals(action)))
      {
        String errorMessage = intent.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          this.activity.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
