/*
 * Shows one audio playlist, built from resource arrays or loaded from a cached JSON file, with
 * playback controls, a seek bar and context-menu actions for ringtones, sharing, track info and
 * downloads. Loading and expansion run in Audio53252_PlaylistManager, started by intents; results
 * return as broadcasts to PlaylistManagerReceiver, with the playlist passed through the manager's
 * current playlist. Playback runs in the bound AudioService, driven by intents, and its state
 * returns through AudioServiceReceiver, which reads and writes this class's package fields
 * directly. onStart binds services and registers receivers, onStop undoes both, and shuffle and
 * repeat modes persist in shared preferences.
 */
package application.khassida.touba.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Audio53252 extends SherlockListActivity implements View.OnClickListener
{
   // Properties
   private static boolean active = true;
   private static ThemeHelper galleryStyle = new ThemeHelper();
   private ImageButton  playButton;
   private ImageButton  pauseButton;
   private ImageView    backgroundImage;
   /**
    * onStart binds the cache service only while this is false, and onStop unbinds it and clears
    * this only while it is true.
    */
   boolean              cacheBound;
   /**
    * The bound cache service, or null; menu actions that need it either skip the work or send an
    * equivalent intent to AudioCacheService, and access$7400 clears it.
    */
   AudioCacheService    audioCacheService;
   /**
    * Cancelled and dropped in onStop.
    */
   private CacheRefreshTaskAlt2 infoTask;
   RingtoneTask         pendingTask;
   /**
    * Last text passed to setTrackTitle, saved under StatusText so the title survives recreation;
    * the service receiver compares it with the no-track text to decide whether to blank the title.
    */
   String               statusText;
   private View         trackInfoView;
   /**
    * The item whose info the progress dialog (id 3) fetches; saved as GettingTrackInfo, and
    * finding it on restore counts as showing track info in onCreate.
    */
   AudioItem            trackInfoItem;
   /**
    * The running info fetch, cancelled in onDestroy and cleared through access$4400.
    */
   TrackInfoTask        trackInfoTask;
   String               trackInfoTitle;
   String               trackInfoArtist;
   String               trackInfoAlbum;
   String               trackInfoYear;
   String               trackInfoShoutcast;
   String               trackInfoDescription;
   /**
    * Scroll offset of the info dialog's scroll view, saved in onSaveInstanceState and applied to
    * the dialog after its layout.
    */
   int                  trackInfoScrollY;
   /**
    * Gates filling the info dialog (id 2) in onPrepareDialog and saving its scroll offset.
    */
   boolean              showingTrackInfo;
   /**
    * The screen's playlist, replaced by the playlist receiver after each load or expansion; when
    * the list comes through the manager it stays null until the first broadcast.
    */
   Playlist             playlist;
   /**
    * One-shot request handled by updateListAdapter once a service is bound: start track 0 when the
    * service is stopped, or paused on a different list. onCreate and access$7300 clear it.
    */
   boolean              needsPlaylistSync;
   /**
    * List scroll state taken in onRestoreInstanceState and applied once in onResume, then dropped.
    */
   private Parcelable   listState;
   /**
    * True when Playlist.isFromResources reports the track arrays as such; it decides whether
    * onCreate loads through the manager and whether onRestart and onStop reload or save.
    */
   private boolean      playlistExpandable;

   private TextView     trackTitleView;
   TextView             currentTimeView;
   private TextView     totalTimeView;
   /**
    * The refresh action bar item, or null while the menu lacks it or has not been created yet.
    */
   private MenuItem     refreshMenuItem;
   /**
    * Whether onCreateOptionsMenu keeps the refresh item; set for playlists handled by the manager.
    */
   private boolean      needRefreshAction;
   /**
    * Set when the spinner is requested before refreshMenuItem exists; onCreateOptionsMenu then
    * shows it.
    */
   private boolean      progressPending;
   /**
    * Set in onRetainNonConfigurationInstance and cleared in onPause.
    */
   private boolean      retainingConfig;
   private Audio53252$PlaylistManagerReceiver playlistManagerReceiver;

   // Context menu items
   private boolean      ringtoneEnabled = true;
   /**
    * Together with ringtoneEnabled and shareEnabled, each flag decides both whether its
    * context-menu entry is added and whether its action runs.
    */
   private boolean      notificationEnabled = true;
   private boolean      alarmEnabled = true;
   private boolean      shareEnabled = true;

   // Option menu items
   private boolean      shareMenuEnabled = true;

   // Theme
   int                  themeId = -1;

   // Current player type
   private PlayerType   streamType = PlayerType.STREAM;

   // Toasts
   private Toast        toast = null;

   // Audio player
   AudioService         audioService;
   /**
    * onStart binds the audio service only when neither serviceConnected nor serviceBinding is set;
    * onStop unbinds only when connected and then clears both.
    */
   boolean              serviceConnected = false;
   private boolean      serviceBinding = false;
   private Audio53252$AudioServiceReceiver serviceReceiver;
   boolean              hasPendingAction = false;

   // Ringtone
   private Audio53252$SetRingtoneReceiver ringtoneReceiver;
   private Audio53252$AudioCacheServiceReceiver cacheReceiver;

   /**
    * Posts the info-dialog error and reset runnables so they run after onPrepareDialog returns.
    */
   final private Handler handler = new Handler();

   // Orientation handler
   private int               lastRotation = -1; // Last rotation (screen orientation)

   // Handlers
   ProgressTicker    progressUpdater = new ProgressTicker(new VisibilityToggleRunnable(this));
   /**
    * Posted on the seek bar one second after an updateSeekBar call while the service plays.
    */
   Runnable          seekUpdateRunnable = new ProgressUpdateRunnable9(this);
   /**
    * Cached seek bar; updateSeekBar looks it up again on every call and onStop drops it.
    */
   SeekBar           seekBar;
   /**
    * Added to every list position to get a playlist index. Being private and never assigned in
    * this class, it stays 0, so list positions equal playlist indices.
    */
   private int       playlistOffset;

   /**
    * Builds the share text for one item: the title, then artist, album and year in brackets joined
    * by commas with blanks skipped, then the URL when the item allows it; without a title only the
    * URL is used. Example: title Song, no artist, album Live, year 2001 gives Song (Live, 2001). A
    * null item gives an empty name, and the single return passes every result through the
    * listening_to format.
    */
   private String describeItem(final AudioItem currentItem)
   {
      String currentName = "";
      if (currentItem != null)
      {
         currentName = currentItem.getTitle();
         if (currentName != null && currentName.length() > 0)
         {
            final String artist = currentItem.getArtist();
            final String album = currentItem.getAlbum();
            final String year = currentItem.getYear();
            boolean hasArtist = false;
            boolean hasAlbum = false;
            boolean hasYear = false;
            if (artist != null && artist.length() > 0)
            {
               hasArtist = true;
            }
            if (album != null && album.length() > 0)
            {
               hasAlbum = true;
            }
            if (year != null && year.length() > 0)
            {
               hasYear = true;
            }
            if (hasArtist || hasAlbum || hasYear)
            {
               currentName += " (";
               if (hasArtist)
               {
                  currentName += artist;
                  if (hasAlbum)
                  {
                     currentName += ", " + album;
                  }
                  if (hasYear)
                  {
                     currentName += ", " + year;
                  }
               }
               else if (hasAlbum)
               {
                  currentName += album;
                  if (hasYear)
                  {
                     currentName += ", " + year;
                  }
               }
               else if (hasYear)
               {
                  currentName += year;
               }
               currentName += ")";
            }
            // The URL is appended only in the titled branch, so a space always separates it from
            // the title.
            if (currentItem.isUrlVisible())
            {
               if (currentName.length() > 0)
               {
                  currentName += " ";
               }
               currentName += currentItem.getUrl();
            }
         }
         else
         {
            // Without a title the URL alone names the item, or nothing when it is blank too.
            final String url = currentItem.getUrl();
            if (url != null && url.length() > 0)
            {
               currentName = currentItem.getUrl();
            }
            else
            {
               currentName = "";
            }
         }
      }
      return getString(R.string.listening_to, currentName);
   }

   /**
    * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
    * the item is not a live stream and, for the phone ringtone type only, that the device has
    * telephony; each failure shows its own toast. On success SetRingtoneService gets the item, the
    * playlist folder and the type, and SetRingtoneReceiver listens for its result actions.
    */
   private void setRingtone(final int listIndex,
                            final int ringtoneType)
   {
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
      {
         if (playlist != null)
         {
            AudioItem item = null;
            // An out-of-range index leaves item null, which ends in the could-not-get-item toast.
            if (playlist.isValidIndex(listIndex))
            {
               item = playlist.getItem(listIndex);
            }
            if (item != null)
            {
               if (item.getStreamInfo().isStream())
               {
                  // Live streams can't be set as ringtones
                  final String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName), Toast.LENGTH_LONG).show();
               }
               else if ((! hasTelephony()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
               {
                  // Exclude ringtone if there's no telephony
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               }
               else
               {
                  final Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                  ringtoneIntent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", item);
                  ringtoneIntent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                  ringtoneIntent.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                  startService(ringtoneIntent);
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         }
         else
         {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      }
      else
      {
         // ringtoneType must be one of the three RingtoneManager types, since getRingtoneTypeName
         // throws for any other value.
         final String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName), Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Asks the playlist manager to load the cached playlist file when it is younger than
    * maxAgeMillis. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the receiver
    * starts an expansion from resources on the latter. onCreate passes 0 while track info is being
    * shown.
    */
   private void loadPlaylist(final long maxAgeMillis)
   {
      final Intent playlistIntent = new Intent("application.khassida.touba.com.Audio53252.PlaylistManager.action.LOAD", null, this, Audio53252_PlaylistManager.class);
      playlistIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio53252_playlist.json");
      playlistIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      startService(playlistIntent);
   }

   /**
    * Creates the PlaylistAdapter on first use and afterwards only swaps its playlist, then scrolls
    * to the position saveListPosition stored and runs the pending playlist sync. A null list view
    * skips all of it.
    */
   void updateListAdapter(final ListView listView)
   {
      if (listView != null)
      {
         if (getListAdapter() == null)
         {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio53252));
         }
         else
         {
            final PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
            if (playlistAdapter != null)
            {
               playlistAdapter.setPlaylist(playlist);
            }
         }
         // getPreferences is this activity's own preference file, separate from the named file
         // holding the shuffle and repeat modes.
         final SharedPreferences prefs2 = getPreferences(MODE_PRIVATE);
         if (prefs2 != null)
         {
            final int index = prefs2.getInt("listIndex", 0);
            final int top = prefs2.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
         }
         if (needsPlaylistSync)
         {
            if (playlist != null)
            {
               if (audioService != null)
               {
                  boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                  // && binds tighter than ||: track 0 starts when the service is stopped, or when
                  // it is paused on a different list; a service that is playing is left alone.
                  if (audioService.isStopped() ||
                      audioService.isPaused() && !samePlaylist)
                  {
                     playTrack(0);
                  }
                  // Cleared only once a service was there to check, so a sync requested before
                  // binding waits for a later call.
                  needsPlaylistSync = false;
               }
            }
         }
      }
   }

   /**
    * Returns whether a cached file exists for the given URL.
    */
   boolean isCached(final String url)
   {
      // True only when the cache service is bound, the URL is non-empty and the file name the
      // service maps it to exists; an unbound service gives false.
      return audioCacheService != null && url != null && url.length() > 0 && new File(audioCacheService.getCacheFilename(url)).exists();
   }

   /**
    * Hands the given playlist to the audio service, keeping the current track if it is the same list.
    */
   void syncServicePlaylist(final Playlist newPlaylist)
   {
      if (audioService != null && newPlaylist != null)
      {
         final Playlist servicePlaylist = audioService.getPlaylist();
         if (servicePlaylist != null)
         {
            // Reached only when the service already holds a playlist; with none, the new list is
            // handed over below without any index or state copied.
            Playlist.clearCache();
            // isSameAs compares with the playlist field, which the receivers set to newPlaylist
            // before calling. A service playing a list that does not match the new one keeps it:
            // the method returns before setPlaylist.
            if (! servicePlaylist.isSameAs(playlist))
            {
               if (! servicePlaylist.matches(newPlaylist))
               {
                  return;
               }
               // Update current for the new playlist
               int pos = servicePlaylist.getCurrentIndex();
               // Keeps the service's index when it still points at the service's current item;
               // otherwise finds that item in the new list, first as an item and then by URL.
               // Example: the service's index is -1 and its current item's URL sits at index 5 of
               // the new list, so pos becomes 5.
               if (pos == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(pos), audioService.getCurrentItem()))
               {
                  final AudioItem audioItem = audioService.getCurrentItem();
                  if (audioItem != null)
                  {
                     pos = newPlaylist.indexOf(audioItem);
                     if (pos == -1)
                     {
                        pos = newPlaylist.indexOfUrl(audioItem.getUrl());
                     }
                  }
                  else
                  {
                     pos = -1;
                  }
               }
               // An item missing from the new list leaves pos at -1, which fails isValidIndex, so
               // the new list's own current index stays.
               if (newPlaylist.isValidIndex(pos))
               {
                  newPlaylist.setCurrent(pos);
               }
            }
            // Copies the service's play state so the list shows the same state as the player.
            newPlaylist.setState(audioService.getState());
         }
         // Every path past the early return ends with the service holding newPlaylist and reset.
         audioService.setPlaylist(newPlaylist);
         audioService.reset();
      }
   }

   /**
    * Any mode other than SHUFFLE shows the off icon; a layout without the indicator changes
    * nothing.
    */
   private void updateShuffleIndicator(final PlaylistMode playlistMode)
   {
      final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
      if (shuffleIndicator != null)
      {
         switch (playlistMode)
         {
         case SEQUENTIAL:
            shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         case SHUFFLE:
            shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
            break;
         default:
            shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         }
      }
   }

   /**
    * Applies the mode to both the screen's playlist and the service's, reshuffling on SHUFFLE,
    * then updates the icon, stores the mode name under PLAYLIST_MODE for getPlaylistMode, and
    * toasts toastText when it is non-empty. The options menu passes null; the shuffle box passes a
    * message.
    */
   private void setShuffleMode(final PlaylistMode playlistMode, final String toastText)
   {
      if (playlist != null)
      {
         playlist.setPlaylistMode(playlistMode);
         if (playlistMode == PlaylistMode.SHUFFLE)
         {
            playlist.shuffle();
         }
      }
      Playlist audioServicePlaylist = null;
      if (audioService != null)
      {
         audioServicePlaylist = audioService.getPlaylist();
      }
      if (audioServicePlaylist != null)
      {
         audioServicePlaylist.setPlaylistMode(playlistMode);
         if (playlistMode == PlaylistMode.SHUFFLE)
         {
            // Shuffle the audio service playlist unless it contains this playlist
            if (playlist != null ? ! audioServicePlaylist.containsPlaylist(playlist) : true)
            {
               audioServicePlaylist.shuffle();
            }
         }
      }
      updateShuffleIndicator(playlistMode);
      final SharedPreferences preferences = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
      if (preferences != null)
      {
         final SharedPreferences.Editor editor = preferences.edit();
         if (editor != null)
         {
            editor.putString("PLAYLIST_MODE", playlistMode.name());
            editor.commit();
         }
      }
      if (toastText != null && toastText.length() > 0)
      {
         showToast(toastText);
      }
   }

   private void updateRepeatIndicator(final RepeatMode repeatMode)
   {
      final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
      if (repeatIndicator != null)
      {
         switch (repeatMode)
         {
         case OFF:
            repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         case ONE_TRACK:
            repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
            break;
         case ALL_TRACKS:
            repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
            break;
         default:
            repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         }
      }
   }

   /**
    * Sets the repeat mode on the service and on the screen's playlist, whichever exist, updates
    * the icon and stores the name under REPEAT_MODE, which getRepeatMode reads back; toasts
    * toastText when it is non-empty.
    */
   private void setRepeatMode(final RepeatMode repeatMode, final String toastText)
   {
      if (audioService != null)
      {
         audioService.setRepeatMode(repeatMode);
      }
      if (playlist != null)
      {
         playlist.setRepeatMode(repeatMode);
      }
      updateRepeatIndicator(repeatMode);
      final SharedPreferences preferences = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
      if (preferences != null)
      {
         final SharedPreferences.Editor editor = preferences.edit();
         if (editor != null)
         {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
         }
      }
      if (toastText != null && toastText.length() > 0)
      {
         showToast(toastText);
      }
   }

   /**
    * Reuses a single Toast so a new message replaces the text of the one on screen rather than
    * creating another; blank text shows nothing.
    */
   private void showToast(final String toastText)
   {
      if (toastText != null && toastText.length() > 0)
      {
         if (toast == null)
         {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null)
         {
            toast.setText(toastText);
            toast.show();
         }
      }
   }

   /**
    * Keeps one of play and pause visible: pause only when playing is true and the service is
    * playing this screen's playlist, play otherwise. Each button is looked up once and cached.
    */
   void updatePlayPauseButtons(final boolean playing)
   {
      boolean showPause = playing && isPlayingPlaylist();
      // Get play button
      if (playButton == null)
      {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null)
      {
         // Show or hide the play button
         if (showPause)
         {
            playButton.setVisibility(View.GONE);
         }
         else
         {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      // Get pause button
      if (pauseButton == null)
      {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null)
      {
         // Show or hide the pause button
         if (showPause)
         {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else
         {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Makes position the playlist's current track, hands the whole playlist to the service, turns
    * auto-advance off and starts the play action with TRACK_INDEX. The item is read from the list
    * adapter, so position is an adapter position and the adapter must already be set. Binds the
    * service with the same intent when not connected; otherwise refreshes the seek bar at once.
    */
   private void playTrack(final int position)
   {
      if (playlist != null)
      {
         // Move current pointer to the selected sound
         playlist.setCurrent(position);
      }
      // Get selected sound item
      final AudioItem selectedSound = (AudioItem)getListAdapter().getItem(position);
      if (selectedSound != null)
      {
         // Play specified track position in playlist
         if (audioService != null)
         {
            audioService.setPlaylist(playlist);
            audioService.reset();
            // Play track
            audioService.setAutoAdvance(false);
            final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", position);
            startService(playIntent);
            // Dropping the cached title view makes updateSeekBar fill the title from the service
            // on its next call.
            trackTitleView = null;
            // Bind the player if currently not bound
            if (!serviceConnected)
            {
               serviceBinding = true;
               bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
               // Start updating the seek bar and time fields
               updateSeekBar();
            }
         }
      }
   }

   /**
    * Looks the total-time view up once; a layout without it ignores the call.
    */
   private void setTotalTime(final String totalTime)
   {
      // Get the TextView for total time if not yet set
      if (totalTimeView == null)
      {
         totalTimeView = (TextView)findViewById(R.id.time_total);
      }
      if (totalTimeView != null)
      {
         totalTimeView.setText(totalTime);
      }
   }

   /**
    * Maps a RingtoneManager type to its display name for toasts; any other value throws
    * IllegalArgumentException.
    */
   private String getRingtoneTypeName(final int ringtoneType)
   {
      final String ringtoneTypeName;
      switch (ringtoneType)
      {
      case RingtoneManager.TYPE_RINGTONE:
         ringtoneTypeName = getString(R.string.ringtone);
         break;
      case RingtoneManager.TYPE_NOTIFICATION:
         ringtoneTypeName = getString(R.string.notification_sound);
         break;
      case RingtoneManager.TYPE_ALARM:
         ringtoneTypeName = getString(R.string.alarm_sound);
         break;
      default:
         throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
      return ringtoneTypeName;
   }

   /**
    * Caches the current-time view on the first call; startProgressUpdater acts only once this
    * cache is set.
    */
   void setCurrentTime(final String currentTime)
   {
      // Get the TextView for the current time if not yet set
      if (currentTimeView == null)
      {
         currentTimeView = (TextView)findViewById(R.id.time_current);
      }
      if (currentTimeView != null)
      {
         currentTimeView.setText(currentTime);
      }
   }

   /**
    * Updates the track title
    */
   final void setTrackTitle(final String trackTitle)
   {
      // Save the status text so we can restore it later
      statusText = trackTitle;
      // Set the track title immediately
      if (trackTitleView == null)
      {
         // Get the track title text view
         trackTitleView = (TextView)findViewById(R.id.track_title);
      }
      // Only the view update is skipped when the layout lacks it; statusText is kept either way.
      if (trackTitleView != null)
      {
         trackTitleView.setText(trackTitle);
      }
   }

   /**
    * Publishes a newly built playlist (fixed id, current modes, this class as owner) as the
    * manager's current playlist, then asks the manager to expand it using the four resource arrays
    * and save it to the playlist file, showing the refresh spinner. The receiver hides the spinner
    * on PLAYLIST_EXPANDED or on ERROR with ERROR_EXPANDING. If the builder returns null, the
    * current playlist stays and the adapter is refreshed.
    */
   final void expandPlaylist()
   {
      final Intent playlistIntent = new Intent("application.khassida.touba.com.Audio53252.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio53252_PlaylistManager.class);
      final PlaylistBuilder builder = new PlaylistBuilder(this);
      final Playlist expandedPlaylist = builder
         .id("Audio53252/playlist_405191_387549_53252")
         .expandMode(PlaylistLoadMode.AUTOMATIC)
         .playlistMode(getPlaylistMode())
         .repeatMode(getRepeatMode())
         .owner(getClass().getName())
         .build();
      if (expandedPlaylist != null)
      {
         // The intent names only resource arrays and the file, so the playlist itself goes through
         // setCurrentPlaylist before startService.
         Audio53252_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
         playlistIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID", R.array.Audio53252_track_files);
         playlistIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio53252_track_titles);
         playlistIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio53252_track_descriptions);
         playlistIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio53252_track_types);
         playlistIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio53252_playlist.json");
         playlistIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(playlistIntent);
         showProgressIndicator();
      }
      else
      {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         final ListView listView = getListView();
         updateListAdapter(listView);
      }
   }

   /**
    * The stored REPEAT_MODE wins, defaulting to OFF when the key is missing; an unknown stored
    * name makes valueOf throw. The playlist, service and OFF fallbacks run only if no preferences
    * object is returned.
    */
   final RepeatMode getRepeatMode()
   {
      RepeatMode repeatMode = null;
      // Restore repeat mode
      final SharedPreferences preferences = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
      if (preferences != null)
      {
         repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
      }
      if (repeatMode == null)
      {
         if (playlist != null)
         {
            // Use the playlist's repeat mode
            repeatMode = playlist.getRepeatMode();
         }
         else if (audioService != null)
         {
            // Set same repeat mode as audio service
            repeatMode = audioService.getRepeatMode();
         }
         else
         {
            repeatMode = RepeatMode.OFF;
         }
      }
      return repeatMode;
   }

   /**
    * Same scheme as getRepeatMode with PLAYLIST_MODE and a SEQUENTIAL default.
    */
   final PlaylistMode getPlaylistMode()
   {
      PlaylistMode playlistMode = null;
      // Restore playlist mode
      final SharedPreferences preferences = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
      if (preferences != null)
      {
         playlistMode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
      }
      if (playlistMode == null)
      {
         if (playlist != null)
         {
            // Use the playlist's playlist mode
            playlistMode = playlist.getPlaylistMode();
         }
         else if (audioService != null)
         {
            // Set same playlist mode as audio service
            playlistMode = audioService.getPlaylistMode();
         }
         else
         {
            playlistMode = PlaylistMode.SEQUENTIAL;
         }
      }
      return playlistMode;
   }

   /**
    * Stores the first visible row and its top offset so updateListAdapter can restore the scroll
    * with setSelectionFromTop. Example: row 5 is first with 30 pixels scrolled off the top, giving
    * listIndex 5 and listTop -30; with no child row yet, top is 0. The playlist's state and
    * current index are stored beside them.
    */
   private void saveListPosition()
   {
      // Save list position
      final int lastTrack = getListView().getFirstVisiblePosition();
      final View topRow = getListView().getChildAt(0);
      final int top = (topRow == null) ? 0 : topRow.getTop();
      // Save the list position in preferences
      final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null)
         {
            editor.putInt("listIndex", lastTrack);
            editor.putInt("listTop", top);
            if (playlist != null)
            {
               editor.putString("playerState", playlist.getState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }

   /**
    * True only when a service is bound and its playlist matches the screen's; the receivers, seek
    * bar and controls use it to tell whether the service is playing this list.
    */
   final boolean isPlayingPlaylist()
   {
      return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
   }

   /**
    * Stops the time's blinking and shows the current time; stopProgressUpdater starts the blinking
    * of a paused track.
    */
   void startProgressUpdater()
   {
      // Does nothing until setCurrentTime has cached the time view.
      if (progressUpdater != null && currentTimeView != null)
      {
         progressUpdater.stopBlinking();
         currentTimeView.setVisibility(View.VISIBLE);
      }
   }

   void stopProgressUpdater()
   {
      if (progressUpdater != null)
      {
         progressUpdater.startBlinking();
      }
   }

   /**
    * Resets the seek bar and the current time.
    */
   void resetSeekBar()
   {
      // Uses the cached seek bar, looking it up only when none is cached; the time text is reset
      // even without a seek bar.
      if (seekBar == null)
      {
         seekBar = (SeekBar)findViewById(R.id.seekbar);
      }
      if (seekBar != null)
      {
         seekBar.setProgress(0);
      }
      setCurrentTime("0:00");
   }

   /**
    * Both modes come from preferences, so the icons show the stored values.
    */
   void updateIndicators()
   {
      updateShuffleIndicator(getPlaylistMode());
      updateRepeatIndicator(getRepeatMode());
   }

   /**
    * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports none,
    * which hides the ringtone entry and blocks setting a phone ringtone.
    */
   private boolean hasTelephony()
   {
      final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
      return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }

   /**
    * Picks the share text in order: while the service is active, its now-playing text in the
    * listening_to format (skipped when it is the no-track text) plus the current URL when visible;
    * otherwise the playlist's current item through describeItem; and when that leaves nothing, the
    * app name in the listening_to format.
    */
   private Intent createShareIntent()
   {
      String currentName = "";
      if (audioService != null && audioService.isActive())
      {
         final String nowPlayingText = audioService.getNowPlayingText();
         if (nowPlayingText != null &&
             nowPlayingText.length() > 0 &&
             ! nowPlayingText.equals(getString(R.string.no_track)))
         {
            currentName += getString(R.string.listening_to, nowPlayingText);
         }
         final AudioItem currentItem = audioService.getCurrentItem();
         if (currentItem != null && currentItem.isUrlVisible())
         {
            if (currentName.length() > 0)
            {
               currentName += " ";
            }
            currentName += currentItem.getUrl();
         }
      }
      else if (playlist != null && playlist.getCurrentIndex() != -1)
      {
         currentName = describeItem(playlist.getCurrentItem());
      }
      if (currentName.length() == 0)
      {
         currentName = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
      }
      final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
      sharingIntent.setType("text/plain");
      sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, currentName);
      return sharingIntent;
   }

   /**
    * Shows the spinner in the refresh item when the menu exists; otherwise records the request so
    * onCreateOptionsMenu shows it once the item is created.
    */
   private void showProgressIndicator()
   {
      if (refreshMenuItem != null)
      {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         progressPending = false;
      }
      else
      {
         progressPending = true;
      }
   }

   /**
    * Also clears a pending request, so a spinner asked for before the menu existed is not shown
    * later.
    */
   final void hideProgressIndicator()
   {
      if (refreshMenuItem != null)
      {
         refreshMenuItem.setActionView(null);
      }
      progressPending = false;
   }

   /**
    * Looks the seek bar up on each call and enables it only when the service plays this screen's
    * playlist. With an active service it sets the maximum to the duration, moves to the position
    * (0 when the service reports -1), shows both times (0:00 for -1), fills the title if no title
    * view is cached, and while playing schedules seekUpdateRunnable one second later. It then
    * installs the seek listener and syncs the play and pause buttons.
    */
   final void updateSeekBar()
   {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
      if (seekBar != null)
      {
         if (audioService != null && isPlayingPlaylist())
         {
            seekBar.setEnabled(true);
            if (audioService.isActive())
            {
               // Set the maximum number of seconds on the seek bar
               seekBar.setMax(audioService.getDuration());
               if (trackTitleView == null)
               {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               // Get the position of the playing sound
               final int currentSeconds = audioService.getPosition();
               if (currentSeconds != -1)
               {
                  // Update the seek bar position
                  seekBar.setProgress(currentSeconds);
                  setCurrentTime(TimeFormatter.format(currentSeconds));
               }
               else
               {
                  // Show default progress and time
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
               final int totalSeconds = audioService.getDuration();
               if (totalSeconds != -1)
               {
                  setTotalTime(TimeFormatter.format(totalSeconds));
               }
               else
               {
                  // Show default progress and time
                  setTotalTime("0:00");
               }
               if (audioService.isPlaying())
               {
                  // Set running delay handler
                  seekBar.postDelayed(seekUpdateRunnable, 1000);
               }
            }
            else
            {
               // An inactive service shows an empty bar, which stays enabled for this playlist.
               seekBar.setProgress(0);
            }
            // Add functionality
            seekBar.setOnSeekBarChangeListener(new SeekBarListener6(this));
            // Update play and pause buttons
            updatePlayPauseButtons(audioService.isPlaying());
         }
         else
         {
            seekBar.setEnabled(false);
         }
      }
   }

   /**
    * The SAVE intent carries only the file name; the playlist itself is handed over through
    * setCurrentPlaylist just before it.
    */
   final void savePlaylist()
   {
      final Intent playlistIntent = new Intent("application.khassida.touba.com.Audio53252.PlaylistManager.action.SAVE", null, this, Audio53252_PlaylistManager.class);
      playlistIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio53252_playlist.json");
      Audio53252_PlaylistManager.setCurrentPlaylist(playlist);
      startService(playlistIntent);
   }

   @Override
   protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed()
   {
      ActivityHooks.onBackPressed(this);
      super.onBackPressed();
   }

   /**
    * Handles the control bar. Play hands the playlist to the service and plays its current index,
    * or 0 without a playlist; pause and stop send the service's actions. Previous and next go
    * through the service when it plays this list; otherwise they only move the playlist's current
    * pointer and redraw the list, without playing.
    */
   @Override
   public void onClick(final View v)
   {
      if (v != null)
      {
         final int id = v.getId();
         if (id == R.id.play)
         {
            if (audioService != null)
            {
               audioService.setPlaylist(playlist);
               audioService.reset();
               final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               playIntent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
               playIntent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
               startService(playIntent);
            }
         }
         else if (id == R.id.pause)
         {
            if (audioService != null)
            {
               startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
         }
         else if (id == R.id.stop)
         {
            if (audioService != null)
            {
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
         }
         else if (id == R.id.prev)
         {
            if (isPlayingPlaylist())
            {
               final Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
               startService(previousIntent);
            }
            else if (playlist != null)
            {
               playlist.previous();
               final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
               if (listAdapter != null)
               {
                  listAdapter.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.next)
         {
            if (isPlayingPlaylist())
            {
               final Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
               startService(nextIntent);
            }
            else if (playlist != null)
            {
               playlist.advance(AdvanceReason.MANUAL);
               final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
               if (listAdapter != null)
               {
                  listAdapter.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.indicator_shuffle_box)
         {
            // The shuffle box toggles between SEQUENTIAL and SHUFFLE based on the stored mode.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
            {
               setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else
            {
               setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         }
         else if (id == R.id.indicator_repeat_box)
         {
            final RepeatMode currentMode = getRepeatMode();
            // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for
            // each step.
            switch (currentMode)
            {
            case OFF:
               setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
               break;
            case ONE_TRACK:
               setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
               break;
            case ALL_TRACKS:
               setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
               break;
            }
         }
      }
   }

   /**
    * The item id is the list position that onCreateContextMenu stored and the group id picks the
    * action; an id of -1 or an unknown group goes to the superclass.
    */
   @Override
   public boolean onContextItemSelected(final android.view.MenuItem item)
   {
      boolean result = true;
      final int index = item.getItemId();
      if (index != -1)
      {
         // Get the title and item index selected from the context menu
         final int listIndex = index + playlistOffset;
         // Groups 1 to 3 set the row's track as ringtone, notification or alarm sound, each only
         // while its flag is on.
         switch (item.getGroupId())
         {
         case 1: // Ringtone
            if (ringtoneEnabled)
            {
               setRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;
         case 2: // Notification sound
            if (notificationEnabled)
            {
               setRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
         case 3: // Alarm sound
            if (alarmEnabled)
            {
               setRingtone(listIndex, RingtoneManager.TYPE_ALARM);
            }
            break;
         case 4: // Share
            // Shares the row's description, or the app name in the listening_to format when that
            // comes back empty; a missing playlist or item toasts and starts nothing.
            if (shareEnabled)
            {
               Intent shareIntent = null;
               if (playlist != null)
               {
                  final AudioItem item2 = playlist.getItem(listIndex);
                  if (item2 != null)
                  {
                     String currentName = describeItem(item2);
                     if (currentName.length() == 0)
                     {
                        currentName = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
                     }
                     shareIntent = new Intent(Intent.ACTION_SEND);
                     shareIntent.setType("text/plain");
                     shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, currentName);
                  }
                  else
                  {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                  }
               }
               else
               {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
               if (shareIntent != null)
               {
                  startActivity(shareIntent);
               }
            }
            break;
         case 6: // Track info
            // Records the row's item and opens the progress dialog (id 3); onPrepareDialog starts
            // the fetch that suits streams or files.
            if (playlist != null)
            {
               final AudioItem item2 = playlist.getItem(listIndex);
               if (item2 != null)
               {
                  final SourceType streamInfo = item2.getStreamInfo();
                  final boolean isStream = streamInfo.isStream();
                  if (isStream)
                  {
                     // Show the progress
                     trackInfoItem = item2;
                     showDialog(3);
                  }
                  else
                  {
                     trackInfoItem = item2;
                     showDialog(3);
                  }
               }
            }
            break;
         case 11: // Download and play
            // Groups 11 and 12 download a cacheable, non-stream item through the bound cache
            // service or, when unbound, by a DOWNLOAD intent to AudioCacheService; the AUTOPLAY
            // extra is true for 11 and false for 12.
            if (playlist != null)
            {
               final AudioItem item2 = playlist.getItem(listIndex);
               if (item2 != null && item2.isCacheable())
               {
                  final SourceType streamInfo = item2.getStreamInfo();
                  final boolean isStream = streamInfo.isStream();
                  if (! isStream)
                  {
                     if (audioCacheService != null)
                     {
                        audioCacheService.download(item2.getUrl(), false, true);
                     }
                     else
                     {
                        final Intent downloadIntent = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("application.khassida.touba.com.extra.FROM_URI", item2.getUrl());
                        downloadIntent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
                        startService(downloadIntent);
                     }
                  }
               }
            }
            break;
         case 12: // Download and don't play
            if (playlist != null)
            {
               final AudioItem item2 = playlist.getItem(listIndex);
               if (item2 != null && item2.isCacheable())
               {
                  final SourceType streamInfo = item2.getStreamInfo();
                  final boolean isStream = streamInfo.isStream();
                  if (! isStream)
                  {
                     if (audioCacheService != null)
                     {
                        audioCacheService.download(item2.getUrl(), false, false);
                     }
                     else
                     {
                        final Intent downloadIntent = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("application.khassida.touba.com.extra.FROM_URI", item2.getUrl());
                        downloadIntent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
                        startService(downloadIntent);
                     }
                  }
               }
            }
            break;
         case 13: // Cancel downloading
            if (playlist != null)
            {
               // Cancelling needs the bound cache service; without one nothing is sent.
               if (audioCacheService != null)
               {
                  final AudioItem item2 = playlist.getItem(listIndex);
                  if (item2 != null)
                  {
                     audioCacheService.cancelDownload(item2.getUrl());
                  }
               }
            }
            break;
         // Groups 14 and 15 both play the row's track.
         case 14:
            playTrack(listIndex);
            break;
         case 15:
            playTrack(listIndex);
            break;
         case 16:
            // Groups 16 and 17 pause or stop the service only when the row is the current track of
            // the list the service is playing, after a reset and with auto-advance turned off.
            if (audioService != null && playlist != null)
            {
               final boolean isPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(listIndex);
               if (isPlaying)
               {
                  audioService.reset();
                  audioService.setAutoAdvance(false);
                  startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
               }
            }
            break;
         case 17:
            if (audioService != null && playlist != null)
            {
               final boolean isPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(listIndex);
               if (isPlaying)
               {
                  audioService.reset();
                  audioService.setAutoAdvance(false);
                  startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
               }
            }
            break;
         case 18:
            // Group 18 restarts a row from zero: for the playing track it seeks to 0 and clears
            // its stored cache progress; for another track it only clears that progress, which
            // needs the cache service. The list redraws when anything changed.
            if (audioService != null && playlist != null)
            {
               boolean updateList = false;
               final boolean isPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrent(listIndex);
               if (isPlaying)
               {
                  audioService.reset();
                  audioService.setAutoAdvance(false);
                  audioService.seekTo(0);
                  updateList = true;
                  if (audioCacheService != null)
                  {
                     audioCacheService.setProgress(playlist.getUrl(listIndex), 0);
                  }
               }
               else
               {
                  if (audioCacheService != null)
                  {
                     audioCacheService.setProgress(playlist.getUrl(listIndex), 0);
                     updateList = true;
                  }
               }
               if (updateList)
               {
                  final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                  if (listAdapter != null)
                  {
                     listAdapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         case 19: // Delete download
            // Deletes the cached copy through the bound cache service or, when unbound, by a
            // DELETE intent.
            if (playlist != null)
            {
               final AudioItem item2 = playlist.getItem(listIndex);
               if (item2 != null)
               {
                  if (audioCacheService != null)
                  {
                     audioCacheService.deleteCached(item2.getUrl());
                  }
                  else
                  {
                     final Intent downloadIntent = new Intent("application.khassida.touba.com.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                     downloadIntent.putExtra("application.khassida.touba.com.extra.FROM_URI", item2.getUrl());
                     startService(downloadIntent);
                  }
               }
            }
            break;
         default:
            result = super.onContextItemSelected(item);
         }
      }
      else
      {
         result = super.onContextItemSelected(item);
      }
      return result;
   }

   /**
    * Inflates the controls, wires the click listeners, applies the theme and background, restores
    * saved fields, then obtains the playlist. With the manager idle, a list that
    * Playlist.isFromResources accepts is loaded through the manager, and any other is built at
    * once with fromResources. With the manager busy, the screen waits for its broadcast and shows
    * the spinner while it expands.
    */
   @Override
   public void onCreate(final Bundle savedInstanceState)
   {
      // Whether track info was being shown or fetched
      boolean showingTrackInfo = false;
      // Inflate the layout
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);
      // Inflate the playback controls
      final ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
      if (viewStub != null)
      {
         viewStub.setLayoutResource(R.layout.music_controls);
         viewStub.setInflatedId(ViewStub.NO_ID);
         final View foregroundView = viewStub.inflate();
         if (foregroundView == null)
         {
            viewStub.setVisibility(View.GONE);
         }
         else
         {
            // Set the track title text color
            final TextView nowPlaying = (TextView) foregroundView.findViewById(R.id.track_title);
            if (nowPlaying != null)
            {
               try
               {
                  // A color the parser rejects leaves the default text color.
                  nowPlaying.setTextColor(ColorParser.parse("#bebebe"));
               }
               catch (IllegalArgumentException e)
               {
                  // Ignored
               }
            }
         }
      }
      // Get play button
      if (playButton == null)
      {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null)
      {
         playButton.setOnClickListener(this);
      }
      // Get pause button
      if (pauseButton == null)
      {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null)
      {
         pauseButton.setOnClickListener(this);
      }
      final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
      if (prevButton != null)
      {
         prevButton.setOnClickListener(this);
      }
      final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
      if (nextButton != null)
      {
         nextButton.setOnClickListener(this);
      }
      final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
      if (shuffleBox != null)
      {
         shuffleBox.setOnClickListener(this);
      }
      final View repeatBox = findViewById(R.id.indicator_repeat_box);
      if (repeatBox != null)
      {
         repeatBox.setOnClickListener(this);
      }
      // The field starts at -1, meaning no theme id has been read yet.
      if (themeId == -1)
      {
         themeId = ActionBarHelper.getThemeId(this);
      }
      // Set the action bar icons
      final ActionBar actionBar = getSupportActionBar();
      if (actionBar != null)
      {
         ActionBarHelper.setHomeIcon(actionBar, false, galleryStyle.getStyle(this, "gallery"));
         ActionBarHelper.applyTheme(this, actionBar, themeId);
      }
      final ListView listView = getListView();
      registerForContextMenu(listView);
      backgroundImage = (ImageView) findViewById(R.id.background_image);
      final Resources resources = getResources();
      if (backgroundImage != null)
      {
         ImageLoader.loadInto(backgroundImage, resources, R.drawable.audio53252_background_image);
      }
      View background = findViewById(R.id.background_frosting);
      if (background != null)
      {
         // ARGB color: alpha 0x7F, about half opaque, over grey 0x333333.
         background.setBackgroundColor(0x7F333333);
      }
      if (savedInstanceState != null)
      {
         this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         // The field holds the saved dialog flag; the local also turns true when a fetch was in
         // progress, and either one makes the load below use a maximum age of 0.
         showingTrackInfo = showingTrackInfo || this.showingTrackInfo;
         this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
         if (this.trackInfoItem != null)
         {
            // Saved state shows we were getting track info
            showingTrackInfo = true;
         }
         this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         // Get status text
         this.statusText = savedInstanceState.getString("StatusText");
         if (this.statusText != null)
         {
            setTrackTitle(this.statusText);
         }
         // Get the refresh state
         this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      needsPlaylistSync = false;
      if (! Audio53252_PlaylistManager.isLoadingOrExpanding(this))
      {
         playlistExpandable = Playlist.isFromResources(this, R.array.Audio53252_track_types, R.array.Audio53252_track_files);
         // The maximum age is 24 × 60 × 60 × 1000 = 86,400,000 ms normally and 0 while track info
         // is showing; the answer reaches the playlist receiver.
         if (playlistExpandable)
         {
            needRefreshAction = true;
            // Load cached playlist if it is still valid
            loadPlaylist(this.showingTrackInfo || showingTrackInfo ? 0 : 24 * 60 * 60 * 1000); // 24 hours
         }
         else
         {
            // Built synchronously from the four arrays and shown at once, with no manager round
            // trip.
            final PlaylistBuilder builder = new PlaylistBuilder(this);
            playlist = builder
               .id("Audio53252/playlist_405191_387549_53252")
               .fromResources(this,
                              R.array.Audio53252_track_files,
                              R.array.Audio53252_track_titles,
                              R.array.Audio53252_track_descriptions,
                              R.array.Audio53252_track_types)
               .expandMode(PlaylistLoadMode.AUTOMATIC)
               .playlistMode(getPlaylistMode())
               .repeatMode(getRepeatMode())
               .owner(getClass().getName())
               .build();
            updateListAdapter(listView);
         }
      }
      else
      {
         // On recreation the saved flags are kept; only a fresh start derives them while the
         // manager is busy.
         if (savedInstanceState == null)
         {
            playlistExpandable = Playlist.isFromResources(this, R.array.Audio53252_track_types, R.array.Audio53252_track_files);
            needRefreshAction = playlistExpandable;
         }
         final boolean isExpanding = Audio53252_PlaylistManager.isExpanding(this);
         if (isExpanding)
         {
            // The manager's broadcast comes later, so the spinner is shown now, or deferred until
            // the menu exists.
            showProgressIndicator();
         }
      }

      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      ActivityHooks.onCreate(this);

      ThemeApplier.apply(this);

      // Remember the current screen rotation
      final WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();
      if (display != null)
      {
         lastRotation = display.getRotation();
      }
   }

   @Override
   public void onCreateContextMenu(final ContextMenu menu,
                                   final View v,
                                   final ContextMenu.ContextMenuInfo menuInfo)
   {
      // Menu item ids are the raw list positions; onContextItemSelected adds playlistOffset back.
      // Nothing is added for an invalid index, the track info entry needs a non-null item, and the
      // ringtone entry also needs telephony.
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      final int listIndex = info.position + playlistOffset;
      if (playlist != null && playlist.isValidIndex(listIndex))
      {
         final AudioItem item = playlist.getItem(listIndex);
         // Create context menu
         if (item != null)
         {
            // Set the context menu header
            menu.setHeaderTitle(item.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         }
         else
         {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         if (ringtoneEnabled && hasTelephony())
         {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
         }
         if (notificationEnabled)
         {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
         }
         if (alarmEnabled)
         {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }
         if (shareEnabled)
         {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   @Override
   protected Dialog onCreateDialog(final int id)
   {
      // Dialog 3 is the indeterminate progress shown while info is fetched, cancellable through
      // TaskCancelListener; dialog 2 shows the info view, kept in trackInfoView so onPrepareDialog
      // can fill it each time it opens.
      Dialog dialog = null;
      switch (id)
      {
      case 0: // About
         dialog = AboutDialog.create(this);
         break;
      case 3: // Getting track info
         final ProgressDialog progressDialog = new ProgressDialog(this);
         dialog = progressDialog;
         progressDialog.setMessage(getString(R.string.getting_track_info));
         progressDialog.setIndeterminate(true);
         progressDialog.setOnCancelListener(new TaskCancelListener(this));
         break;
      case 2: // Track info
         LayoutInflater factory = LayoutInflater.from(this);
         trackInfoView = factory.inflate(R.layout.audio_track_info, null);
         dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogDismissListener(this))
            .setOnCancelListener(new DialogCancelListener2(this))
            .create();
         break;
      default:
         dialog = super.onCreateDialog(id);
      }
      return dialog;
   }

   @Override
   public boolean onCreateOptionsMenu(final com.actionbarsherlock.view.Menu menu)
   {
      // The share provider gets an intent built now, so its text reflects the track at menu
      // creation. The refresh item is kept only when needRefreshAction is set, and a spinner
      // requested earlier is shown on it here.
      final MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      if (shareMenuEnabled)
      {
         // Add menu item to share the current track
         final com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null)
         {
            // Set the share intent
            final ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
            shareActionProvider.setShareHistoryFileName("share_history.xml");
            final Intent shareIntent = createShareIntent();
            shareActionProvider.setShareIntent(shareIntent);
         }
      }
      else
      {
         // Remove menu item to share the current track
         menu.removeItem(R.id.share);
      }
      inflater.inflate(R.menu.default_options_menu, menu);
      if (needRefreshAction)
      {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (progressPending)
         {
            showProgressIndicator();
         }
      }
      else
      {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy()
   {
      // Stops the progress ticker, cancels any info fetch and drops the service, item and
      // background image references.
      ActivityHooks.onDestroy(this);
      super.onDestroy();
      progressUpdater.stop();
      final AudioService service = audioService;
      if (trackInfoTask != null)
      {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      trackInfoItem = null;
      audioService = null;
      if (backgroundImage != null)
      {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   @Override
   protected void onListItemClick(final ListView listView,
                                  final View itemView,
                                  final int index,
                                  final long id)
   {
      // Plays the clicked row; a negative index is skipped and the superclass still gets the
      // click.
      final int listIndex = index + playlistOffset;
      if (listIndex >= 0)
      {
         playTrack(listIndex);
      }
      super.onListItemClick(listView, itemView, index, id);
   }

   @Override
   public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item)
   {
      // Cases that leave result false, including both shuffle items and the repeat items without a
      // playlist, are passed on to ActionBarHelper and then to the superclass.
      boolean result = false;
      switch (item.getItemId())
      {
      case R.id.stop:
         if (audioService != null)
         {
            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
         }
         result = true;
         break;
      case R.id.refresh:
         // The scroll position is stored first so updateListAdapter returns to it when the
         // expanded playlist arrives.
         saveListPosition();
         expandPlaylist();
         result = true;
         break;
      case R.id.share:
         final Intent shareIntent = createShareIntent();
         startActivity(shareIntent);
         result = true;
         break;
      case R.id.shuffle_mode_on:
         setShuffleMode(PlaylistMode.SHUFFLE, null);
         break;
      case R.id.shuffle_mode_off:
         setShuffleMode(PlaylistMode.SEQUENTIAL, null);
         break;
      case R.id.repeat_mode_off:
         // Repeat is off
         if (playlist != null)
         {
            setRepeatMode(RepeatMode.OFF, null);
            result = true;
         }
         break;
      case R.id.repeat_mode_single:
         // Repeat the current track
         if (playlist != null)
         {
            setRepeatMode(RepeatMode.ONE_TRACK, null);
            result = true;
         }
         break;
      case R.id.repeat_mode_all:
         // Repeat the whole playlist
         if (playlist != null)
         {
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
            result = true;
         }
         break;
      case R.id.goto_current_track:
         if (playlist != null)
         {
            final AudioService service = audioService;
         }
         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         result = true;
         break;
      }
      if (! result)
      {
         if (!ActionBarHelper.handleOptionsItem(this, item))
         {
            result = super.onOptionsItemSelected(item);
         }
         else
         {
            result = true;
         }
      }
      return result;
   }

   @Override
   protected void onPause()
   {
      // Stores the list position on every pause so updateListAdapter can restore it later.
      ActivityHooks.onPause(this);
      super.onPause();
      saveListPosition();
      retainingConfig = false;
   }

   @Override
   protected void onPrepareDialog(final int id, final Dialog dialog)
   {
      // For dialog 2, fills each info field, hiding the heading, divider and text of any blank
      // one. For dialog 3, starts fetching info for trackInfoItem and keeps the task in
      // trackInfoTask.
      super.onPrepareDialog(id, dialog);
      if (id == 2)
      {
         if (showingTrackInfo && trackInfoView != null)
         {
            TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (titleText != null)
            {
               // A blank title shows the no-title text instead of hiding the row.
               if (trackInfoTitle != null && trackInfoTitle.length() > 0)
               {
                  titleText.setText(trackInfoTitle);
               }
               else
               {
                  titleText.setText(getString(R.string.track_has_no_title));
               }
            }
            final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            final View artistLine = trackInfoView.findViewById(R.id.artist_line);
            final TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0)
            {
               if (artistHeading != null)
               {
                  artistHeading.setVisibility(View.VISIBLE);
               }
               if (artistLine != null)
               {
                  artistLine.setVisibility(View.VISIBLE);
               }
               if (artistText != null)
               {
                  artistText.setText(trackInfoArtist);
                  artistText.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (artistHeading != null)
               {
                  artistHeading.setVisibility(View.GONE);
               }
               if (artistLine != null)
               {
                  artistLine.setVisibility(View.GONE);
               }
               if (artistText != null)
               {
                  artistText.setVisibility(View.GONE);
               }
            }
            final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            final View albumLine = trackInfoView.findViewById(R.id.album_line);
            final TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
            {
               if (albumHeading != null)
               {
                  albumHeading.setVisibility(View.VISIBLE);
               }
               if (albumLine != null)
               {
                  albumLine.setVisibility(View.VISIBLE);
               }
               if (albumText != null)
               {
                  albumText.setText(trackInfoAlbum);
                  albumText.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (albumHeading != null)
               {
                  albumHeading.setVisibility(View.GONE);
               }
               if (albumLine != null)
               {
                  albumLine.setVisibility(View.GONE);
               }
               if (albumText != null)
               {
                  albumText.setVisibility(View.GONE);
               }
            }
            final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            final View yearLine = trackInfoView.findViewById(R.id.year_line);
            final TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0)
            {
               if (yearHeading != null)
               {
                  yearHeading.setVisibility(View.VISIBLE);
               }
               if (yearLine != null)
               {
                  yearLine.setVisibility(View.VISIBLE);
               }
               if (yearText != null)
               {
                  yearText.setText(trackInfoYear);
                  yearText.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (yearHeading != null)
               {
                  yearHeading.setVisibility(View.GONE);
               }
               if (yearLine != null)
               {
                  yearLine.setVisibility(View.GONE);
               }
               if (yearText != null)
               {
                  yearText.setVisibility(View.GONE);
               }
            }
            final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            final TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
            {
               if (shoutcastHeading != null)
               {
                  shoutcastHeading.setVisibility(View.VISIBLE);
               }
               if (shoutcastLine != null)
               {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }
               if (shoutcastText != null)
               {
                  shoutcastText.setText(trackInfoShoutcast);
                  shoutcastText.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (shoutcastHeading != null)
               {
                  shoutcastHeading.setVisibility(View.GONE);
               }
               if (shoutcastLine != null)
               {
                  shoutcastLine.setVisibility(View.GONE);
               }
               if (shoutcastText != null)
               {
                  shoutcastText.setVisibility(View.GONE);
               }
            }
            final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            final TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0)
            {
               if (descriptionHeading != null)
               {
                  descriptionHeading.setVisibility(View.VISIBLE);
               }
               if (descriptionLine != null)
               {
                  descriptionLine.setVisibility(View.VISIBLE);
               }
               if (descriptionText != null)
               {
                  descriptionText.setText(trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);
                  final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null)
                  {
                     // Set scroll position after layout is completed
                     scrollView.post(new ScrollToPositionRunnable6(this, scrollView));
                  }
               }
            }
            else
            {
               if (descriptionHeading != null)
               {
                  descriptionHeading.setVisibility(View.GONE);
               }
               if (descriptionLine != null)
               {
                  descriptionLine.setVisibility(View.GONE);
               }
               if (descriptionText != null)
               {
                  descriptionText.setVisibility(View.GONE);
               }
            }
         }
      }
      else if (id == 3)
      {
         final AudioItem archiveItem = trackInfoItem;
         if (archiveItem != null)
         {
            final SourceType streamInfo = archiveItem.getStreamInfo();
            // Streams are queried by URL with TrackInfoAsyncTask; other items read metadata from
            // the bundled asset or, when not an asset, load their URL.
            if (streamInfo.isStream())
            {
               trackInfoItem = archiveItem;
               final StreamInfoListener streamInfoListener = new StreamInfoListener(this, archiveItem);
               final TrackInfoAsyncTask streamInfoTask = new TrackInfoAsyncTask(streamInfoListener);
               this.trackInfoTask = streamInfoTask;
               streamInfoTask.execute(archiveItem.getUrl());
            }
            else
            {
               trackInfoItem = archiveItem;
               final TrackInfoListener trackInfoListener = new TrackInfoListener2(this, archiveItem);
               if (archiveItem.isAsset())
               {
                  // Item is an asset
                  final MetadataAsyncTask task = new MetadataAsyncTask(trackInfoListener);
                  trackInfoTask = task;
                  try
                  {
                     String assetPath = archiveItem.getUrl();
                     // For example, folder "a" and URL "b.mp3" give the asset path "a/b.mp3"; an
                     // empty folder, or no playlist yet, leaves the URL as is.
                     final String folder = playlist != null ? playlist.getFolder() : null;
                     if (folder != null && !"".equals(folder))
                     {
                        assetPath = folder + "/" + assetPath;
                     }
                     final AssetFileDescriptor assetFileDescriptor = getAssets().openFd(assetPath);
                     task.execute(assetFileDescriptor);
                  }
                  catch (IOException e)
                  {
                     // If the asset cannot be opened, the fetch state is cleared and
                     // ResetDisplayRunnable2 is posted to run after this call.
                     e.printStackTrace();
                     trackInfoTask = null;
                     trackInfoItem = null;
                     if (handler != null)
                     {
                        handler.post(new ResetDisplayRunnable2(this, archiveItem));
                     }
                  }
               }
               else
               {
                  // Load the track info
                  final UrlLoadTask urlLoadTask = new UrlLoadTask(trackInfoListener);
                  this.trackInfoTask = urlLoadTask;
                  urlLoadTask.execute(archiveItem.getUrl());
               }
            }
         }
         else
         {
            if (handler != null)
            {
               // With no item to fetch, an error toast is posted instead.
               handler.post(new ErrorToastRunnable(this));
            }
         }
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(final com.actionbarsherlock.view.Menu menu)
   {
      // Checks the submenu entries matching the stored shuffle and repeat modes each time the menu
      // is shown; any mode but SEQUENTIAL checks shuffle on.
      com.actionbarsherlock.view.MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
      if (menuItem != null)
      {
         com.actionbarsherlock.view.SubMenu subMenu = menuItem.getSubMenu();
         if (subMenu != null)
         {
            final PlaylistMode playlistMode = getPlaylistMode();
            int selectedMenuId = R.id.shuffle_mode_off;
            if (playlistMode == PlaylistMode.SEQUENTIAL)
            {
               selectedMenuId = R.id.shuffle_mode_off;
            }
            else
            {
               selectedMenuId = R.id.shuffle_mode_on;
            }
            com.actionbarsherlock.view.MenuItem selectedMenuItem = subMenu.findItem(selectedMenuId);
            if (selectedMenuItem != null)
            {
               selectedMenuItem.setChecked(true);
            }
         }
      }
      menuItem = menu.findItem(R.id.repeat_mode);
      if (menuItem != null)
      {
         com.actionbarsherlock.view.SubMenu subMenu = menuItem.getSubMenu();
         if (subMenu != null)
         {
            final RepeatMode repeatMode = getRepeatMode();
            int selectedMenuId = R.id.repeat_mode_off;
            switch (repeatMode)
            {
            case OFF:
               selectedMenuId = R.id.repeat_mode_off;
               break;
            case ONE_TRACK:
               selectedMenuId = R.id.repeat_mode_single;
               break;
            case ALL_TRACKS:
               selectedMenuId = R.id.repeat_mode_all;
               break;
            default:
               selectedMenuId = R.id.repeat_mode_off;
               break;
            }
            com.actionbarsherlock.view.MenuItem selectedMenuItem = subMenu.findItem(selectedMenuId);
            if (selectedMenuItem != null)
            {
               selectedMenuItem.setChecked(true);
            }
         }
      }
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onRestart()
   {
      super.onRestart();
      // Only manager-handled lists react: an EXPANDED status expands again and a SAVED one reloads
      // the file with the 24-hour maximum age; other statuses change nothing.
      if (playlistExpandable)
      {
         ActivityHooks.onRestart();
         final PlaylistStatus playlistStatus = Audio53252_PlaylistManager.getStatus(this);
         if (playlistStatus == PlaylistStatus.EXPANDED)
         {
            expandPlaylist();
         }
         else if (playlistStatus == PlaylistStatus.SAVED)
         {
            loadPlaylist(24 * 60 * 60 * 1000); // 24 hours
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(final Bundle savedInstanceState)
   {
      super.onRestoreInstanceState(savedInstanceState);
      // Kept until onResume, which runs after this and applies it.
      listState = savedInstanceState.getParcelable("listState");
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      if (listState != null)
      {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      ActivityHooks.onResume(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance()
   {
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(final Bundle outState)
   {
      // Writes the keys that onCreate and onRestoreInstanceState read back; the scroll offset is
      // saved only while the info dialog is shown.
      super.onSaveInstanceState(outState);
      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);
      if (trackInfoItem != null)
      {
         outState.putParcelable("GettingTrackInfo", trackInfoItem);
      }
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // Save current scroll position for the track info dialog
      if (showingTrackInfo && trackInfoView != null)
      {
         // Get the scrollview so we can get the scroll Y position
         final View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null)
         {
            trackInfoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      outState.putString("TrackInfoTitle", trackInfoTitle);
      outState.putString("TrackInfoAlbum", trackInfoAlbum);
      outState.putString("TrackInfoArtist", trackInfoArtist);
      outState.putString("TrackInfoYear", trackInfoYear);
      outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outState.putString("TrackInfoDescription", trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", progressPending);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
   }

   @Override
   protected void onStart()
   {
      // Binds the audio service when neither connected nor binding, registers the service,
      // ringtone, playlist and cache receivers (each only when its field is null, which onStop
      // restores), binds the cache service, then refreshes the seek bar, which stays disabled
      // until a service is bound.
      super.onStart();
      ActivityHooks.onStart(this);
      ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
      streamType = PodcastPreferences.getPlayerType(this);
      // Connect to the player
      if (!serviceConnected && !serviceBinding)
      {
         // Set before bindService so a second onStart does not bind again while the connection is
         // pending.
         serviceBinding = true;
         // Connect to the audio player service
         final Intent bindIntent = new Intent("application.khassida.touba.com.audio.action.START", null, this, AudioService.class);
         bindIntent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
         bindService(bindIntent, playerConnection, Context.BIND_AUTO_CREATE);
      }
      // Register broadcast receiver
      if (serviceReceiver == null)
      {
         // Register the receiver
         final IntentFilter filter3 = new IntentFilter("application.khassida.touba.com.broadcast.STATE_CHANGED");
         filter3.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter3.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
         filter3.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
         filter3.addAction("application.khassida.touba.com.broadcast.ERROR");
         filter3.addCategory(Intent.CATEGORY_DEFAULT);
         serviceReceiver = new Audio53252$AudioServiceReceiver(this);
         if (serviceReceiver != null)
         {
            registerReceiver(serviceReceiver, filter3);
         }
      }
      // Register the ringtone receiver
      if (ringtoneReceiver == null)
      {
         // Register the receiver
         final IntentFilter filter3 = new IntentFilter("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
         filter3.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
         filter3.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Audio53252$SetRingtoneReceiver(this);
         if (ringtoneReceiver != null)
         {
            registerReceiver(ringtoneReceiver, filter3);
         }
      }
      // Register broadcast receiver
      if (playlistManagerReceiver == null)
      {
         // Register the receiver
         final IntentFilter filter3 = new IntentFilter("application.khassida.touba.com.Audio53252.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter3.addAction("application.khassida.touba.com.Audio53252.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter3.addAction("application.khassida.touba.com.Audio53252.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter3.addAction("application.khassida.touba.com.Audio53252.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter3.addAction("application.khassida.touba.com.Audio53252.PlaylistManager.broadcast.ERROR");
         filter3.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new Audio53252$PlaylistManagerReceiver(this);
         if (playlistManagerReceiver != null)
         {
            registerReceiver(playlistManagerReceiver, filter3);
         }
      }
      // Bind the cache service and register its receiver
      if (!cacheBound)
      {
         bindService(new Intent(this, AudioCacheService.class), startConnection, Context.BIND_AUTO_CREATE);
      }
      if (cacheReceiver == null)
      {
         final IntentFilter filter3 = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
         filter3.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
         filter3.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
         filter3.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
         filter3.addCategory(Intent.CATEGORY_DEFAULT);
         cacheReceiver = new Audio53252$AudioCacheServiceReceiver();
         cacheReceiver.activity = this;
         registerReceiver(cacheReceiver, filter3);
      }
      // Update the seekbar and information
      updateSeekBar();
   }

   @Override
   protected void onStop()
   {
      // Saves a manager-handled playlist unless the manager is already saving or expanding,
      // cancels infoTask, unbinds both services and unregisters the four receivers, nulling each
      // so onStart registers afresh. Cached views are dropped and the spinner hidden.
      super.onStop();
      if (playlistExpandable)
      {
         if (!Audio53252_PlaylistManager.isSavingOrExpanding(this))
         {
            savePlaylist();
         }
      }
      if (infoTask != null)
      {
         infoTask.cancel(true);
         infoTask = null;
      }
      // Unbind from audio service
      if (serviceConnected)
      {
         unbindService(playerConnection);
         serviceConnected = false;
         serviceBinding = false;
      }
      // Unregister receiver
      if (serviceReceiver != null)
      {
         unregisterReceiver(serviceReceiver);
         serviceReceiver = null;
      }
      // Unregister receiver
      if (ringtoneReceiver != null)
      {
         unregisterReceiver(ringtoneReceiver);
         ringtoneReceiver = null;
      }
      // Unregister receiver
      if (playlistManagerReceiver != null)
      {
         unregisterReceiver(playlistManagerReceiver);
         playlistManagerReceiver = null;
      }
      if (cacheBound)
      {
         unbindService(startConnection);
         cacheBound = false;
      }
      if (cacheReceiver != null)
      {
         unregisterReceiver(cacheReceiver);
         cacheReceiver = null;
      }
      trackTitleView = null;
      seekBar = null;
      hideProgressIndicator();
      ActivityHooks.onStop(this);
   }

   @Override
   protected void onUserLeaveHint()
   {
      final AudioService service = audioService;
   }

   /**
    * The connections live in fields because unbindService in onStop must get the same instance
    * bindService got.
    */
   private ServiceConnection startConnection = new CacheServiceConnection12(this);

   private ServiceConnection playerConnection = new AudioServiceConnection4(this);
   // Accessors that the helper classes call
   static boolean access$3900()
   {
      return active;
   }

   /** The log tag that the audio service uses for this screen. */
   static String access$4600()
   {
      return Audio53252.class.getSimpleName();
   }

   /**
    * Formats seconds with TimeFormatter, as the seek bar's time fields do.
    */
   static String access$3000(final int seconds)
   {
      return TimeFormatter.format(seconds);
   }

   static boolean access$3300(final Audio53252 audio, final String url)
   {
      return audio.isCached(url);
   }

   static void access$4400(final Audio53252 audio)
   {
      // Lets a helper clear the info task reference.
      audio.trackInfoTask = null;
   }

   static void access$4800(final Audio53252 audio)
   {
      audio.trackInfoScrollY = 0;
   }

   static void access$5100(final Audio53252 audio)
   {
      audio.trackInfoItem = null;
   }

   static void access$5600(final Audio53252 audio, final String time)
   {
      audio.setCurrentTime(time);
   }

   static void access$6400(final Audio53252 audio)
   {
      audio.stopProgressUpdater();
   }

   static void access$6700(final Audio53252 audio)
   {
      audio.updateIndicators();
   }

   /**
    * Plays the first row, as the pending sync in updateListAdapter does.
    */
   static void access$7200(final Audio53252 audio)
   {
      audio.playTrack(0);
   }

   static void access$7300(final Audio53252 audio)
   {
      // Clears the pending playlist sync, so updateListAdapter no longer starts track 0.
      audio.needsPlaylistSync = false;
   }

   static void access$7400(final Audio53252 audio)
   {
      // Forgets the cache service, after which isCached returns false and the download and delete
      // actions fall back to intents.
      audio.audioCacheService = null;
   }
}
