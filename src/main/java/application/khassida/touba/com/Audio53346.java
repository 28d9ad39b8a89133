/*
 * List screen for one fixed playlist that drives AudioService for playback and AudioCacheService
 * for downloads. The playlist is either built straight from resource arrays or loaded and expanded
 * through Audio53346_PlaylistManager, whose results come back as broadcasts. onStart binds both
 * services and registers four receivers, and onStop undoes this; the receivers call the
 * package-visible fields and static helpers here to update the seek bar, buttons and title.
 * Shuffle and repeat modes are stored in the "AudioActivity" shared preferences and pushed to both
 * this playlist and the service's. isPlayingPlaylist, which checks that the service holds a
 * matching playlist, gates most playback UI.
 */
package application.khassida.touba.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the click listener for the transport buttons and the shuffle and repeat boxes that
 * onCreate wires up.
 */
public class Audio53346 extends SherlockListActivity implements View.OnClickListener {
   /**
    * Posts the track-info error and reset runnables from onPrepareDialog onto the main thread.
    */
   private final Handler mainHandler = new Handler();
   /**
    * Display rotation captured at the end of onCreate; -1 until then.
    */
   private int lastRotation = -1;
   private ServiceConnection playerConnection;
   private ServiceConnection cacheConnection;
   /**
    * Decides whether onStop saves the playlist and onRestart reloads or re-expands it; carried
    * across recreation in the saved state.
    */
   private boolean playlistIsExpandable;
   /**
    * Package-visible so the receivers can reach the service; onDestroy sets it to null, and most
    * uses check for null first.
    */
   AudioService audioService;
   AudioCacheService audioCacheService;
   private Audio53346$SetRingtoneReceiver setRingtoneReceiver;
   RingtoneTask pendingTask;
   private Audio53346$PlaylistManagerReceiver playlistManagerReceiver;
   private Audio53346$AudioServiceReceiver audioServiceReceiver;
   private Audio53346$AudioCacheServiceReceiver cacheReceiver;
   private MenuItem refreshMenuItem;
   /**
    * Set when showRefreshProgress runs before the refresh menu item exists, so onCreateOptionsMenu
    * can start the spinner later.
    */
   private boolean startProgressWhenReady;
   /**
    * Whether the options menu keeps the refresh item; true when the playlist is expandable.
    */
   private boolean needRefreshAction;
   /**
    * True from onRetainNonConfigurationInstance until the next onPause.
    */
   private boolean retainingInstance;
   /**
    * Refreshed from PodcastPreferences on each onStart.
    */
   private PlaybackMode playbackType;
   /**
    * Last title passed to setTrackTitle; saved across recreation, and the receiver compares it
    * with the no-track text.
    */
   String statusText;
   private View trackInfoView;
   /**
    * Scroll offset of the track-info dialog, saved in onSaveInstanceState and restored in
    * onCreate.
    */
   int trackInfoScrollY;
   /**
    * Title shown in the track-info dialog; this and the following fields are saved and restored
    * with the instance state.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Whether the track-info dialog is up; on recreation it makes onCreate load the playlist with a
    * zero max age.
    */
   boolean showingTrackInfo;
   /**
    * Item whose details dialog 3 is loading; saved as "GettingTrackInfo" and, when restored, marks
    * a dialog in progress.
    */
   AudioItem pendingTrackItem;
   /**
    * Running track-info lookup; onDestroy cancels it.
    */
   TrackInfoTask trackInfoTask;
   /**
    * Set true both here and in the static initializer.
    */
   private static boolean sharedFlag = true;
   /**
    * serviceBound and bindPending together stop onStart from binding the player service twice;
    * onStop resets both after unbinding.
    */
   boolean serviceBound;
   private boolean bindPending;
   private Toast statusToast;
   private boolean ringtoneMenuEnabled;
   private boolean notificationMenuEnabled;
   private boolean alarmMenuEnabled;
   boolean restartFlag;
   private boolean shareMenuEnabled;
   private boolean shareActionEnabled;
   private ImageView backgroundImage;
   /**
    * -1 until onCreate resolves the theme through ActionBarHelper.
    */
   int themeId;
   /**
    * Provides the "gallery" lookup used to set up the action bar.
    */
   private static ThemeHelper galleryHelper;
   /**
    * When true, bindPlaylistToList may start the first track; onCreate resets it to false.
    */
   boolean scrollToCurrentPending;
   Playlist playlist;
   /**
    * Cancelled and cleared in onStop.
    */
   private CacheRefreshTask9 loadTask;
   private ImageButton playButton;
   private ImageButton pauseButton;
   /**
    * Package-visible for the receivers; null until looked up and reset to null in onStop, so each
    * user checks or re-finds it.
    */
   SeekBar seekBar;
   TextView currentTimeView;
   private TextView totalTimeView;
   private TextView trackTitleView;
   /**
    * Drives the blinking of the current time while playback is paused.
    */
   ProgressTicker progressTicker;
   /**
    * Posted one second ahead by updateSeekBar while the service is playing.
    */
   Runnable progressRunnable;
   /**
    * onStart binds the cache service only while this is false, and onStop unbinds it only while
    * true, then resets it to false.
    */
   boolean wasPlaying;
   /**
    * Added to adapter positions to get playlist indices; it keeps its default of 0 in this class.
    */
   private int listOffset;
   /**
    * List scroll state saved in onSaveInstanceState and applied once in onResume.
    */
   private Parcelable listState;

   static {
      sharedFlag = true;
      galleryHelper = new ThemeHelper();
   }

   /**
    * Sets menu and playback defaults and creates the service connections, blink ticker and
    * progress runnable; receivers are created later, in onStart.
    */
   public Audio53346() {
      this.themeId = -1;
      this.playbackType = PlaybackMode.STREAM;
      this.statusToast = null;
      this.serviceBound = false;
      this.bindPending = false;
      this.ringtoneMenuEnabled = true;
      this.notificationMenuEnabled = true;
      this.alarmMenuEnabled = true;
      this.shareMenuEnabled = true;
      this.shareActionEnabled = true;
      this.restartFlag = false;
      this.playerConnection = new AltPlayerServiceConnection2(this);
      this.cacheConnection = new AltCacheServiceConnection(this);
      this.progressTicker = new ProgressTicker(new AltBlinkRunnable(this));
      this.progressRunnable = new AltProgressUpdateRunnable(this);
   }

   static String formatTime(int time) {
      return TimeFormatter.format(time);
   }

   /**
    * Builds share text for one item: title, then any of album, artist and year in parentheses,
    * then the URI if the item asks for it. Example: title "A", album empty, artist "B", year
    * "1990" gives "A (B, 1990)". With no title it uses the URI alone, or "" when there is none.
    * The result is wrapped in the listening_to string.
    */
   private String describeTrack(AudioItem aitem) {
      String track = "";
      if(aitem != null) {
         track = aitem.getTitle();
         if(track != null && track.length() > 0) {
            String album = aitem.getAlbum();
            String artist = aitem.getArtist();
            String year = aitem.getYear();
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            // The parentheses are added only when at least one of album, artist or year is
            // present, so a bare title stays bare.
            if(hasAlbum || hasArtist || hasYear) {
               track = track + " (";
               if(hasAlbum) {
                  track = track + album;
                  if(hasArtist) {
                     track = track + ", " + artist;
                  }

                  if(hasYear) {
                     track = track + ", " + year;
                  }
               } else if(hasArtist) {
                  track = track + artist;
                  if(hasYear) {
                     track = track + ", " + year;
                  }
               } else if(hasYear) {
                  track = track + year;
               }

               track = track + ")";
            }

            if(aitem.shouldShareUri()) {
               if(track.length() > 0) {
                  track = track + " ";
               }

               track = track + aitem.getUri();
            }
         } else {
            // Without a title the URI is used whether or not shouldShareUri is set.
            String uri = aitem.getUri();
            if(uri == null || uri.length() <= 0) {
               track = "";
            } else {
               track = aitem.getUri();
            }
         }
      }

      return this.getString(R.string.listening_to, new Object[]{track});
   }

