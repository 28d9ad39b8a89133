/*
 * Reacts to AudioService broadcasts by updating the activity's play and pause buttons, seek bar,
 * time labels, title and list rows. onStart registers it for STATE_CHANGED, POSITION_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED, TRACK_CHANGED and ERROR, and onStop unregisters it. Each branch reads
 * its own extras and calls the activity's package-private methods and fields directly. Because it
 * is registered without a handler, onReceive runs on the main thread, where those views may be
 * touched.
 */
package application.khassida.touba.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the activity from player broadcasts, but only while the service is playing this
 * activity's playlist; all others are dropped.
 */
public class Audio53251$AudioServiceReceiver extends BroadcastReceiver
{
   /** Activity */
   final Audio53251 activity;

   /**
    * Keeps the activity reference for as long as the receiver stays registered.
    */
   public Audio53251$AudioServiceReceiver(Audio53251 activity)
   {
      this.activity = activity;
   }
   @Override
   public void onReceive(final Context context, final Intent intent)
   {
      final String action = intent.getAction();
      // isPlaying depends only on the playlists matching, not on the player state, so Paused and
      // Stopped broadcasts for this list still get through.
      if (activity.isPlaying())
      {
         if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action))
         {
            final String stateText = intent.getStringExtra("application.khassida.touba.com.extra.STATE");
            intent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
            // valueOf throws for a missing or unknown state name.
            final PlayerState state = PlayerState.valueOf(stateText);
            switch (state)
            {
            case Playing:
            {
               // The seek bar is refreshed first so that updateSeekBar can post its one-second
               // update and fill the title; the blinking time updater is then stopped.
               activity.updateSeekBar();
               activity.updatePlayPauseButtons(true);
               activity.stopProgressUpdater();
               break;
            }
            case Paused:
            {
               activity.updatePlayPauseButtons(false);
               // Paused is the only state that starts the blinking time updater; every other state
               // stops it.
               activity.startProgressUpdater();
               break;
            }
            case Stopped:
            {
               // Resets the time to 0:00 and blanks the title, unless the title already shows the
               // no_track text.
               activity.resetSeekBar();
               activity.updatePlayPauseButtons(false);
               activity.stopProgressUpdater();
               if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
               {
                  activity.setTrackTitle("");
               }
               break;
            }
            case Preparing:
            {
               if (activity.audioService != null)
               {
                  // Shows the service's now-playing text as soon as preparing begins, before any
                  // NOW_PLAYING_TEXT_CHANGED broadcast arrives.
                  activity.setTrackTitle(activity.audioService.getNowPlayingText());
               }
               activity.updatePlayPauseButtons(true);
               activity.stopProgressUpdater();
               if (activity.seekBar != null)
               {
                  // Preparing shows pause and zeroes the bar and current time, because the new
                  // track has not reported a position yet.
                  activity.seekBar.setProgress(0);
               }
               activity.setCurrentTime("0:00");
               break;
            }
            }
            // Redraws the rows after every state change so that the current track marking follows
            // the player.
            final BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
            // The adapter may not exist yet while the playlist is still being loaded, so the
            // redraw is skipped then.
            if (listAdapter != null)
            {
               listAdapter.notifyDataSetChanged();
            }
         }
         else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(action))
         {
            if (activity.seekBar != null)
            {
               // Update progress bar
               final int position = intent.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", 0);
               // The position is in seconds, the same unit updateSeekBar uses for the bar's max
               // and progress.
               activity.seekBar.setProgress(position);
               activity.setCurrentTime(TimeFormatter.format(position));
            }
         }
         else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
         {
            // Shows no_track when the text is missing. While stopped, it blanks the title instead
            // of showing a new text, unless the no_track text is what is showing.
            String nowPlayingText = activity.getString(R.string.no_track);
            // Update the current track title
            final String now_playing_text = intent.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
            if (now_playing_text != null && now_playing_text.length() != 0)
            {
               nowPlayingText = now_playing_text;
               // Example: a Stopped service with the title showing "Song" turns any new text into
               // an empty title; if the title shows the no_track text, the new text is shown
               // instead.
               if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped)
               {
                  if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                  {
                     nowPlayingText = "";
                  }
               }
            }
            activity.setTrackTitle(nowPlayingText);
         }
         else if ("application.khassida.touba.com.broadcast.TRACK_CHANGED".equals(action))
         {
         }
         else if ("application.khassida.touba.com.broadcast.ERROR".equals(action))
         {
            final String errorMessage = intent.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");
            if (errorMessage != null)
            {
               // A null message leaves the current title unchanged.
               activity.setTrackTitle(errorMessage);
            }
         }
      }
   }
}
