/*
 * Turns player service broadcasts into UI updates on the owning activity, but only while the
 * activity's playlist matches the one the service holds. State changes switch the play/pause
 * buttons, seek bar, time text and blink ticker, then redraw the list. Position changes move the
 * seek bar, now-playing text sets the title, and errors show their message as the title. The
 * activity registers it in onStart and unregisters it in onStop, so it only runs while the
 * activity is started.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio53346$AudioServiceReceiver extends BroadcastReceiver
{
   final Audio53346 activity;

   public Audio53346$AudioServiceReceiver(final Audio53346 activity)
   {
      this.activity = activity;
   }

   public void onReceive(final Context context, final Intent intent)
   {
      final String action = intent.getAction();
      // Broadcasts about a different playlist are dropped whole, so another list playing in the
      // service leaves this screen untouched.
      if (activity.isPlayingPlaylist())
      {
         if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action))
         {
            final String stateName = intent.getStringExtra("application.khassida.touba.com.extra.STATE");
            intent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
            // valueOf throws IllegalArgumentException for an unknown state name and
            // NullPointerException when the STATE extra is missing.
            switch (PlayerState.valueOf(stateName))
            {
               // A new track is starting, so the pause button shows and the progress and time text
               // are reset to zero before the track's real position arrives.
               case Preparing:
                  if (activity.audioService != null)
                  {
                     activity.setTrackTitle(activity.audioService.getNowPlayingText());
                  }
                  Audio53346.setPlayPauseButtons(activity, true);
                  Audio53346.stopProgressBlink(activity);
                  if (activity.seekBar != null)
                  {
                     activity.seekBar.setProgress(0);
                  }
                  Audio53346.setCurrentTimeText(activity, "0:00");
                  break;
               case Stopped:
                  Audio53346.resetProgress(activity);
                  Audio53346.setPlayPauseButtons(activity, false);
                  Audio53346.stopProgressBlink(activity);
                  // The title is cleared only when it is not already the no-track text, so that
                  // message stays on screen after a stop.
                  if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                  {
                     activity.setTrackTitle("");
                  }
                  break;
               case Playing:
                  // updateSeekBar re-reads duration and position from the service and schedules
                  // the one-second progress refresh.
                  Audio53346.shouldUpdateSeekBar();
                  activity.updateSeekBar();
                  Audio53346.setPlayPauseButtons(activity, true);
                  Audio53346.stopProgressBlink(activity);
                  break;
               case Paused:
                  Audio53346.setPlayPauseButtons(activity, false);
                  // Paused makes the current time blink; every other state stops the blink.
                  Audio53346.startProgressBlink(activity);
                  break;
               default:
                  break;
            }
            // The list is redrawn after each state change so rows can show the new player state.
            final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
            {
               adapter.notifyDataSetChanged();
            }
         }
         else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(action))
         {
            // seekBar stays null until updateSeekBar or resetProgress looks it up, so position
            // updates that arrive before then are not shown.
            if (activity.seekBar != null)
            {
               final int position = intent.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(position);
               Audio53346.setCurrentTimeText(activity, Audio53346.formatTime(position));
            }
            else
            {
               Audio53346.shouldRestoreSeekBar();
            }
         }
         else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
         {
            Audio53346.shouldUpdateNowPlaying();
            String statusText = intent.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
            // Example: a non-empty text becomes "" when the service is Stopped and the title is
            // not the no-track text; a missing or empty text becomes the no-track string.
            if (statusText != null && statusText.length() != 0)
            {
               if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
               {
                  statusText = "";
               }
            }
            else
            {
               statusText = activity.getString(R.string.no_track);
            }
            activity.setTrackTitle(statusText);
         }
         else if (!"application.khassida.touba.com.broadcast.TRACK_CHANGED".equals(action)
               && "application.khassida.touba.com.broadcast.ERROR".equals(action))
         {
            final String errorMessage = intent.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");
            // A missing message leaves the current title as it is.
            if (errorMessage != null)
            {
               activity.setTrackTitle(errorMessage);
            }
         }
      }
   }
}