   /**
    * Asks SetRingtoneService to install the item as a sound, where type 1 is ringtone, 2
    * notification and 4 alarm, matching getTypeLabel. External storage must be mounted, a playlist
    * must exist and the index must be valid. Live streams are refused, and type 1 is refused when
    * isPhoneIdle returns false. The item, playlist folder and type travel as intent extras, and
    * the service reports back through broadcasts.
    */
   private void setAsSound(int position, int type) {
      if("mounted".equals(Environment.getExternalStorageState())) {
         if(this.playlist != null) {
            AudioItem item = null;
            // An out-of-range position leaves item null, which shows the could-not-get-item error.
            if(this.playlist.isValidIndex(position)) {
               item = this.playlist.getItem(position);
            }

            if(item != null) {
               if(item.getType().isLiveStream()) {
                  Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getTypeLabel(type)}), 1).show();
               } else if(!this.isPhoneIdle() && type == 1) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
               } else {
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", item);
                  intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                  intent.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE", type);
                  this.startService(intent);
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
         }
      } else {
         Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getTypeLabel(type)}), 1).show();
      }

   }

   /**
    * Asks the playlist manager to load the stored JSON playlist if it is younger than maxAge
    * milliseconds; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. Example: 86400000
    * is 24 hours.
    */
   private void loadPlaylist(long maxAge) {
      Intent intent = new Intent("application.khassida.touba.com.Audio53346.PlaylistManager.action.LOAD", null, this, Audio53346_PlaylistManager.class);
      intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio53346_playlist.json");
      intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
      this.startService(intent);
   }

   /**
    * Creates the adapter the first time and swaps in the current playlist after that, then
    * restores the scroll position that savePlaylistPosition stored. If scrollToCurrentPending is
    * set, it starts track 0 when the service is idle, or stopped on a different playlist, and then
    * clears the flag so this happens once.
    */
   private void bindPlaylistToList(ListView listView) {
      if(listView != null) {
         if(this.getListAdapter() == null) {
            this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio53346));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
            if(adapter != null) {
               adapter.setPlaylist(this.playlist);
            }
         }

         // listIndex and listTop default to 0, so the first run shows the top of the list.
         SharedPreferences state = this.getPreferences(0);
         if(state != null) {
            int firstVisiblePosition = state.getInt("listIndex", 0);
            int top = state.getInt("listTop", 0);
            this.getListView().setSelectionFromTop(firstVisiblePosition, top);
         }

         if(this.scrollToCurrentPending && this.playlist != null && this.audioService != null) {
            boolean before = this.playlist.matches(this.audioService.getPlaylist());
            if(this.audioService.isIdle() || this.audioService.isStopped() && !before) {
               this.playTrack(0);
            }

            this.scrollToCurrentPending = false;
         }
      }

   }

   /**
    * Static entry point so the playlist receiver can rebind the list.
    */
   static void bindList(Audio53346 activity, ListView listView) {
      activity.bindPlaylistToList(listView);
   }

   /**
    * Any mode other than SEQUENTIAL or SHUFFLE shows the shuffle-off icon.
    */
   private void updateShuffleIndicator(PlaylistMode playlistMode) {
      ImageView imageView = (ImageView)this.findViewById(R.id.indicator_shuffle);
      if(imageView != null) {
         switch(playlistMode) {
         case SEQUENTIAL:
            imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         case SHUFFLE:
            imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
            break;
         default:
            imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
         }
      }

   }

   /**
    * Applies the mode to this playlist and to the service's playlist, updates the indicator, and
    * stores the mode name under PLAYLIST_MODE, where getShuffleMode reads it. The toast appears
    * only for a non-empty status, so the menu path, which passes null, is silent.
    */
   private void setShuffleMode(PlaylistMode playlistMode, String status) {
      if(this.playlist != null) {
         this.playlist.setPlaylistMode(playlistMode);
         if(playlistMode == PlaylistMode.SHUFFLE) {
            this.playlist.shuffle();
         }
      }

      Playlist servicePlaylist = null;
      if(this.audioService != null) {
         servicePlaylist = this.audioService.getPlaylist();
      }

      if(servicePlaylist != null) {
         servicePlaylist.setPlaylistMode(playlistMode);
         // The service's list is reshuffled only when its order differs from this playlist's or
         // there is no local playlist. When both are the same object it was already shuffled above
         // and is not shuffled twice.
         if(playlistMode == PlaylistMode.SHUFFLE && (this.playlist != null?!servicePlaylist.hasSameOrder(this.playlist):true)) {
            servicePlaylist.shuffle();
         }
      }

      this.updateShuffleIndicator(playlistMode);
      SharedPreferences prefs = this.getSharedPreferences("application.khassida.touba.com.AudioActivity", 0);
      if(prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if(editor != null) {
            editor.putString("PLAYLIST_MODE", playlistMode.name());
            editor.commit();
         }
      }

      if(status != null && status.length() > 0) {
         this.showToast(status);
      }

   }

   private void updateRepeatIndicator(RepeatMode repeatMode) {
      ImageView imageView = (ImageView)this.findViewById(R.id.indicator_repeat);
      if(imageView != null) {
         switch(repeatMode) {
         case OFF:
            imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         case ONE_TRACK:
            imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
            break;
         case ALL_TRACKS:
            imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
            break;
         default:
            imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
         }
      }

   }

   /**
    * Applies the repeat mode to the service and this playlist, updates the indicator and stores
    * the name under REPEAT_MODE for getRepeatMode; the toast follows the same non-empty rule as
    * setShuffleMode.
    */
   private void setRepeatMode(RepeatMode repeatMode, String status) {
      if(this.audioService != null) {
         this.audioService.setRepeatMode(repeatMode);
      }

      if(this.playlist != null) {
         this.playlist.setRepeatMode(repeatMode);
      }

      this.updateRepeatIndicator(repeatMode);
      SharedPreferences prefs = this.getSharedPreferences("application.khassida.touba.com.AudioActivity", 0);
      if(prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if(editor != null) {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
         }
      }

      if(status != null && status.length() > 0) {
         this.showToast(status);
      }

   }

   /**
    * One Toast is reused, so quick toggles replace its text instead of queuing separate toasts.
    */
   private void showToast(String message) {
      if(message != null && message.length() > 0) {
         if(this.statusToast == null) {
            this.statusToast = Toast.makeText(this, "", 0);
         }

         if(this.statusToast != null) {
            this.statusToast.setText(message);
            this.statusToast.show();
         }
      }

   }

   /**
    * Exactly one of play and pause is visible: pause only when the flag is true and the service
    * holds this playlist. Example: the service playing another playlist with the flag true still
    * shows play.
    */
   private void updatePlayPauseButtons(boolean isBuffering) {
      boolean showPause = isBuffering && this.isPlayingPlaylist();
      if(this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if(this.playButton != null) {
         if(showPause) {
            this.playButton.setVisibility(8);
         } else {
            this.playButton.setVisibility(0);
         }
      }

      if(this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if(this.pauseButton != null) {
         if(showPause) {
            this.pauseButton.setVisibility(0);
         } else {
            this.pauseButton.setVisibility(8);
         }
      }

   }

   /**
    * Returns a constant true; the receivers call it and ignore the result.
    */
   static boolean shouldUpdateSeekBar() {
      return true;
   }

   /**
    * True only when the cache service is bound, the URI is non-empty and the file at the service's
    * cache path exists on disk.
    */
   static boolean isCached(Audio53346 activity, String uri) {
      return activity.audioCacheService != null && uri != null && uri.length() > 0 && new File(activity.audioCacheService.getCachedFilePath(uri)).exists();
   }

   /**
    * Marks the position as current, gives the whole playlist to the service with autoplay off, and
    * starts the service's play action with TRACK_INDEX. The adapter must already be set, since the
    * item is read from it. trackTitleView is cleared so updateSeekBar writes the title again. If
    * the service is not bound yet it is bound with BIND_AUTO_CREATE and bindPending is set;
    * otherwise the seek bar is refreshed at once.
    */
   private void playTrack(int position) {
      if(this.playlist != null) {
         this.playlist.setCurrentIndex(position);
      }

      AudioItem item = (AudioItem)this.getListAdapter().getItem(position);
      if(item != null && this.audioService != null) {
         this.audioService.setPlaylist(this.playlist);
         this.audioService.refreshPlaylist();
         this.audioService.setAutoPlay(false);
         Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
         intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", position);
         this.startService(intent);
         this.trackTitleView = null;
         if(!this.serviceBound) {
            this.bindPending = true;
            this.bindService(intent, this.playerConnection, 1);
         } else {
            this.updateSeekBar();
         }
      }

   }

   // Hands the freshly loaded playlist to the service, keeping the track it is currently on
   static void syncServicePlaylist(Audio53346 activity, Playlist newPlaylist) {
      // Nothing happens without a service or a new playlist. When the service's playlist is a
      // different object but matches the new one, the current index is carried over: the service's
      // index is kept if its item is still the playing item, otherwise the playing item is looked
      // up in the new list by item and then by URI. Example: the service is on index 3, item 3 is
      // not the playing item, and the URI lookup finds it at 5, so the new playlist's index
      // becomes 5; -1 leaves the index unchanged.
      if(activity.audioService != null && newPlaylist != null) {
         Playlist servicePlaylist = activity.audioService.getPlaylist();
         if(servicePlaylist != null) {
            Playlist.checkState();
            if(!servicePlaylist.isSameAs(activity.playlist)) {
               if(!servicePlaylist.matches(newPlaylist)) {
                  // A service playing an unrelated playlist keeps it; the new list is not handed
                  // over.
                  return;
               }

               int index = servicePlaylist.getCurrentIndex();
               if(index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem())) {
                  AudioItem current = activity.audioService.getCurrentItem();
                  if(current != null) {
                     index = newPlaylist.indexOf(current);
                     if(index == -1) {
                        index = newPlaylist.indexOfUri(current.getUri());
                     }
                  } else {
                     index = -1;
                  }
               }

               if(newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }

            // The player state is copied even when the service already holds the same object, so
            // the list rows show the right state.
            newPlaylist.setPlayerState(activity.audioService.getState());
         }

         activity.audioService.setPlaylist(newPlaylist);
         activity.audioService.refreshPlaylist();
      }

   }

   static void setPlayPauseButtons(Audio53346 activity, boolean playing) {
      activity.updatePlayPauseButtons(playing);
   }

   /**
    * Looks the view up on first use, so it works before and after onStop clears cached views.
    */
   private void setTotalTime(String text) {
      if(this.totalTimeView == null) {
         this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
      }

      if(this.totalTimeView != null) {
         this.totalTimeView.setText(text);
      }

   }

   static boolean shouldRestoreSeekBar() {
      return false;
   }

   /**
    * Only 1, 2 and 4 are valid; 3 and any other value throw IllegalArgumentException. The context
    * menu maps alarm group 3 to type 4.
    */
   private String getTypeLabel(int type) {
      switch(type) {
      case 1:
         return this.getString(R.string.ringtone);
      case 2:
         return this.getString(R.string.notification_sound);
      case 3:
      default:
         throw new IllegalArgumentException("Invalid type: " + type);
      case 4:
         return this.getString(R.string.alarm_sound);
      }
   }

   private void setCurrentTime(String time) {
      if(this.currentTimeView == null) {
         this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
      }

      if(this.currentTimeView != null) {
         this.currentTimeView.setText(time);
      }

   }

   static boolean shouldUpdateNowPlaying() {
      return true;
   }

   static AudioItem clearPendingTrackItem(Audio53346 activity) {
      activity.pendingTrackItem = null;
      return null;
   }

   /**
    * statusText is recorded even when the view is missing, so onSaveInstanceState still keeps the
    * title.
    */
   final void setTrackTitle(String title) {
      this.statusText = title;
      if(this.trackTitleView == null) {
         this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
      }

      if(this.trackTitleView != null) {
         this.trackTitleView.setText(title);
      }

   }

   static boolean shouldRefreshCacheState() {
      return false;
   }

   static int resetTrackInfoScroll(Audio53346 activity) {
      activity.trackInfoScrollY = 0;
      return 0;
   }

   /**
    * Builds an empty playlist carrying the name and current modes, puts it in the manager's static
    * holder, and sends EXPAND with the ids of the four track resource arrays and
    * SAVE_AFTER_EXPANDING set. The spinner runs until the receiver sees PLAYLIST_EXPANDED or
    * ERROR_EXPANDING. If the builder gives null, the existing playlist is rebound and a toast
    * explains the failure.
    */
   final void expandPlaylist() {
      Intent intent = new Intent("application.khassida.touba.com.Audio53346.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio53346_PlaylistManager.class);
      Playlist playlist = (new PlaylistBuilder(this)).setName("Audio53346/playlist_405191_387549_53346").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwnerClassName(this.getClass().getName()).build();
      if(playlist != null) {
         Audio53346_PlaylistManager.setPlaylist(playlist);
         intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID", R.array.Audio53346_track_files);
         intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio53346_track_titles);
         intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio53346_track_descriptions);
         intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio53346_track_types);
         intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio53346_playlist.json");
         intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         this.startService(intent);
         this.showRefreshProgress();
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
         this.bindPlaylistToList(this.getListView());
      }

   }

   static TrackInfoTask clearTrackInfoTask(Audio53346 activity) {
      activity.trackInfoTask = null;
      return null;
   }

   /**
    * The preference value wins and defaults to OFF, so the fallbacks below run only when
    * getSharedPreferences returns null. valueOf throws if the stored name is not a RepeatMode.
    */
   final RepeatMode getRepeatMode() {
      RepeatMode repeatMode = null;
      SharedPreferences prefs = this.getSharedPreferences("application.khassida.touba.com.AudioActivity", 0);
      if(prefs != null) {
         repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
      }

      if(repeatMode == null) {
         if(this.playlist != null) {
            repeatMode = this.playlist.getRepeatMode();
         } else if(this.audioService != null) {
            repeatMode = this.audioService.getRepeatMode();
         } else {
            repeatMode = RepeatMode.OFF;
         }
      }

      return repeatMode;
   }

   /**
    * Same order as getRepeatMode: preference first with SEQUENTIAL as its default, and playlist or
    * service only when there are no preferences.
    */
   final PlaylistMode getShuffleMode() {
      PlaylistMode playlistMode = null;
      SharedPreferences prefs = this.getSharedPreferences("application.khassida.touba.com.AudioActivity", 0);
      if(prefs != null) {
         playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
      }

      if(playlistMode == null) {
         if(this.playlist != null) {
            playlistMode = this.playlist.getPlaylistMode();
         } else if(this.audioService != null) {
            playlistMode = this.audioService.getPlaylistMode();
         } else {
            playlistMode = PlaylistMode.SEQUENTIAL;
         }
      }

      return playlistMode;
   }

   /**
    * Stores the first visible row and its pixel offset, which bindPlaylistToList restores, along
    * with the player state and current index. It runs in onPause and before a refresh re-expands
    * the playlist.
    */
   private void savePlaylistPosition() {
      int firstPosition = this.getListView().getFirstVisiblePosition();
      View listTopView = this.getListView().getChildAt(0);
      int top = listTopView == null?0:listTopView.getTop();
      SharedPreferences settings = this.getPreferences(0);
      if(settings != null) {
         SharedPreferences.Editor editor = settings.edit();
         if(editor != null) {
            editor.putInt("listIndex", firstPosition);
            editor.putInt("listTop", top);
            if(this.playlist != null) {
               editor.putString("playerState", this.playlist.getPlayerState().name());
               editor.putInt("currentTrack", this.playlist.getCurrentIndex());
            }

            editor.commit();
         }
      }

   }

   static void setCurrentTimeText(Audio53346 activity, String time) {
      activity.setCurrentTime(time);
   }

   /**
    * False when either side is missing; otherwise it asks the local playlist whether it matches
    * the service's.
    */
   final boolean isPlayingPlaylist() {
      return this.audioService != null && this.playlist != null?this.playlist.matches(this.audioService.getPlaylist()):false;
   }

   /**
    * Does nothing until currentTimeView has been found; after stopping the ticker it makes the
    * time text visible again.
    */
   static void stopProgressBlink(Audio53346 activity) {
      if(activity.progressTicker != null && activity.currentTimeView != null) {
         activity.progressTicker.stopBlinking();
         activity.currentTimeView.setVisibility(0);
      }

   }

   /**
    * Returns true when there is no TelephonyManager or the phone type is not PHONE_TYPE_NONE (0).
    */
   private boolean isPhoneIdle() {
      boolean idle = false;
      TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
      if(telephonyManager == null || telephonyManager.getPhoneType() != 0) {
         idle = true;
      }

      return idle;
   }

   /**
    * Uses the service's now-playing text unless it is empty or the no-track text, and appends the
    * URI when the current item asks for it. Without a loaded track it describes this playlist's
    * current item. If the result is still empty it falls back to the app name. The service text is
    * used even when the service is on another playlist.
    */
   private Intent buildShareIntent() {
      String track = "";
      if(this.audioService != null && this.audioService.isTrackLoaded()) {
         String item = this.audioService.getNowPlayingText();
         if(item != null && item.length() > 0 && !item.equals(this.getString(R.string.no_track))) {
            track = this.getString(R.string.listening_to, new Object[]{item});
         }

         AudioItem aitem = this.audioService.getCurrentItem();
         if(aitem != null && aitem.shouldShareUri()) {
            if(track.length() > 0) {
               track = track + " ";
            }

            track = track + aitem.getUri();
         }
      } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
         track = this.describeTrack(this.playlist.getCurrentItem());
      }

      if(track.length() == 0) {
         track = this.getString(R.string.listening_to, new Object[]{ActionBarHelper.getAppName(this, this.themeId)});
      }

      Intent shareIntent = new Intent("android.intent.action.SEND");
      shareIntent.setType("text/plain");
      shareIntent.putExtra("android.intent.extra.TEXT", track);
      return shareIntent;
   }

   /**
    * Before onCreateOptionsMenu has captured the refresh item, it only records the request so the
    * menu can start the spinner when it is built.
    */
   private void showRefreshProgress() {
      if(this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         this.startProgressWhenReady = false;
      } else {
         this.startProgressWhenReady = true;
      }

   }

   /**
    * Finds the seek bar if needed, then sets it and the time text to zero.
    */
   static void resetProgress(Audio53346 activity) {
      if(activity.seekBar == null) {
         activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
      }

      if(activity.seekBar != null) {
         activity.seekBar.setProgress(0);
      }

      activity.setCurrentTime("0:00");
   }

   /**
    * Clears the deferred flag too, so a later menu creation does not restart the spinner.
    */
   final void hideRefreshProgress() {
      if(this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(null);
      }

      this.startProgressWhenReady = false;
   }

   /**
    * Looks the seek bar up on every call. It is enabled only while the service holds this
    * playlist; then its max becomes the track duration, position and times are shown, and a
    * one-second refresh is posted while playing. A value of -1 from the service shows "0:00". A
    * new SeekBarListener7 is set each time and the buttons follow isPlaying.
    */
   final void updateSeekBar() {
      this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
      if(this.seekBar != null) {
         if(this.audioService != null && this.isPlayingPlaylist()) {
            this.seekBar.setEnabled(true);
            if(this.audioService.isTrackLoaded()) {
               this.seekBar.setMax(this.audioService.getDuration());
               // A null trackTitleView marks the title as not yet shown; playTrack and onStop set
               // it to null.
               if(this.trackTitleView == null) {
                  this.setTrackTitle(this.audioService.getNowPlayingText());
               }

               int currentTime = this.audioService.getCurrentPosition();
               if(currentTime != -1) {
                  this.seekBar.setProgress(currentTime);
                  this.setCurrentTime(TimeFormatter.format(currentTime));
               } else {
                  this.seekBar.setProgress(0);
                  this.setCurrentTime("0:00");
               }

               int duration = this.audioService.getDuration();
               if(duration != -1) {
                  this.setTotalTime(TimeFormatter.format(duration));
               } else {
                  this.setTotalTime("0:00");
               }

               if(this.audioService.isPlaying()) {
                  this.seekBar.postDelayed(this.progressRunnable, 1000L);
               }
            } else {
               this.seekBar.setProgress(0);
            }

            this.seekBar.setOnSeekBarChangeListener(new SeekBarListener7(this));
            this.updatePlayPauseButtons(this.audioService.isPlaying());
         } else {
            this.seekBar.setEnabled(false);
         }
      }

   }

   /**
    * The manager reads the playlist from its static holder, so the holder is filled before the
    * SAVE request is sent.
    */
   final void savePlaylist() {
      Intent intent = new Intent("application.khassida.touba.com.Audio53346.PlaylistManager.action.SAVE", null, this, Audio53346_PlaylistManager.class);
      intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio53346_playlist.json");
      Audio53346_PlaylistManager.setPlaylist(this.playlist);
      this.startService(intent);
   }

   static void startProgressBlink(Audio53346 activity) {
      if(activity.progressTicker != null) {
         activity.progressTicker.startBlinking();
      }

   }

   /**
    * Refreshes both indicators from the stored modes; used after a new playlist arrives.
    */
   static void refreshModeIndicators(Audio53346 activity) {
      activity.updateShuffleIndicator(activity.getShuffleMode());
      activity.updateRepeatIndicator(activity.getRepeatMode());
   }

   static void playFirstTrack(Audio53346 activity) {
      activity.playTrack(0);
   }

   static boolean clearScrollToCurrentPending(Audio53346 activity) {
      activity.scrollToCurrentPending = false;
      return false;
   }

   static RingtoneTask clearPendingTask(Audio53346 activity) {
      activity.pendingTask = null;
      return null;
   }

   protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
      super.onActivityResult(requestCode, resultCode, intent);
   }

   public void onBackPressed() {
      // The hook runs before the default back handling.
      ActivityHooks.onActivityBackPressed(this);
      super.onBackPressed();
   }

   /**
    * Dispatches clicks by view id. Play, pause and stop go to the service through intents.
    * Previous and next go to the service when it holds this playlist, and otherwise only move this
    * playlist's cursor and redraw the list. The shuffle box toggles the mode, and the repeat box
    * cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
    */
   public void onClick(View view) {
      if(view != null) {
         int id = view.getId();
         if(id == R.id.play) {
            if(this.audioService != null) {
               // Play first gives this playlist to the service, so pressing it switches the
               // service over even if it was playing another list.
               this.audioService.setPlaylist(this.playlist);
               this.audioService.refreshPlaylist();
               Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
               intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", this.playlist != null?this.playlist.getCurrentIndex():0);
               intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
               this.startService(intent);
            }
         } else if(id == R.id.pause) {
            if(this.audioService != null) {
               this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
         } else if(id == R.id.stop) {
            if(this.audioService != null) {
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
         } else if(id == R.id.prev) {
            if(this.isPlayingPlaylist()) {
               this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            } else if(this.playlist != null) {
               this.playlist.movePrevious();
               BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
               if(adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
         } else if(id == R.id.next) {
            if(this.isPlayingPlaylist()) {
               this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            } else if(this.playlist != null) {
               this.playlist.moveNext(AdvanceReason.MANUAL);
               BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
               if(adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
         } else if(id == R.id.indicator_shuffle_box) {
            if(this.getShuffleMode() == PlaylistMode.SEQUENTIAL) {
               this.setShuffleMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
               this.setShuffleMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
         } else if(id == R.id.indicator_repeat_box) {
            RepeatMode repeatMode = this.getRepeatMode();
            switch(repeatMode) {
            case OFF:
               this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
               break;
            case ONE_TRACK:
               this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
               break;
            case ALL_TRACKS:
               this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
               break;
            default:
               break;
            }
         }
      }

   }

   /**
    * The item id carries the adapter position given in onCreateContextMenu, and the group id picks
    * the action. Groups 1, 2 and 3 set ringtone, notification and alarm (types 1, 2, 4), group 4
    * shares, and group 6 opens the info dialog. Groups 11 to 19 download, cancel, play, pause,
    * stop, reset the saved position or delete the cached file. An id of -1 goes to the superclass.
    */
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean handled = false;
      int position = item.getItemId();
      if(position != -1) {
         position += this.listOffset;
         switch(item.getGroupId()) {
         case 1:
            if(this.ringtoneMenuEnabled) {
               this.setAsSound(position, 1);
            }

            handled = true;
            break;
         case 2:
            if(this.notificationMenuEnabled) {
               this.setAsSound(position, 2);
            }

            handled = true;
            break;
         case 3:
            if(this.alarmMenuEnabled) {
               this.setAsSound(position, 4);
            }

            handled = true;
            break;
         case 4:
            if(this.shareMenuEnabled) {
               Intent shareIntent = null;
               if(this.playlist != null) {
                  AudioItem selected = this.playlist.getItem(position);
                  if(selected != null) {
                     // The selected item's description is shared, not the currently playing
                     // track's.
                     String track = this.describeTrack(selected);
                     if(track.length() == 0) {
                        track = this.getString(R.string.listening_to, new Object[]{ActionBarHelper.getAppName(this, this.themeId)});
                     }

                     shareIntent = new Intent("android.intent.action.SEND");
                     shareIntent.setType("text/plain");
                     shareIntent.putExtra("android.intent.extra.TEXT", track);
                  } else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, 1).show();
               }

               if(shareIntent != null) {
                  this.startActivity(shareIntent);
               }
            }

            handled = true;
            break;
         case 5:
         case 7:
         case 8:
         case 9:
         case 10:
         default:
            handled = super.onContextItemSelected(item);
            break;
         case 6:
            if(this.playlist != null) {
               AudioItem selected = this.playlist.getItem(position);
               if(selected != null) {
                  selected.getType().isLiveStream();
                  // Storing the item before showDialog(3) is needed because onPrepareDialog starts
                  // the lookup from pendingTrackItem.
                  this.pendingTrackItem = selected;
                  this.showDialog(3);
               }
            }

            handled = true;
            break;
         case 11:
            if(this.playlist != null) {
               AudioItem selected = this.playlist.getItem(position);
               // Non-cacheable items and live streams are skipped without a message.
               if(selected != null && selected.isCacheable() && !selected.getType().isLiveStream()) {
                  if(this.audioCacheService != null) {
                     // A bound cache service is called directly; otherwise a DOWNLOAD intent
                     // starts it with the URI and the autoplay flag, true here and false for group
                     // 12.
                     this.audioCacheService.download(selected.getUri(), false, true);
                  } else {
                     Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("application.khassida.touba.com.extra.FROM_URI", selected.getUri());
                     intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
                     this.startService(intent);
                  }
               }
            }

            handled = true;
            break;
         case 12:
            if(this.playlist != null) {
               AudioItem selected = this.playlist.getItem(position);
               if(selected != null && selected.isCacheable() && !selected.getType().isLiveStream()) {
                  if(this.audioCacheService != null) {
                     this.audioCacheService.download(selected.getUri(), false, false);
                  } else {
                     Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("application.khassida.touba.com.extra.FROM_URI", selected.getUri());
                     intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
                     this.startService(intent);
                  }
               }
            }

            handled = true;
            break;
         case 13:
            if(this.playlist != null && this.audioCacheService != null) {
               AudioItem selected = this.playlist.getItem(position);
               if(selected != null) {
                  this.audioCacheService.cancelDownload(selected.getUri());
               }
            }

            handled = true;
            break;
         case 14:
            this.playTrack(position);
            handled = true;
            break;
         case 15:
            this.playTrack(position);
            handled = true;
            break;
         case 16:
            // Pause and stop only act when the row is the current track of the playlist the
            // service holds.
            if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrent(position)) {
               this.audioService.refreshPlaylist();
               this.audioService.setAutoPlay(false);
               this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }

            handled = true;
            break;
         case 17:
            if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrent(position)) {
               this.audioService.refreshPlaylist();
               this.audioService.setAutoPlay(false);
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }

            handled = true;
            break;
         case 18:
            if(this.audioService != null && this.playlist != null) {
               boolean changed = false;
               // For the current track the service seeks to 0 and the cached position is reset;
               // other tracks only get their cached position reset, which needs the cache service.
               if(this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrent(position)) {
                  changed = true;
                  this.audioService.refreshPlaylist();
                  this.audioService.setAutoPlay(false);
                  this.audioService.setPosition(0);
                  if(this.audioCacheService != null) {
                     this.audioCacheService.savePosition(this.playlist.getUri(position), 0);
                  }
               } else if(this.audioCacheService != null) {
                  changed = true;
                  this.audioCacheService.savePosition(this.playlist.getUri(position), 0);
               }

               if(changed) {
                  BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                  if(adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }

            handled = true;
            break;
         case 19:
            if(this.playlist != null) {
               AudioItem selected = this.playlist.getItem(position);
               if(selected != null) {
                  if(this.audioCacheService != null) {
                     this.audioCacheService.deleteCachedFile(selected.getUri());
                  } else {
                     Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("application.khassida.touba.com.extra.FROM_URI", selected.getUri());
                     this.startService(intent);
                  }
               }
            }

            handled = true;
         }
      } else {
         handled = super.onContextItemSelected(item);
      }

      return handled;
   }

   /**
    * Inflates the control stub, wires click listeners, applies the theme and background, and
    * registers the list for context menus. It restores track-info and menu flags from saved state,
    * then picks the playlist source. If the manager is idle, an expandable playlist is requested
    * from storage and others are built from the resource arrays and bound at once. If the manager
    * is busy it waits for its broadcast, showing the spinner during an expansion.
    */
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.audio_list);
      ViewStub controlSection = (ViewStub)this.findViewById(R.id.music_controls);
      if(controlSection != null) {
         controlSection.setLayoutResource(R.layout.music_controls);
         // An inflated id of -1 (View.NO_ID) makes the inflated layout keep its own id.
         controlSection.setInflatedId(-1);
         View layout = controlSection.inflate();
         if(layout == null) {
            controlSection.setVisibility(8);
         } else {
            TextView labels = (TextView)layout.findViewById(R.id.track_title);
            if(labels != null) {
               try {
                  labels.setTextColor(ColorParser.parse("#bebebe"));
               } catch (IllegalArgumentException ignored) {
                  ;
               }
            }
         }
      }

      if(this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if(this.playButton != null) {
         this.playButton.setOnClickListener(this);
      }

      if(this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if(this.pauseButton != null) {
         this.pauseButton.setOnClickListener(this);
      }

      ImageButton prev = (ImageButton)this.findViewById(R.id.prev);
      if(prev != null) {
         prev.setOnClickListener(this);
      }

      ImageButton next = (ImageButton)this.findViewById(R.id.next);
      if(next != null) {
         next.setOnClickListener(this);
      }

      View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
      if(shuffleBox != null) {
         shuffleBox.setOnClickListener(this);
      }

      View repeatBox = this.findViewById(R.id.indicator_repeat_box);
      if(repeatBox != null) {
         repeatBox.setOnClickListener(this);
      }

      if(this.themeId == -1) {
         this.themeId = ActionBarHelper.getThemeId(this);
      }

      ActionBar bar = this.getSupportActionBar();
      if(bar != null) {
         ActionBarHelper.setup(bar, false, galleryHelper.lookup(this, "gallery"));
         ActionBarHelper.applyTheme(this, bar, this.themeId);
      }

      ListView listView = this.getListView();
      this.registerForContextMenu(listView);
      this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
      if(this.backgroundImage != null) {
         ImageLoader.setImage(this.backgroundImage, this.getResources(), R.drawable.audio53346_background_image);
      }

      View frostBackground = this.findViewById(R.id.background_frosting);
      if(frostBackground != null) {
         frostBackground.setBackgroundColor(2134061875);
      }

      boolean showDialog = false;
      if(savedInstanceState != null) {
         this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         this.pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         if(this.pendingTrackItem != null) {
            showDialog = true;
         }

         this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         this.statusText = savedInstanceState.getString("StatusText");
         if(this.statusText != null) {
            this.setTrackTitle(this.statusText);
         }

         this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      this.scrollToCurrentPending = false;
      if(!Audio53346_PlaylistManager.isLoading(this)) {
         this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio53346_track_types, R.array.Audio53346_track_files);
         if(this.playlistIsExpandable) {
            this.needRefreshAction = true;
            // Uses a 24-hour max age normally and 0 while a track-info dialog is being restored.
            this.loadPlaylist(!this.showingTrackInfo && !showDialog?86400000L:0L);
         } else {
            this.playlist = (new PlaylistBuilder(this)).setName("Audio53346/playlist_405191_387549_53346").setTrackResources(this, R.array.Audio53346_track_files, R.array.Audio53346_track_titles, R.array.Audio53346_track_descriptions, R.array.Audio53346_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwnerClassName(this.getClass().getName()).build();
            this.bindPlaylistToList(listView);
         }
      } else {
         if(savedInstanceState == null) {
            this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio53346_track_types, R.array.Audio53346_track_files);
            // Without saved state the flags are recomputed from the resource arrays, because the
            // manager is still busy and no load request is sent.
            this.needRefreshAction = playlistIsExpandable;
         }

         if(Audio53346_PlaylistManager.isExpanding(this)) {
            this.showRefreshProgress();
         }
      }

      // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this screen.
      this.setVolumeControlStream(3);
      ActivityHooks.onActivityCreate(this);
      ThemeApplier.apply(this);
      Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
      if(display != null) {
         this.lastRotation = display.getRotation();
      }

   }

   /**
    * Builds the per-track menu only for a valid playlist index. Items use the raw adapter position
    * as their id, and onContextItemSelected adds listOffset again. The ringtone entry appears only
    * when isPhoneIdle is true, and each entry honors its enabled flag.
    */
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      int position = info.position + this.listOffset;
      if(this.playlist != null && this.playlist.isValidIndex(position)) {
         AudioItem track = this.playlist.getItem(position);
         if(track != null) {
            menu.setHeaderTitle(track.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if(this.ringtoneMenuEnabled && this.isPhoneIdle()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
         }

         if(this.notificationMenuEnabled) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
         }

         if(this.alarmMenuEnabled) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }

         if(this.shareMenuEnabled) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
         }
      }

   }

   /**
    * Id 0 is the about dialog, 2 shows track details, and 3 is a spinner while details load; 1 and
    * unknown ids go to the superclass. The inflated details view is kept in trackInfoView so
    * onPrepareDialog and onSaveInstanceState can reach it.
    */
   protected Dialog onCreateDialog(int id) {
      Object dialog = null;
      switch(id) {
      case 0:
         dialog = AboutDialog.create(this);
         break;
      case 1:
      default:
         dialog = super.onCreateDialog(id);
         break;
      case 2:
         this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
         dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener4(this)).setOnCancelListener(new DialogCancelListener4(this)).create();
         break;
      case 3:
         ProgressDialog p = new ProgressDialog(this);
         p.setMessage(this.getString(R.string.getting_track_info));
         p.setIndeterminate(true);
         p.setOnCancelListener(new LoadCancelListener2(this));
         dialog = p;
      }

      return (Dialog)dialog;
   }

   /**
    * The share provider gets an intent built now, so it describes the track at menu creation time.
    * The refresh item is kept only when needRefreshAction is set, and a deferred spinner request
    * is replayed once the item exists.
    */
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = this.getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      if(this.shareActionEnabled) {
         MenuItem shareMenuItem = menu.findItem(R.id.share);
         if(shareMenuItem != null) {
            ShareActionProvider shareProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
            shareProvider.setShareHistoryFileName("share_history.xml");
            Intent shareIntent = this.buildShareIntent();
            shareProvider.setShareIntent(shareIntent);
         }
      } else {
         menu.removeItem(R.id.share);
      }

      inflater.inflate(R.menu.default_options_menu, menu);
      if(this.needRefreshAction) {
         this.refreshMenuItem = menu.findItem(R.id.refresh);
         if(this.startProgressWhenReady) {
            this.showRefreshProgress();
         }
      } else {
         this.refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Stops the ticker, cancels any track-info lookup and drops references to the service and
    * background image.
    */
   protected void onDestroy() {
      ActivityHooks.onActivityDestroy(this);
      super.onDestroy();
      progressTicker.stop();
      if(this.trackInfoTask != null) {
         this.trackInfoTask.cancel(true);
         this.trackInfoTask = null;
      }

      this.pendingTrackItem = null;
      this.audioService = null;
      if(this.backgroundImage != null) {
         this.backgroundImage.setImageDrawable(null);
         this.backgroundImage.setBackgroundDrawable(null);
         this.backgroundImage = null;
      }

   }

   protected void onListItemClick(ListView l, View v, int position, long id) {
      // Adapter positions are shifted by listOffset; negative results are ignored.
      int trackIndex = position + this.listOffset;
      if(trackIndex >= 0) {
         this.playTrack(trackIndex);
      }

      super.onListItemClick(l, v, position, id);
   }

   /**
    * Shuffle items and repeat items with no playlist leave handled false, so after the change the
    * item still goes to ActionBarHelper and the superclass. Refresh saves the list position before
    * re-expanding.
    */
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = false;
      switch(item.getItemId()) {
      case R.id.stop:
         if(this.audioService != null) {
            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
         }

         handled = true;
         break;
      case R.id.refresh:
         this.savePlaylistPosition();
         this.expandPlaylist();
         handled = true;
         break;
      case R.id.share:
         this.startActivity(this.buildShareIntent());
         handled = true;
         break;
      case R.id.shuffle_mode_on:
         this.setShuffleMode(PlaylistMode.SHUFFLE, (String)null);
         break;
      case R.id.shuffle_mode_off:
         this.setShuffleMode(PlaylistMode.SEQUENTIAL, (String)null);
         break;
      case R.id.repeat_mode_off:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.OFF, (String)null);
            handled = true;
         }
         break;
      case R.id.repeat_mode_single:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.ONE_TRACK, (String)null);
            handled = true;
         }
         break;
      case R.id.repeat_mode_all:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.ALL_TRACKS, (String)null);
            handled = true;
         }
         break;
      case R.id.goto_current_track:
         Toast.makeText(this, R.string.no_current_track, 1).show();
         handled = true;
         break;
      default:
         handled = false;
      }

      if(!handled) {
         handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
      }

      return handled;
   }

   /**
    * Saving the list position here lets bindPlaylistToList return to the same row later.
    */
   protected void onPause() {
      ActivityHooks.onActivityPause(this);
      super.onPause();
      this.savePlaylistPosition();
      this.retainingInstance = false;
   }

   /**
    * For dialog 2 each field shows its heading, line and text when non-empty and hides all three
    * otherwise; a description also posts a scroll restore that runs after layout. For dialog 3 a
    * lookup starts for pendingTrackItem: stream metadata for live streams, the asset file for
    * assets and the URI for others. Without an item an error runnable is posted.
    */
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if(id == 2) {
         if(this.showingTrackInfo && this.trackInfoView != null) {
            TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if(titleText != null) {
               if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                  titleText.setText(this.trackInfoTitle);
               } else {
                  titleText.setText(this.getString(R.string.track_has_no_title));
               }
            }

            View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
               if(artistHeading != null) {
                  artistHeading.setVisibility(0);
               }

               if(artistLine != null) {
                  artistLine.setVisibility(0);
               }

               if(artistText != null) {
                  artistText.setText(this.trackInfoArtist);
                  artistText.setVisibility(0);
               }
            } else {
               if(artistHeading != null) {
                  artistHeading.setVisibility(8);
               }

               if(artistLine != null) {
                  artistLine.setVisibility(8);
               }

               if(artistText != null) {
                  artistText.setVisibility(8);
               }
            }

            View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
            View albumLine = this.trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
               if(albumHeading != null) {
                  albumHeading.setVisibility(0);
               }

               if(albumLine != null) {
                  albumLine.setVisibility(0);
               }

               if(albumText != null) {
                  albumText.setText(this.trackInfoAlbum);
                  albumText.setVisibility(0);
               }
            } else {
               if(albumHeading != null) {
                  albumHeading.setVisibility(8);
               }

               if(albumLine != null) {
                  albumLine.setVisibility(8);
               }

               if(albumText != null) {
                  albumText.setVisibility(8);
               }
            }

            View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
            View yearLine = this.trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
               if(yearHeading != null) {
                  yearHeading.setVisibility(0);
               }

               if(yearLine != null) {
                  yearLine.setVisibility(0);
               }

               if(yearText != null) {
                  yearText.setText(this.trackInfoYear);
                  yearText.setVisibility(0);
               }
            } else {
               if(yearHeading != null) {
                  yearHeading.setVisibility(8);
               }

               if(yearLine != null) {
                  yearLine.setVisibility(8);
               }

               if(yearText != null) {
                  yearText.setVisibility(8);
               }
            }

            View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
               if(shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(0);
               }

               if(shoutcastLine != null) {
                  shoutcastLine.setVisibility(0);
               }

               if(shoutcastText != null) {
                  shoutcastText.setText(this.trackInfoShoutcast);
                  shoutcastText.setVisibility(0);
               }
            } else {
               if(shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(8);
               }

               if(shoutcastLine != null) {
                  shoutcastLine.setVisibility(8);
               }

               if(shoutcastText != null) {
                  shoutcastText.setVisibility(8);
               }
            }

            View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
               if(descriptionHeading != null) {
                  descriptionHeading.setVisibility(0);
               }

               if(descriptionLine != null) {
                  descriptionLine.setVisibility(0);
               }

               if(descriptionText != null) {
                  descriptionText.setText(this.trackInfoDescription);
                  descriptionText.setVisibility(0);
                  ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                  if(scrollView != null) {
                     scrollView.post(new ScrollToLineRunnable(this, scrollView));
                  }
               }
            } else {
               if(descriptionHeading != null) {
                  descriptionHeading.setVisibility(8);
               }

               if(descriptionLine != null) {
                  descriptionLine.setVisibility(8);
               }

               if(descriptionText != null) {
                  descriptionText.setVisibility(8);
               }
            }
         }
      } else if(id == 3) {
         AudioItem item = this.pendingTrackItem;
         if(item != null) {
            if(item.getType().isLiveStream()) {
               this.pendingTrackItem = item;
               AltStreamMetadataListener listener = new AltStreamMetadataListener(this, item);
               TrackInfoAsyncTask task = new TrackInfoAsyncTask(listener);
               this.trackInfoTask = task;
               task.execute(new String[]{item.getUri()});
            } else {
               this.pendingTrackItem = item;
               TrackInfoCallback10 callback = new TrackInfoCallback10(this, item);
               if(item.isAsset()) {
                  MetadataAsyncTask task1 = new MetadataAsyncTask(callback);
                  this.trackInfoTask = task1;

                  try {
                     String fileName = item.getUri();
                     String folder = this.playlist != null?this.playlist.getFolder():null;
                     String path;
                     // Example: folder "audio" and URI "a.mp3" open "audio/a.mp3"; with no folder
                     // the URI is opened as given.
                     if(folder != null && !"".equals(folder)) {
                        path = folder + "/" + fileName;
                     } else {
                        path = fileName;
                     }

                     task1.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                  } catch (IOException ex) {
                     ex.printStackTrace();
                     this.trackInfoTask = null;
                     this.pendingTrackItem = null;
                     if(this.mainHandler != null) {
                        this.mainHandler.post(new ResetTrackInfoRunnable(this, item));
                     }
                  }
               } else {
                  UrlLoadTask task2 = new UrlLoadTask(callback);
                  this.trackInfoTask = task2;
                  task2.execute(new String[]{item.getUri()});
               }
            }
         } else if(this.mainHandler != null) {
            this.mainHandler.post(new TrackInfoErrorRunnable8(this));
         }
      }

   }

   /**
    * Checks the submenu entries that match the stored modes each time the menu is shown; unknown
    * repeat modes check "off".
    */
   public boolean onPrepareOptionsMenu(Menu menu) {
      MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
      if(menuItem != null) {
         SubMenu subMenu = menuItem.getSubMenu();
         if(subMenu != null) {
            int itemId = this.getShuffleMode() == PlaylistMode.SEQUENTIAL?R.id.shuffle_mode_off:R.id.shuffle_mode_on;
            MenuItem item = subMenu.findItem(itemId);
            if(item != null) {
               item.setChecked(true);
            }
         }
      }

      menuItem = menu.findItem(R.id.repeat_mode);
      if(menuItem != null) {
         SubMenu subMenu = menuItem.getSubMenu();
         if(subMenu != null) {
            RepeatMode repeatMode = this.getRepeatMode();
            int repeatItemId;
            switch(repeatMode) {
            case OFF:
               repeatItemId = R.id.repeat_mode_off;
               break;
            case ONE_TRACK:
               repeatItemId = R.id.repeat_mode_single;
               break;
            case ALL_TRACKS:
               repeatItemId = R.id.repeat_mode_all;
               break;
            default:
               repeatItemId = R.id.repeat_mode_off;
            }

            MenuItem repeatItem = subMenu.findItem(repeatItemId);
            if(repeatItem != null) {
               repeatItem.setChecked(true);
            }
         }
      }

      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * Only an expandable playlist is refreshed: EXPANDED status triggers a new expansion and SAVED
    * a load with a 24-hour max age.
    */
   protected void onRestart() {
      super.onRestart();
      if(this.playlistIsExpandable) {
         ActivityHooks.onActivityRestart();
         PlaylistStatus playlistStatus = Audio53346_PlaylistManager.getStatus(this);
         if(playlistStatus == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
         } else if(playlistStatus == PlaylistStatus.SAVED) {
            this.loadPlaylist(86400000L);
         }
      }

   }

   protected void onRestoreInstanceState(Bundle state) {
      super.onRestoreInstanceState(state);
      // The state is held until onResume, when the list is ready to take it.
      this.listState = state.getParcelable("listState");
   }

   protected void onResume() {
      super.onResume();
      // Cleared after use so later resumes do not jump back to an old scroll position.
      if(this.listState != null) {
         this.getListView().onRestoreInstanceState(this.listState);
         this.listState = null;
      }

      ActivityHooks.onActivityResume(this);
   }

   public Object onRetainNonConfigurationInstance() {
      this.retainingInstance = true;
      return super.onRetainNonConfigurationInstance();
   }

   /**
    * Besides list state and track-info fields, it reads the dialog's scroll offset live, so a
    * reopened dialog can return to the same spot.
    */
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      this.listState = this.getListView().onSaveInstanceState();
      outState.putParcelable("listState", this.listState);
      if(this.pendingTrackItem != null) {
         outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
      }

      outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
      if(this.showingTrackInfo && this.trackInfoView != null) {
         View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
         if(scrollView != null) {
            this.trackInfoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
         }
      }

      outState.putString("TrackInfoTitle", this.trackInfoTitle);
      outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
      outState.putString("TrackInfoArtist", this.trackInfoArtist);
      outState.putString("TrackInfoYear", this.trackInfoYear);
      outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
      outState.putString("TrackInfoDescription", this.trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
      outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
      outState.putString("StatusText", this.statusText);
   }

   /**
    * Binds the player service unless a bind is done or pending, and creates each receiver once,
    * since onStop sets them to null. The cache service bind depends on wasPlaying. It ends with
    * updateSeekBar so the controls match the service on return.
    */
   protected void onStart() {
      super.onStart();
      ActivityHooks.onActivityStart(this);
      ActionBarHelper.applyThemeColor(this.getSupportActionBar(), this.themeId);
      this.playbackType = PodcastPreferences.getPlaybackMode(this);
      if(!this.serviceBound && !this.bindPending) {
         this.bindPending = true;
         Intent intent = new Intent("application.khassida.touba.com.audio.action.START", null, this, AudioService.class);
         intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
         this.bindService(intent, this.playerConnection, 1);
      }

      if(this.audioServiceReceiver == null) {
         IntentFilter serviceFilter = new IntentFilter("application.khassida.touba.com.broadcast.STATE_CHANGED");
         serviceFilter.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
         serviceFilter.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
         serviceFilter.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
         serviceFilter.addAction("application.khassida.touba.com.broadcast.ERROR");
         serviceFilter.addCategory("android.intent.category.DEFAULT");
         this.audioServiceReceiver = new Audio53346$AudioServiceReceiver(this);
         if(this.audioServiceReceiver != null) {
            this.registerReceiver(this.audioServiceReceiver, serviceFilter);
         }
      }

      if(this.setRingtoneReceiver == null) {
         IntentFilter ringtoneFilter = new IntentFilter("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
         ringtoneFilter.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
         ringtoneFilter.addCategory("android.intent.category.DEFAULT");
         this.setRingtoneReceiver = new Audio53346$SetRingtoneReceiver(this);
         if(this.setRingtoneReceiver != null) {
            this.registerReceiver(this.setRingtoneReceiver, ringtoneFilter);
         }
      }

      if(this.playlistManagerReceiver == null) {
         IntentFilter playlistFilter = new IntentFilter("application.khassida.touba.com.Audio53346.PlaylistManager.broadcast.PLAYLIST_LOADED");
         playlistFilter.addAction("application.khassida.touba.com.Audio53346.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         playlistFilter.addAction("application.khassida.touba.com.Audio53346.PlaylistManager.broadcast.PLAYLIST_SAVED");
         playlistFilter.addAction("application.khassida.touba.com.Audio53346.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         playlistFilter.addAction("application.khassida.touba.com.Audio53346.PlaylistManager.broadcast.ERROR");
         playlistFilter.addCategory("android.intent.category.DEFAULT");
         this.playlistManagerReceiver = new Audio53346$PlaylistManagerReceiver(this);
         if(this.playlistManagerReceiver != null) {
            this.registerReceiver(this.playlistManagerReceiver, playlistFilter);
         }
      }

      // Binds the cache service and registers its receiver.
      if(!this.wasPlaying) {
         this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, 1);
      }

      if(this.cacheReceiver == null) {
         IntentFilter cacheFilter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
         cacheFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
         cacheFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
         cacheFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
         cacheFilter.addCategory("android.intent.category.DEFAULT");
         this.cacheReceiver = new Audio53346$AudioCacheServiceReceiver();
         this.cacheReceiver.activity = this;
         this.registerReceiver(this.cacheReceiver, cacheFilter);
      }

      this.updateSeekBar();
   }

   /**
    * Saves an expandable playlist unless a save is already running, cancels the load task, unbinds
    * and unregisters what onStart set up, and clears cached views so they are looked up again
    * after restart.
    */
   protected void onStop() {
      super.onStop();
      if(this.playlistIsExpandable && !Audio53346_PlaylistManager.isSaving(this)) {
         this.savePlaylist();
      }

      if(this.loadTask != null) {
         this.loadTask.cancel(true);
         this.loadTask = null;
      }

      if(this.serviceBound) {
         this.unbindService(this.playerConnection);
         this.serviceBound = false;
         this.bindPending = false;
      }

      if(this.audioServiceReceiver != null) {
         this.unregisterReceiver(this.audioServiceReceiver);
         this.audioServiceReceiver = null;
      }

      if(this.setRingtoneReceiver != null) {
         this.unregisterReceiver(this.setRingtoneReceiver);
         this.setRingtoneReceiver = null;
      }

      if(this.playlistManagerReceiver != null) {
         this.unregisterReceiver(this.playlistManagerReceiver);
         this.playlistManagerReceiver = null;
      }

      if(this.wasPlaying) {
         this.unbindService(this.cacheConnection);
         this.wasPlaying = false;
      }

      if(this.cacheReceiver != null) {
         this.unregisterReceiver(this.cacheReceiver);
         this.cacheReceiver = null;
      }

      // These cached references are dropped so later calls find fresh views; a null trackTitleView
      // also makes updateSeekBar rewrite the title.
      this.trackTitleView = null;
      this.seekBar = null;
      this.hideRefreshProgress();
      ActivityHooks.onActivityStop(this);
   }

   protected void onUserLeaveHint() {
   }
}
