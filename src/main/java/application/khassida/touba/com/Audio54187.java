/*
 * Shows one playlist as a scrolling list under a panel of transport controls, and mirrors the
 * bound AudioService in the seek bar, the two time labels, the title and the play or pause button.
 * The list comes either straight from the track resources or, when it is expandable, from
 * Audio54187_PlaylistManager, which loads or rebuilds it and answers by broadcast.
 * PlaylistManagerReceiver then swaps the new list in and hands it to the service. onStart binds
 * both services and registers the receivers, and onStop saves, unbinds and unregisters, so each
 * start must be matched by a stop. Most controls call hasActivePlaylist to choose between sending
 * an intent to the service and moving the local list.
 */
package application.khassida.touba.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * List screen for one playlist. It binds to AudioService and follows broadcasts from the player,
 * the playlist manager and the ringtone service. Repeat and shuffle modes are stored in the shared
 * "…AudioActivity" preferences, while the scroll position is kept in this activity's own
 * preferences.
 */
public class Audio54187 extends SherlockListActivity implements View.OnClickListener {

  /**
   * -1 means the theme has not been resolved yet. onCreate fills it from ActionBarHelper only
   * while it is still -1. It is then used for theming and for the fallback share title.
   */
  int themeIndex = -1;
  /**
   * Read again from PodcastPreferences on every onStart.
   */
  private PlaybackMode playerType = PlaybackMode.STREAM;
  /**
   * The list on screen. It may be null until a load or expand finishes, so each user checks for
   * null. PlaylistManagerReceiver replaces the object as a whole rather than editing it.
   */
  Playlist playlist;
  boolean pendingAction;
  /**
   * Created on first use by showToast and reused after that.
   */
  private Toast toast = null;
  /**
   * Null before binding and after onDestroy, so every use is guarded. The service's own list may
   * belong to another screen, which is what hasActivePlaylist tests.
   */
  AudioService audioService;
  /**
   * The context menu calls it directly while it is set, and otherwise sends cache intents instead.
   * isReferenced reports false while it is null.
   */
  AudioCacheService audioCacheService;
  /**
   * onStop unbinds only when this is true. playTrack binds again only when it is false.
   */
  boolean serviceBound = false;
  /**
   * Set before each bindService so that onStart and playTrack do not bind a second time. onStop
   * clears it together with serviceBound.
   */
  private boolean serviceBindRequested = false;
  /**
   * Found lazily, and searched for again whenever it is still null.
   */
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageView backgroundImage;
  /**
   * When null, it is looked up again on the next setTrackTitle. refreshPlaybackUi also treats null
   * as a sign to reload the title from the service.
   */
  private TextView trackTitleView;
  /**
   * Found again on every refreshPlaybackUi call and cleared in onStop, so a reference held
   * elsewhere can point at a view that is no longer current.
   */
  SeekBar seekBar;
  /**
   * The receivers make it VISIBLE each time they stop positionTicker.
   */
  TextView timeCurrent;
  private TextView timeTotal;
  /**
   * Holds the list view state from onSaveInstanceState or onRestoreInstanceState until onResume
   * applies it.
   */
  private Parcelable listState;
  /**
   * Non-null only after onCreateOptionsMenu has kept the refresh item, which happens when
   * needRefresh is true.
   */
  private MenuItem refreshMenuItem;
  /**
   * When true, the next restoreListState that finds a bound service may start track 0, and then
   * clears the flag.
   */
  boolean refreshPending;
  /**
   * Saved in the instance state, so a spinner requested before recreation comes back once the new
   * menu is built.
   */
  private boolean progressPending;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item. It is saved and restored across
   * recreation.
   */
  private boolean needRefresh;
  /**
   * Marks a list managed through Audio54187_PlaylistManager. onStop saves it and onRestart
   * resynchronises it only when this is true.
   */
  private boolean playlistExpandable;
  /**
   * Set in onRetainNonConfigurationInstance and cleared again in onPause.
   */
  private boolean retainingConfig;
  /**
   * Both onCreateContextMenu and onContextItemSelected check these four flags. As initialised,
   * only share is offered among them.
   */
  private boolean ringtoneAllowed = false;
  private boolean notificationAllowed = false;
  private boolean alarmAllowed = false;
  private boolean shareAllowed = true;
  /**
   * Decides whether the share action stays in the options menu or is removed.
   */
  private boolean showShareItem = true;
  boolean hasPendingUpdate = false;
  /**
   * Created on the thread that constructs the activity. The info lookup uses it to post error
   * dialogs for after onPrepareDialog returns.
   */
  private final Handler mainHandler = new Handler();
  /**
   * Added to every list position to turn it into a playlist index. Context menu item ids carry the
   * position without it.
   */
  private int listOffset;
  /**
   * Filled with the display rotation at the end of onCreate.
   */
  private int lastRotation = -1;
  /**
   * Each receiver field is null exactly while that receiver is not registered. onStart and onStop
   * rely on this.
   */
  private AudioServiceReceiver audioServiceReceiver;
  private PlaylistManagerReceiver playlistManagerReceiver;
  private SetRingtoneReceiver setRingtoneReceiver;
  private AudioCacheServiceReceiver cacheServiceReceiver;
  /**
   * Connection callbacks for the audio and cache services. The same objects must be passed to
   * bindService and unbindService.
   */
  private ServiceConnection audioServiceConnection = new AudioServiceConnection54187(this);
  private ServiceConnection cacheServiceConnection = new PlayerCacheConnection54187(this);
  /**
   * Runs only while the player is paused. Every other state stops it.
   */
  ProgressTicker positionTicker = new ProgressTicker(new VisibilityToggler54187(this));
  /**
   * Tracks the cache service binding. onStart binds while it is false and onStop unbinds while it
   * is true.
   */
  boolean serviceReady;
  /**
   * True while the track info dialog is up. It is saved so that a recreated activity asks for a
   * fresh load.
   */
  boolean showingTrackInfo;
  /**
   * Scroll offset of the track info dialog. It is saved while the dialog shows, and
   * formatTrackInfo resets it to 0.
   */
  int trackInfoScrollY;
  private View trackInfoView;
  /**
   * The item whose info is being fetched. It must be set before
   * showDialog(DIALOG_CONFIRM_GET_INFO), because onPrepareDialog reads it.
   */
  AudioItem pendingInfoItem;
  /**
   * Metadata shown by DIALOG_SHOW_TRACK_INFO. Each field is saved in and restored from the
   * instance state.
   */
  String trackTitle;
  String trackAlbum;
  String trackArtist;
  String trackYear;
  String trackShoutcast;
  String trackDescription;
  /**
   * refreshPlaybackUi posts this one second later, and only while the player is playing.
   */
  Runnable seekUpdateRunnable = new ProgressUpdater54187(this);
  /**
   * The lookup that is running. onDestroy cancels it, and cleanupDialogReferences drops it.
   */
  TrackInfoTask infoTask;
  /**
   * The last title text. It is compared with the no-track string and saved across recreation.
   */
  String statusText;
  private static boolean sDefaultFlag = true;
  /**
   * Shared by all instances and used only to pick the action bar icon.
   */
  private static ThemeHelper themeHelper = new ThemeHelper();

  /**
   * Every broadcast is ignored unless this screen's playlist is the one loaded in the service.
   * That way playback started from another playlist never drives these controls.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Kept so that the service and the playlist can be read from the receiving activity.
     */
    final Audio54187 activity;

    public AudioServiceReceiver(Audio54187 audio54187) {
      activity = audio54187;
    }

    /**
     * Runs on the main thread because the receiver is registered with registerReceiver and no
     * handler, so it may update views directly.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if (activity.hasActivePlaylist()) {
        if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action)) {
          String stateName = intent.getStringExtra("application.khassida.touba.com.extra.STATE");
          intent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);

          // The sender must always include a valid STATE name. PlayerState.valueOf throws on a
          // null or unknown name.
          switch (PlayerState.valueOf(stateName)) {
            case Stopped:
              // seekBar is cleared in onStop, so it is looked up again here before use.
              if (seekBar == null) {
                seekBar = (SeekBar) findViewById(R.id.seekbar);
              }
              if (seekBar != null) {
                seekBar.setProgress(0);
              }
              // Text matches the bar, which was just set to 0.
              setCurrentTimeText("0:00");
              updatePlayPauseButtons(false);
              // Only Paused starts positionTicker. Every other state stops it and sets the current
              // time VISIBLE, so the time shows whatever the ticker last left.
              if (positionTicker != null && timeCurrent != null) {
                positionTicker.stop();
                timeCurrent.setVisibility(View.VISIBLE);
              }
              // A stop clears the title, except when it already shows the no-track text, which is
              // kept so that message stays on screen.
              if (statusText != null) {
                if (statusText.equals(getString(R.string.no_track))) {
                  // Leave the text as-is
                } else {
                  setTrackTitle("");
                }
              }
              break;
            // The pause button shows while preparing, so the user can cancel the load. The
            // position shown resets to the start.
            case Preparing:
              if (activity.audioService != null) {
                setTrackTitle(activity.audioService.getNowPlayingText());
              }
              updatePlayPauseButtons(true);
              if (positionTicker != null && timeCurrent != null) {
                positionTicker.stop();
                timeCurrent.setVisibility(View.VISIBLE);
              }
              if (seekBar != null) {
                seekBar.setProgress(0);
              }
              setCurrentTimeText("0:00");
              break;
            // refreshPlaybackUi reads the duration and position again and schedules the one-second
            // updates.
            case Playing:
              refreshPlaybackUi();
              updatePlayPauseButtons(true);
              if (positionTicker != null && timeCurrent != null) {
                positionTicker.stop();
                timeCurrent.setVisibility(View.VISIBLE);
              }
              break;
            // A paused player sends no position updates, so the ticker takes over the current-time
            // label.
            case Paused:
              updatePlayPauseButtons(false);
              if (positionTicker != null) {
                positionTicker.start();
              }
              break;
            default:
              break;
          }

          // Rows are redrawn after every state change because their look can depend on the player
          // state.
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(action)) {
          if (seekBar != null) {
            // The same value feeds both the bar and the formatted time. The service's position
            // must therefore use the same unit as the bar's max, which refreshPlaybackUi sets from
            // getDuration.
            final int progress = intent.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", 0);
            seekBar.setProgress(progress);
            // For example, a position of 65 gives the text TimeFormatter produces for 65, and the
            // bar's progress is also 65.
            setCurrentTimeText(TimeFormatter.formatTime(progress));
          }
        }
        else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
          String text = intent.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
          // A missing or empty text is replaced by the no-track message rather than blanking the
          // title.
          if (text == null || text.length() == 0) {
            // The no-track text is shown even while stopped, because the stop rule below applies
            // only to a non-empty text.
            text = getString(R.string.no_track);
          }
          else {
            // While stopped, clear the title unless it shows the no-track text
            if (activity.audioService != null &&
                activity.audioService.getState() == PlayerState.Stopped) {
              if (statusText != null) {
                if (!statusText.equals(getString(R.string.no_track))) {
                  text = "";
                }
              }
            }
          }

          // statusText is updated too, so the next Stopped or text check compares against this
          // value.
          setTrackTitle(text);
        }
        else if ("application.khassida.touba.com.broadcast.TRACK_CHANGED".equals(action)) {
        }
        else if ("application.khassida.touba.com.broadcast.ERROR".equals(action)) {
          // A null message leaves the current title as it is.
          String message = intent.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");
          if (message != null) {
            setTrackTitle(message);
          }
        }
      }
    }
  }

  /**
   * Registered in onStart for the cache service's downloaded, deleted, status and error
   * broadcasts. Its activity field is assigned after construction rather than through a
   * constructor.
   */
  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio54187 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
      // Nothing to do
    }
  }

  /**
   * Handles results from Audio54187_PlaylistManager. The loaded playlist is not carried in the
   * intent; it is read back through the manager's static getPlaylist.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Every field and method used here belongs to this activity, reached through this reference.
     */
    final Audio54187 activity;
    public PlaylistManagerReceiver(Audio54187 audio) {
      activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      boolean stopService;

      // Each branch matches one of the five actions registered in onStart.
      String action = intent.getAction();
      if ("application.khassida.touba.com.Audio54187.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // This is computed before activity.playlist is replaced, so it compares the service with
        // the old list. It is true when the service has no playlist or holds this screen's
        // previous one. Moving it below the replacement would change the result.
        stopService = false;
        if (activity.audioService != null) {
          if (activity.audioService.getPlaylist() == null
              || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
            stopService = true;
          }
        }

        // Modes are read from preferences before the swap and applied to the loaded list. The
        // stored user choice therefore wins over whatever the file held.
        final RepeatMode repeat = activity.getRepeatMode();
        final PlaylistMode playlistMode = activity.getPlaylistMode();

        // Null means the manager produced no list. The current one is then kept and neither saved
        // nor handed to the service.
        Playlist loadedPlaylist = Audio54187_PlaylistManager.getPlaylist();
        if (loadedPlaylist != null) {
          activity.playlist = loadedPlaylist;
          activity.playlist.setRepeatMode(repeat);
          activity.playlist.setPlaylistMode(playlistMode);

          // This runs before restoreListState. The refreshPending check there therefore compares
          // against whatever list the service holds after the sync.
          activity.syncServicePlaylist(activity.playlist);

          // Binds the adapter to the new list and returns to the saved scroll position.
          activity.restoreListState(activity.getListView());
          activity.updateShuffleIndicator(activity.getPlaylistMode());
          activity.updateRepeatIndicator(activity.getRepeatMode());
          // Only the LOADED path saves here. The EXPANDED path relies on the manager saving, since
          // expandPlaylist sends SAVE_AFTER_EXPANDING.
          activity.savePlaylist();

          // stopService can only be true when audioService was non-null when it was computed
          // above.
          if (stopService) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.reset();
          }

          // Enables and fills the seek bar if the new list is the one the service plays.
          activity.refreshPlaybackUi();
          // The list and the service were just rebuilt, so a paused service gets its ticker
          // started again.
          if (activity.audioService != null &&
              activity.hasActivePlaylist() &&
              activity.audioService.getState() == PlayerState.Paused) {
            if (activity.positionTicker != null) {
              activity.positionTicker.start();
            }
          }
        }
      }
      else if ("application.khassida.touba.com.Audio54187.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
          .equals(action)) {
        // When nothing could be loaded, the list is expanded from the track resources instead.
        activity.expandPlaylist();
      }
      else if ("application.khassida.touba.com.Audio54187.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
          .equals(action)) {
        // Captured before the swap for the same reason as in the LOADED branch.
        stopService = false;
        if (activity.audioService != null) {
          if (activity.audioService.getPlaylist() == null
              || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
            stopService = true;
          }
        }

        // Read before the swap for the same reason as in the LOADED branch, so the stored user
        // choice is kept.
        final RepeatMode repeat = activity.getRepeatMode();
        final PlaylistMode playlistMode = activity.getPlaylistMode();

        Playlist loadedPlaylist = Audio54187_PlaylistManager.getPlaylist();
        if (loadedPlaylist != null) {
          activity.playlist = loadedPlaylist;
          activity.playlist.setRepeatMode(repeat);
          activity.playlist.setPlaylistMode(playlistMode);

          // The same handover as in the LOADED branch. The scroll position is restored after it.
          activity.syncServicePlaylist(activity.playlist);

          activity.restoreListState(activity.getListView());
          activity.updateShuffleIndicator(activity.getPlaylistMode());
          activity.updateRepeatIndicator(activity.getRepeatMode());

          if (stopService) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.reset();
          }
        }

        // Called even when no playlist came back, so the refresh spinner never stays on.
        activity.hideRefreshProgress();
      }
      else if ("application.khassida.touba.com.Audio54187.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      }
      else if ("application.khassida.touba.com.Audio54187.PlaylistManager.broadcast.ERROR".equals(action)) {
        // A missing STATUS extra leaves everything as it is. That includes the spinner, which then
        // stays until onStop or a later result hides it.
        String status = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");
        if (status != null) {
          // PlaylistStatus.valueOf throws on a name it does not know, so the STATUS extra must
          // hold one of its constants.
          PlaylistStatus stat = PlaylistStatus.valueOf(status);
          // Only a failed expand needs handling here, because it would otherwise leave the refresh
          // spinner running.
          switch (stat) {
            case ERROR_EXPANDING:
              activity.hideRefreshProgress();
              break;
            default:
              break;
          }
        }
      }
    }
  }

  /**
   * Registered for the ringtone service's two result broadcasts. Neither one changes this screen.
   */
  public class SetRingtoneReceiver extends BroadcastReceiver {
    final Audio54187 activity;
    public SetRingtoneReceiver(Audio54187 audio) {
      activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if ("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".equals(action)) {
        // Nothing to do
      }
      else if ("application.khassida.touba.com.SetRingtoneService.ERROR".equals(action)) {
        // Nothing to do
      }
    }
  }

  /**
   * Sets the item at playlist index `index` as a ringtone, notification or alarm sound. Checks run
   * in this order: external storage mounted, playlist present, index valid, item not live, and
   * telephony present for TYPE_RINGTONE. ringtoneType must be one of the three RingtoneManager
   * types, or getRingtoneTypeName throws IllegalArgumentException on the branches that build a
   * message.
   */
  private void setRingtone(int index, int ringtoneType) {
    // Set the selected item as the ringtone, notification sound, or alarm sound
    final String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      if (playlist != null) {
        AudioItem item = null;
        // An out-of-range index leaves item null, which leads to the could-not-get-item toast.
        if (playlist.isValidIndex(index)) {
          item = playlist.getItem(index);
        }
        if (item != null) {
          // The live-stream message names the requested type, so getRingtoneTypeName must accept
          // ringtoneType here.
          if (item.getDurationType().isLive()) {
            Toast.makeText(this,
                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                Toast.LENGTH_LONG).show();
          }
          else if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                Toast.LENGTH_LONG).show();
          }
          else {
            // The service gets the item, the playlist folder and the type as extras. Its result
            // comes back as a broadcast to SetRingtoneReceiver.
            Intent serviceIntent = new Intent(Audio54187.this, SetRingtoneService.class);
            serviceIntent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", item);
            serviceIntent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER",
                playlist.getFolder());
            serviceIntent.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE",
                ringtoneType);

            startService(serviceIntent);
          }
        }
        else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item,
              Toast.LENGTH_LONG).show();
        }
      }
      else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else {
      // This message also names the type, so an invalid ringtoneType throws here even without
      // storage.
      Toast.makeText(this,
          getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
          Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the manager to load the saved JSON list. onCreate passes a maximum age of 24 hours, or 0
   * while track info is showing or pending. onRestart always passes 24 hours.
   */
  private void loadPlaylist(long maxAgeMillis) {
    // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and PlaylistManagerReceiver
    // acts on either one.
    final Intent intent = new Intent("application.khassida.touba.com.Audio54187.PlaylistManager.action.LOAD",
        null, this, Audio54187_PlaylistManager.class);
    // The same file name as savePlaylist and expandPlaylist, so a load reads what they stored.
    intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio54187_playlist.json");
    intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * Binds the list to `playlist`. The adapter is created on the first call and only given the new
   * playlist after that. The saved scroll position is then restored, and a pending refresh may
   * start track 0.
   */
  private void restoreListState(ListView listView) {
    // A null list view skips everything, including the adapter, the scroll position and the
    // pending refresh.
    if (listView != null) {
      // Reusing the adapter on later calls keeps the list view from being reset each time a new
      // playlist arrives.
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, playlist,
            R.layout.audio_list_row_audio54187));
      }
      else {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }

      // Restore scroll position
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      // The keys are written by saveListPosition. With nothing saved, both default to 0, which is
      // the top of the list.
      if (prefs != null) {
        int index = prefs.getInt("listIndex", 0);
        int top = prefs.getInt("listTop", 0);
        // Scrolls the activity's list view rather than the argument. Every caller shown passes
        // getListView, so the two are the same.
        getListView().setSelectionFromTop(index, top);
      }

      // refreshPending is cleared only once audioService exists, so a request made before binding
      // waits for a later call.
      if (refreshPending) {
        if (playlist != null) {
          if (audioService != null) {
            // isSamePlaylist compares playlist identity, not object identity, so a reloaded copy
            // of the same list counts as the same.
            boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            // Track 0 starts only if the service is idle or playing a different playlist. Playback
            // of this same playlist is never interrupted here.
            if (audioService.isIdle() ||
                (audioService.isStarted() && !isSamePlaylist)) {
              // playTrack also hands this list to the service and resets it before sending the
              // play intent.
              playTrack(0);
            }
            refreshPending = false;
          }
        }
      }
    }
  }

  // Hands the playlist to the service, keeping the service's current track selected
  private void syncServicePlaylist(Playlist newPlaylist) {
    // No service or a null list returns without any change.
    if (audioService != null && newPlaylist != null) {
      // The service's current list is compared with both the activity's old list and the new one,
      // which decides whether to carry the index over.
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        // Brings the playlist state up to date before the service's list is compared below.
        Playlist.sync();

        // The index search is skipped when the service's list is sameAs the activity's current
        // list. If it is a different playlist altogether, the method returns without handing
        // anything over. The service then keeps its own list and is not reset.
        if (!servicePlaylist.sameAs((Object) playlist)) {
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          // The service's own index is trusted only while it still points at the item being
          // played. Otherwise the item is looked up in the new list, first by item and then by
          // URI, with -1 when it is not found.
          int selectedTrack = servicePlaylist.getCurrentIndex();
          if (selectedTrack == -1 ||
              !AudioItem.isSame(servicePlaylist.getItem(selectedTrack),
                  audioService.getCurrentItem())) {
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
              selectedTrack = newPlaylist.indexOf(item);
              if (selectedTrack == -1) {
                selectedTrack = newPlaylist.indexOfUri(item.getUri());
              }
            }
            else {
              selectedTrack = -1;
            }
          }
          // An invalid index, -1 included, leaves newPlaylist's own current index as it was.
          if (newPlaylist.isValidIndex(selectedTrack)) {
            newPlaylist.setCurrentIndex(selectedTrack);
          }
        }
        // The service's player state is copied across only when the service already had a
        // playlist.
        newPlaylist.setPlayerState(audioService.getState());
      }

      // With no service playlist, the new list is handed over as-is, without index or state sync.
      audioService.setPlaylist(newPlaylist);
      // Setting the playlist and resetting the service always go together here. Callers that also
      // reset the service afterwards repeat the same pair.
      audioService.reset();
    }
  }

  /**
   * Returns false when the cache service is not bound or the URI is null or empty. Otherwise it
   * returns whether the cache file exists on disk.
   */
  boolean isReferenced(String uri) {
    // The path comes from the cache service, so the answer is only as current as the file on disk
    // at the moment of the call.
    return audioCacheService != null && uri != null && uri.length() > 0
        && new File(audioCacheService.getCachedFilePath(uri)).exists();
  }

  /**
   * SEQUENTIAL and any unlisted mode show the off icon. Only SHUFFLE shows the on icon.
   */
  private void updateShuffleIndicator(PlaylistMode playlistMode) {
    final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
    if (shuffleIndicator != null) {
      switch (playlistMode) {
        case SEQUENTIAL:
          shuffleIndicator.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_shuffle_off));
          break;
        case SHUFFLE:
          shuffleIndicator.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_shuffle_on));
          break;
        default:
          shuffleIndicator.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_shuffle_off));
          break;
      }
    }
  }

  /**
   * Applies the mode to both the activity's list and the service's list, updates the indicator,
   * and stores it. A null or empty toastText shows nothing.
   */
  private void setPlaylistMode(PlaylistMode playlistMode, String toastText) {
    if (playlist != null) {
      playlist.setPlaylistMode(playlistMode);
      if (playlistMode == PlaylistMode.SHUFFLE) {
        // The local list is shuffled first so that the service list below can be compared with its
        // new order.
        playlist.shuffle();
      }
    }

    Playlist servicePlaylist = null;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    }
    if (servicePlaylist != null) {
      servicePlaylist.setPlaylistMode(playlistMode);
      if (playlistMode == PlaylistMode.SHUFFLE) {
        // After the activity list has been shuffled, the service list is shuffled only when its
        // order differs from it. A list that already matches is not shuffled a second time.
        if ((playlist == null) || !servicePlaylist.hasSameOrder(playlist)) {
          servicePlaylist.shuffle();
        }
      }
    }

    updateShuffleIndicator(playlistMode);

    // The same preference file and key that getPlaylistMode reads, so the choice holds across
    // screens and restarts.
    SharedPreferences prefs =
        getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        // Stored as the enum constant's name and read back with valueOf in getPlaylistMode.
        // Renaming a constant makes that stored value throw IllegalArgumentException.
        editor.putString("PLAYLIST_MODE", playlistMode.name());
        // commit writes to disk synchronously on this thread before returning.
        editor.commit();
      }
    }

    if (toastText != null && toastText.length() > 0) {
      showToast(toastText);
    }
  }

  /**
   * OFF and any unlisted mode show the off icon.
   */
  private void updateRepeatIndicator(RepeatMode repeatMode) {
    final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
    if (repeatIndicator != null) {
      switch (repeatMode) {
        case OFF:
          repeatIndicator.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_repeat_off));
          break;
        case ONE_TRACK:
          repeatIndicator.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_repeat_one));
          break;
        case ALL_TRACKS:
          repeatIndicator.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_repeat_all));
          break;
        default:
          repeatIndicator.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_repeat_off));
          break;
      }
    }
  }

  /**
   * Sets the repeat mode on the service and the activity's list, updates the indicator, and stores
   * the mode. Menu callers pass null toastText, so they stay silent.
   */
  private void setRepeatMode(RepeatMode repeatMode, String toastText) {
    if (audioService != null) {
      // The service gets the mode through its own setter. The local list is set separately, so the
      // two stay consistent even when the service holds another list.
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }

    updateRepeatIndicator(repeatMode);

    // The same preference file that getRepeatMode reads.
    SharedPreferences prefs =
        getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        // Read back with RepeatMode.valueOf, so the same renaming rule as PLAYLIST_MODE applies.
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }

    if (toastText != null && toastText.length() > 0) {
      showToast(toastText);
    }
  }

  /**
   * One Toast is reused, so rapid taps replace the text instead of queuing several toasts.
   */
  private void showToast(String text) {
    if (text != null && text.length() > 0) {
      if (toast == null) {
        // Created with an empty text, because the real text is set on every call.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(text);
        toast.show();
      }
    }
  }

  /**
   * Exactly one of play and pause is visible. Pause shows only when the argument is true and this
   * screen's playlist is active in the service.
   */
  private void updatePlayPauseButtons(boolean updateUiSuccess) {
    // For example, true while the service holds another screen's list still shows play, because
    // hasActivePlaylist is false.
    final boolean playing = updateUiSuccess && hasActivePlaylist();

    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (playing) {
        // Play and pause trade places with GONE, so the panel keeps the width of one button.
        playButton.setVisibility(View.GONE);
      }
      else {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (playing) {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * `index` is a playlist index; callers have already added listOffset. The adapter must be set.
   * With no service, nothing plays, but the playlist's current index has still moved.
   */
  private void playTrack(int index) {
    if (playlist != null) {
      // The index moves even when nothing can be played, so the list highlights the choice.
      playlist.setCurrentIndex(index);
    }

    // Reads from the adapter by playlist index. The item is only checked for null before the whole
    // playlist and the index go to the service.
    AudioItem startItem = (AudioItem) getListAdapter().getItem(index);
    if (startItem != null && audioService != null) {
      // The list, the reset and the stop-after flag are all applied to the bound service before
      // the play intent is sent, so the intent is handled against this list.
      audioService.setPlaylist(playlist);
      audioService.reset();
      audioService.setStopAfterCurrent(false);

      // The action string and the target class both come from the live service instance.
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", index);
      startService(intent);

      // Cleared so that the next refreshPlaybackUi sees a null view and sets the title from the
      // service again.
      trackTitleView = null;

      // serviceBindRequested keeps onStart from issuing a second bindService while this one is
      // pending.
      if (!serviceBound) {
        serviceBindRequested = true;
        // Binds with the play intent itself. refreshPlaybackUi does not run here; the binding
        // replaces it.
        bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
      }
      else {
        // Already bound, so the seek bar and times are filled at once.
        refreshPlaybackUi();
      }
    }
  }

  private void setTotalTimeText(String timeText) {
    // Looked up lazily, like the other cached views.
    if (timeTotal == null) {
      timeTotal = (TextView) findViewById(R.id.time_total);
    }
    if (timeTotal != null) {
      timeTotal.setText(timeText);
    }
  }

  /**
   * Maps the three RingtoneManager types to display names. Any other value throws
   * IllegalArgumentException.
   */
  private String getRingtoneTypeName(int ringtoneType) {
    final String ringtoneTypeName;

    // setRingtone and its toast messages use this for the type's display name.
    switch (ringtoneType) {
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

  private void setCurrentTimeText(String timeText) {
    // Looked up once and then reused.
    if (timeCurrent == null) {
      timeCurrent = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrent != null) {
      timeCurrent.setText(timeText);
    }
  }

  /**
   * statusText is stored even when the view is missing. It is saved with the instance state, and
   * the receivers compare it against the no-track text.
   */
  final void setTrackTitle(String text) {
    // Display and save the text
    statusText = text;
    // Looked up again after playTrack or onStop has cleared the cache.
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }

  /**
   * The manager answers with PLAYLIST_EXPANDED or ERROR, and both paths hide the spinner started
   * here.
   */
  final void expandPlaylist() {
    // Ask the playlist manager to expand the playlist
    final Intent intent = new Intent("application.khassida.touba.com.Audio54187.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Audio54187_PlaylistManager.class);

    // The list is built without track resources. The resource ids go in the intent so the manager
    // can fill it in.
    final Playlist newPlaylist =
        new PlaylistBuilder(this)
            .setPath("Audio54187/playlist_405191_387549_54187")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwnerClassName(getClass().getName())
            .build();
    // A null result means nothing is sent to the manager. The current list is bound again so that
    // the screen is not left empty.
    if (newPlaylist != null) {
      // The playlist is handed over through a static field, and this must happen before
      // startService so the manager finds it.
      Audio54187_PlaylistManager.setPlaylist(newPlaylist);

      intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID",
          R.array.Audio54187_track_files);
      intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Audio54187_track_titles);
      intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Audio54187_track_descriptions);
      intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Audio54187_track_types);
      intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME",
          "Audio54187_playlist.json");
      // Tells the manager to store the expanded list, so the LOADED path is not the only one that
      // writes the file.
      intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

      startService(intent);

      // The spinner waits for the menu item if the menu does not exist yet.
      showRefreshProgress();
    }
    else {
      // This is the only user-visible sign that building the list failed.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

      // Try reloading the existing list
      restoreListState(getListView());
    }
  }

  /**
   * Preferences win, with OFF when nothing is stored. valueOf either returns a constant or throws,
   * so the fallbacks below run only when getSharedPreferences gives null.
   */
  final RepeatMode getRepeatMode() {
    RepeatMode repeatMode = null;
    SharedPreferences prefs =
        getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      // With nothing stored, the default name OFF is read back as RepeatMode.OFF.
      repeatMode = RepeatMode.valueOf(
          prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }
    if (repeatMode == null) {
      if (playlist != null) {
        repeatMode = playlist.getRepeatMode();
      }
      else if (audioService != null) {
        repeatMode = audioService.getRepeatMode();
      }
      else {
        repeatMode = RepeatMode.OFF;
      }
    }
    return repeatMode;
  }

  /**
   * Same order as getRepeatMode, with SEQUENTIAL as the stored default.
   */
  final PlaylistMode getPlaylistMode() {
    PlaylistMode playlistMode = null;
    SharedPreferences prefs =
        getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      // With nothing stored, the default name SEQUENTIAL is read back as PlaylistMode.SEQUENTIAL.
      playlistMode = PlaylistMode.valueOf(
          prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
    }
    if (playlistMode == null) {
      if (playlist != null) {
        playlistMode = playlist.getPlaylistMode();
      }
      else if (audioService != null) {
        playlistMode = audioService.getPlaylistMode();
      }
      else {
        playlistMode = PlaylistMode.SEQUENTIAL;
      }
    }
    return playlistMode;
  }

  /**
   * Stores the first visible row and its pixel offset. For example, row 12 scrolled 30 px above
   * the top gives listIndex 12 and listTop -30. An empty list gives 0 and 0.
   */
  private void saveListPosition() {
    // This is the adapter position of the first row, counted without listOffset.
    final int listIndex = getListView().getFirstVisiblePosition();
    final View view = getListView().getChildAt(0);
    // getTop of the first visible child is negative when that row is partly scrolled off.
    final int listTop = (view == null) ? 0 : view.getTop();

    // Save scroll position
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", listIndex);
        editor.putInt("listTop", listTop);

        // Save the playlist state
        if (playlist != null) {
          // The player state and current index go into the same private preferences under their
          // own keys. restoreListState reads only the two scroll keys.
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }

        // The four values are written together in one commit.
        editor.commit();
      }
    }
  }

  /**
   * True only when the service is bound and holds this screen's playlist. Most controls use this
   * to decide between acting on the service and acting on the local list.
   */
  final boolean hasActivePlaylist() {
    // isSamePlaylist compares playlist identity, so any copy of this list held by the service
    // counts as active.
    return (audioService != null &&
            playlist != null &&
            playlist.isSamePlaylist(audioService.getPlaylist()));
  }

  /**
   * A missing TelephonyManager counts as a phone. Only PHONE_TYPE_NONE returns false.
   */
  private boolean isPhoneAvailable() {
    TelephonyManager telephonyManager =
        (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    // A device without a TelephonyManager is treated as a phone, so the ringtone entry stays
    // available there.
    return (telephonyManager == null ||
        telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * Picks share text in this order. First the now-playing text of a prepared service, skipped if
   * it is the no-track text, with the URI added for links. Then the label of the playlist's
   * current item. Last, a "listening to" line built from the action bar title.
   */
  private Intent createShareIntent() {
    String shareText = "";

    // A prepared service takes priority even when it plays another screen's list. The local
    // current item is used only when the service is missing or not prepared.
    if (audioService != null && audioService.isPrepared()) {
      String trackName = audioService.getNowPlayingText();
      if (trackName != null && trackName.length() > 0 &&
          !trackName.equals(getString(R.string.no_track))) {
       // For example, a now-playing text of "T" gives the listening_to string filled with "T".
       shareText = getString(R.string.listening_to, trackName);
      }
      AudioItem item = audioService.getCurrentItem();
      if (item != null && item.isLink()) {
        if (shareText.length() > 0) {
          shareText = shareText + " ";
        }
        // For a link, the URI is added after a space, or stands alone when the now-playing text
        // was skipped.
        shareText = shareText + item.getUri();
      }
    }
    else if (playlist != null && playlist.getCurrentIndex() != -1) {
      // buildTrackLabel always applies the listening_to format itself.
      shareText = buildTrackLabel(playlist.getCurrentItem());
    }
    // This fallback also applies to a prepared service whose text was skipped and whose item is
    // not a link. The playlist item is not tried in that case.
    if (shareText.length() == 0) {
       shareText = getString(R.string.listening_to,
           ActionBarHelper.getTitle(this, themeIndex));
    }

    // The plain-text intent is used both by the share action provider and by the share menu item.
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, shareText);
    return intent;
  }

  final void savePlaylist() {
    // The manager answers with PLAYLIST_SAVED, and this screen takes no action on it.
    Intent intent = new Intent("application.khassida.touba.com.Audio54187.PlaylistManager.action.SAVE", null, this,
                  Audio54187_PlaylistManager.class);
    intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio54187_playlist.json");
    // The static handoff must come before startService, as in expandPlaylist, so that the manager
    // saves this list.
    Audio54187_PlaylistManager.setPlaylist(playlist);

    startService(intent);
  }

  /**
   * Builds the "listening to" text for one item. Title "T" with album "A" and year "Y" gives "T
   * (A, Y)". With artist "R" only, it gives "T (R)". A link item adds " " and the URI. With no
   * title, the URI alone is used. Missing fields are skipped along with their comma.
   */
  private String buildTrackLabel(AudioItem item) {
    String trackInfo = "";

    if (item != null) {
      final String title = item.getTitle();
      // An empty title falls back to the URI branch below.
      if (title != null && title.length() > 0) {
        trackInfo = title;

        final String album = item.getAlbum();
        final String artist = item.getArtist();
        final String year = item.getYear();
        final boolean hasAlbum = (album != null && album.length() > 0);
        final boolean hasArtist = (artist != null && artist.length() > 0);
        final boolean hasYear = (year != null && year.length() > 0);

        if (hasAlbum || hasArtist || hasYear) {
          trackInfo += " (";
          // The album comes first, then the artist, then the year, each after ", " once something
          // precedes it.
          if (hasAlbum) {
            trackInfo += album;
            if (hasArtist) {
              trackInfo += ", " + artist;
            }
            if (hasYear) {
              trackInfo += ", " + year;
            }
          }
          else if (hasArtist) {
            trackInfo += artist;
            if (hasYear) {
              trackInfo += ", "  + year;
            }
          }
          else if (hasYear) {
            trackInfo += year;
          }

          trackInfo += ")";
        }

        if (item.isLink()) {
          if (trackInfo.length() > 0) {
            trackInfo += " ";
          }
          trackInfo += item.getUri();
        }
      }
      else {
        // With no title and no URI, trackInfo stays empty.
        String uri = item.getUri();
        if (uri != null && uri.length() > 0) {
          trackInfo = item.getUri();
        }
      }
    }

    // The result always goes through the listening_to format, even when trackInfo is empty.
    return getString(R.string.listening_to, trackInfo);
  }

  @Override
  public void onClick(View view) {
    // A null view is ignored without any feedback.
    if (view == null) {
      return;
    }

    final int id = view.getId();
    // Play always hands the playlist to the service and resets it first, starting at the current
    // index, or 0 when there is no playlist.
    if (id == R.id.play) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.reset();

        Intent intent = new Intent(audioService.getPlayAction(), null, Audio54187.this,
            audioService.getClass());
        // For example, current index 3 sends TRACK_INDEX 3. A list whose index is -1 sends -1
        // unchanged.
        final int track = (playlist != null ? playlist.getCurrentIndex() : 0);
        intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", track);
        intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
        startService(intent);
      }
    }
    else if (id == R.id.pause) {
      // Pause and stop do nothing without a bound service. Unlike prev and next, they have no
      // local fallback.
      if (audioService != null) {
        startService(new Intent(audioService.getPauseAction(), null, Audio54187.this,
            audioService.getClass()));
      }
    }
    else if (id == R.id.stop) {
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, Audio54187.this,
            audioService.getClass()));
      }
    }
    else if (id == R.id.prev) {
      // The service moves only when this playlist is active. Otherwise just the local cursor moves
      // and the rows are redrawn, with nothing played.
      if (hasActivePlaylist()) {
        startService(new Intent(audioService.getPreviousAction(), null, Audio54187.this,
            audioService.getClass()));
      }
      else {
        if (playlist != null) {
          // The adapter is redrawn so the moved highlight shows, even though the service keeps
          // playing its own list.
          playlist.movePrevious();
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
    }
    else if (id == R.id.next) {
      if (hasActivePlaylist()) {
        startService(new Intent(audioService.getNextAction(), null, Audio54187.this,
            audioService.getClass()));
      }
      else {
        if (playlist != null) {
          // The local cursor moves with the MANUAL reason, the same kind of step the user's next
          // tap asks for.
          playlist.moveNext(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
    }
    else if (id == R.id.indicator_shuffle_box) {
      // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
      if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
        setPlaylistMode(PlaylistMode.SHUFFLE,
            getString(R.string.audio_shuffle_is_on));
      }
      else {
        setPlaylistMode(PlaylistMode.SEQUENTIAL,
            getString(R.string.audio_shuffle_is_off));

      }
    }
    else if (id == R.id.indicator_repeat_box) {
      // The current mode is read from preferences, so a change made elsewhere is respected.
      final RepeatMode repeat = getRepeatMode();
      // Each tap cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
      switch (repeat) {
        case OFF:
          setRepeatMode(RepeatMode.ONE_TRACK,
              getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          setRepeatMode(RepeatMode.ALL_TRACKS,
              getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          setRepeatMode(RepeatMode.OFF,
              getString(R.string.repeat_is_off));
          break;
        default:
          break;
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // The hooks run before super, because super may finish the activity.
    ActivityHooks.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * The menu item id holds the list position set in onCreateContextMenu. listOffset is added back
   * to get the playlist index. An id of -1, or an unknown group, goes to super.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean handled = false;

    // This is the list position that onCreateContextMenu stored as the item id.
    final int index0 = item.getItemId();
    if (index0 != -1) {
      // For example, listOffset 3 and position 2 give playlist index 5.
      final int index = listOffset + index0;
      switch (item.getGroupId()) {
        case MENU_GROUP_SET_RINGTONE:
          // The allowed flags are checked again here as well as when the menu is built.
          if (ringtoneAllowed) {
            // setRingtone runs its own storage, index, live and telephony checks after this.
            setRingtone(index, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        case MENU_GROUP_SET_NOTIFICATION:
          if (notificationAllowed) {
            setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        case MENU_GROUP_SET_ALARM:
          if (alarmAllowed) {
            setRingtone(index, RingtoneManager.TYPE_ALARM);
          }
          break;
        case MENU_GROUP_SHARE:
          if (shareAllowed) {
            Intent shareIntent = null;
            if (playlist != null) {
              // The share text for a row comes from buildTrackLabel for that row's item, not from
              // the now-playing text.
              AudioItem audioItem = playlist.getItem(index);
              if (audioItem != null) {
                String itemText = buildTrackLabel(audioItem);
                if (itemText.length() == 0) {
                  itemText = getString(R.string.listening_to,
                      ActionBarHelper.getTitle(this, themeIndex));
                }

                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, itemText);
              }
              else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
              }
            }
            else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;
        case MENU_GROUP_SHOW_TRACK_INFO:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
              audioItem.getDurationType().isLive();
              // pendingInfoItem is set before showDialog so that onPrepareDialog can start the
              // lookup for this item.
              pendingInfoItem = audioItem;
              Audio54187.this.showDialog(Audio54187.DIALOG_CONFIRM_GET_INFO);
            }
          }
          break;
        case MENU_GROUP_DELETE_CACHED:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
              if (audioCacheService != null) {
                // While bound, the deletion is requested directly. Otherwise a DELETE intent
                // starts the cache service with the URI.
                audioCacheService.deleteCached(audioItem.getUri());
              }
              else {
                final Intent cacheIntent =
                    new Intent("application.khassida.touba.com.AudioCache.action.DELETE", null,
                        getApplicationContext(), AudioCacheService.class);
                cacheIntent.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getUri());
                startService(cacheIntent);
              }
            }
          }
          break;
        case MENU_GROUP_CACHE:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(index);
            // Live and non-downloadable items are skipped without a message.
            if (audioItem != null && audioItem.isDownloadable()
                && !audioItem.getDurationType().isLive()) {
              if (audioCacheService != null) {
                // While bound, the download is requested directly. Otherwise a DOWNLOAD intent
                // carries the URI with AUTOPLAY false.
                audioCacheService.download(audioItem.getUri(), false, false);
              }
              else {
                final Intent cacheIntent =
                    new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                cacheIntent.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getUri());
                cacheIntent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
                startService(cacheIntent);
              }
            }
          }
          break;
        case MENU_GROUP_CACHE_AND_PLAY:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null && audioItem.isDownloadable()
                && !audioItem.getDurationType().isLive()) {
              if (audioCacheService != null) {
                // The same as MENU_GROUP_CACHE, except that the intent fallback sets AUTOPLAY
                // true.
                audioCacheService.download(audioItem.getUri(), false, true);
              }
              else {
                final Intent cacheIntent =
                    new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                cacheIntent.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getUri());
                cacheIntent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
                startService(cacheIntent);
              }
            }
          }
          break;
        case MENU_GROUP_CANCEL_CACHE:
          // There is no intent fallback here, so nothing happens while the cache service is not
          // bound.
          if (playlist != null && audioCacheService != null) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
              audioCacheService.cancelDownload(audioItem.getUri());
            }
          }
          break;
        case MENU_GROUP_CLEAR_PROGRESS:
          if (audioService != null && playlist != null) {
            boolean updated = false;

            // For the current track of the active playlist, the service is also reset and sought
            // to 0. Any other row only has its cached progress cleared, which needs the cache
            // service.
            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
              audioService.reset();
              audioService.setStopAfterCurrent(false);
              audioService.seekTo(0);

              if (audioCacheService != null) {
                // The stored progress for this URI is cleared as well, so the row no longer shows
                // progress.
                audioCacheService.setProgress(playlist.getUri(index), 0);
              }
              updated = true;
            }
            else if (audioCacheService != null) {
              // Not the playing track, so only reset the cached progress
              audioCacheService.setProgress(playlist.getUri(index), 0);
              updated = true;
            }

            if (updated) {
              BaseAdapter adapter = (BaseAdapter) getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        case MENU_GROUP_PAUSE:
          // Acts only on the playing row of this screen's active list. Any other row is ignored
          // silently.
          if (audioService != null && playlist != null &&
              playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
            audioService.reset();
            audioService.setStopAfterCurrent(false);

            startService(new Intent(audioService.getPauseAction(), null, Audio54187.this,
                audioService.getClass()));
          }
          break;
        case MENU_GROUP_STOP:
          if (audioService != null && playlist != null &&
              playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
            audioService.reset();
            audioService.setStopAfterCurrent(false);

            startService(new Intent(audioService.getStopAction(), null, Audio54187.this,
                audioService.getClass()));
          }
          break;
        case MENU_GROUP_PLAY:
          // PLAY and PLAY_CACHED both go through playTrack, which starts the row from the service.
          playTrack(index);
          break;
        case MENU_GROUP_PLAY_CACHED:
          playTrack(index);
          break;
        default:
          // Unknown groups return super's answer directly and never reach the handled assignment.
          return super.onContextItemSelected(item);
      }
      // Every known group counts as handled, even when its checks let nothing happen.
      handled = true;
    }
    else {
      handled = super.onContextItemSelected(item);
    }

    return handled;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    View view;

    // The layout must supply the ViewStub, the buttons, the list and the background views that are
    // looked up below.
    setContentView(R.layout.audio_list);

    ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
    if (controlsStub != null) {
      // Set the layout and use it to create the control panel
      controlsStub.setLayoutResource(R.layout.music_controls);
      // With NO_ID the inflated root keeps the id from its own layout, so lookups by those ids
      // still work.
      controlsStub.setInflatedId(View.NO_ID);
      // After inflation the stub is replaced in the hierarchy, so later lookups find the control
      // views.
      view = controlsStub.inflate();

      if (view == null) {
        // Inflation failed; hide the controls
        controlsStub.setVisibility(View.GONE);
      }
      else {
        // This local shadows the field. The field stays null, and setTrackTitle looks the view up
        // on first use.
        TextView trackTitleView = (TextView) view.findViewById(R.id.track_title);
        if (trackTitleView != null) {
          try {
            trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException e) {
            // Keep the default color
          }
        }
      }
    }

    if (playButton == null) {
      // Each button gets this activity as its listener, and onClick dispatches on the view id.
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }

    ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }

    ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }

    View shuffleButton = findViewById(R.id.indicator_shuffle_box);
    if (shuffleButton != null) {
      shuffleButton.setOnClickListener(this);
    }

    View repeatButton = findViewById(R.id.indicator_repeat_box);
    if (repeatButton != null) {
      repeatButton.setOnClickListener(this);
    }

    if (themeIndex == -1) {
      // This must happen before the action bar is themed below.
      themeIndex = ActionBarHelper.getThemeIndex(this);
    }

    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getIcon(this, "gallery"));

      ActionBarHelper.applyTheme(this, actionBar, themeIndex);
    }

    ListView listView = getListView();
    // Long presses on rows then reach onCreateContextMenu with AdapterContextMenuInfo.
    registerForContextMenu(listView);

    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
      // Released again in onDestroy.
      ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio54187_background_image);
    }

    view = findViewById(R.id.background_frosting);
    if (view != null) {
      view.setBackgroundColor(FROSTING_COLOR);
    }

    // True when track info was pending or showing before recreation. In that case a playlist load
    // below asks for a maximum age of 0.
    boolean gettingTrackInfo = false;
    if (savedInstanceState != null) {
      this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      // getParcelable returns null when onSaveInstanceState skipped the key because no item was
      // pending.
      this.pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
      gettingTrackInfo = pendingInfoItem != null || showingTrackInfo;
      this.trackTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackYear = savedInstanceState.getString("TrackInfoYear");
      this.trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null) {
        // The title is restored before any service callback, so a saved no-track text is kept.
        setTrackTitle(this.statusText);
      }

      // These three flags restore the refresh menu state exactly as it was before recreation.
      progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    // No automatic start of track 0 is requested when the screen is created.
    refreshPending = false;

    // A load already in progress, for example after recreation, is not started again.
    // Expandability is recomputed only on a fresh start, and the spinner returns if an expand is
    // still running.
    if (Audio54187_PlaylistManager.isLoading(this)) {
      if (savedInstanceState == null) {
        // Sets both fields together, so the refresh item appears for an expandable list even while
        // an earlier load runs.
        needRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Audio54187_track_types,
            R.array.Audio54187_track_files);
      }

      if (Audio54187_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    else {
      // Computed from the types and files arrays, and decides which of the two paths builds the
      // list.
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio54187_track_types,
          R.array.Audio54187_track_files);
      if (playlistExpandable) {
        // Load it through the playlist manager
        needRefresh = true;
        // 86,400,000 ms is 24 × 60 × 60 × 1000, which is 24 hours.
        loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
      }
      else {
        // Build the playlist from the track resources
        playlist =
            new PlaylistBuilder(this)
                .setPath("Audio54187/playlist_405191_387549_54187")
                .setTrackResources(this,
                    R.array.Audio54187_track_files,
                    R.array.Audio54187_track_titles,
                    R.array.Audio54187_track_descriptions,
                    R.array.Audio54187_track_types)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClassName(getClass().getName())
                .build();

        // Binds the list at once. No manager broadcast is expected on this path.
        restoreListState(listView);
      }
    }

    // Let the volume keys control the music stream
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // The hooks run after the list and its controls are set up.
    ActivityHooks.onCreate(this);

    ThemeApplier.apply(this);

    // Records the current rotation.
    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    // On some devices getDefaultDisplay can return null, which leaves lastRotation at -1.
    Display display = windowManager.getDefaultDisplay();
    if (display != null) {
      lastRotation = display.getRotation();
    }
  }

  /**
   * Each item's id is the list position, not the playlist index. onContextItemSelected adds
   * listOffset to it again. `info` must come from the list view registered in onCreate.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view,
      ContextMenu.ContextMenuInfo info) {
    super.onCreateContextMenu(menu, view, info);
    // The cast needs the AdapterContextMenuInfo that a registered list view supplies.
    AdapterView.AdapterContextMenuInfo ainfo = (AdapterView.AdapterContextMenuInfo) info;

    // For example, position 0 with listOffset 0 reads playlist item 0. An invalid index builds a
    // menu with no items.
    final int index = ainfo.position + listOffset;
    if (playlist != null && playlist.isValidIndex(index)) {
      final AudioItem item = playlist.getItem(index);

      if (item != null) {
        menu.setHeaderTitle(item.getTitle());

        // Every entry carries the list position as its id, and its group selects the action in
        // onContextItemSelected.
        menu.add(MENU_GROUP_SHOW_TRACK_INFO, ainfo.position, 0,
            R.string.audio_context_menu_track_info);
      }
      else {
        // With no item there is no track info entry, but the sharing and sound entries below are
        // still offered.
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // The ringtone entry is offered only on devices with telephony, matching the check in
      // setRingtone.
      if (ringtoneAllowed && isPhoneAvailable()) {
        menu.add(MENU_GROUP_SET_RINGTONE, ainfo.position, 0,
            R.string.audio_context_menu_ringtone);
      }
      if (notificationAllowed) {
        menu.add(MENU_GROUP_SET_NOTIFICATION, ainfo.position, 0,
            R.string.audio_context_menu_notification_sound);
      }
      if (alarmAllowed) {
        menu.add(MENU_GROUP_SET_ALARM, ainfo.position, 0,
            R.string.audio_context_menu_alarm_sound);
      }
      if (shareAllowed) {
        // The share entry is offered whenever share is allowed, independent of the item's type.
        menu.add(MENU_GROUP_SHARE, ainfo.position, 0,
            R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Managed dialogs are created once per id. Work that must run on every show, such as starting
   * the info lookup, lives in onPrepareDialog.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;

    switch (id) {
      case DIALOG_CONFIRM_GET_INFO:
        {
          // Cancelling this dialog goes through CancelTaskListener54187, which receives this
          // activity.
          ProgressDialog d = new ProgressDialog(this);
          dialog = d;
          d.setMessage(getString(R.string.getting_track_info));
          d.setIndeterminate(true);
          d.setOnCancelListener(new CancelTaskListener54187(this));
        }
        break;
      case DIALOG_SHOW_TRACK_INFO:
        // Kept in a field so that onPrepareDialog and onSaveInstanceState can reach its views
        // later.
        trackInfoView = LayoutInflater.from(this).inflate(
            R.layout.audio_track_info, null);
        // The OK button and a cancel both go through listeners that receive this activity.
        dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DismissClickListener54187(this))
            .setOnCancelListener(new DismissCancelListener54187(this))
            .create();
        break;
      case DIALOG_ABOUT:
        dialog = AboutDialog.create(this);
        break;
      default:
        // Unknown ids are passed to super.
        dialog = super.onCreateDialog(id);
        break;
    }

    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    final MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    // The share provider gets a fresh intent each time the menu is built.
    if (showShareItem) {
      // A missing share item in the inflated menu skips the setup.
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider shareActionProvider =
            (ShareActionProvider) shareItem.getActionProvider();

        shareActionProvider.a("share_history.xml");
        shareActionProvider.a(createShareIntent());
      }
    }
    else {
      menu.removeItem(R.id.share);
    }

    // The default items are added after the list menu, so they appear after it.
    inflater.inflate(R.menu.default_options_menu, menu);

    // The refresh item exists only for expandable lists. A spinner requested before the menu
    // existed, flagged by progressPending, is shown now.
    if (needRefresh) {
      // The item is kept so that showRefreshProgress and hideRefreshProgress can swap its action
      // view.
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressPending) {
        showRefreshProgress();
      }
    }
    else {
      refreshMenuItem = null;
      // With no refresh item, refreshMenuItem stays null and spinner requests are only remembered.
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    ActivityHooks.onDestroy(this);
    super.onDestroy();
    // Stopped after super, so no further ticks reach this activity.
    positionTicker.stop();

    AudioService saveService = audioService;

    // The lookup is cancelled so its callback does not reach a destroyed activity.
    if (infoTask != null) {
      infoTask.cancel(true);
      infoTask = null;
    }
    pendingInfoItem = null;

    // Cleared so that later callbacks find no service. Unbinding happens in onStop.
    audioService = null;

    // Release the background image
    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  @Override
  protected void onListItemClick(ListView listView, View view, int index0, long id) {
    // For example, a click at position 4 with listOffset 0 plays playlist index 4.
    final int index = listOffset + index0;
    // A negative index is ignored. The click still goes to super.
    if (index >= 0) {
      playTrack(index);
    }

    // super is always called, whatever the index.
    super.onListItemClick(listView, view, index0, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;

    switch (item.getItemId()) {
      case R.id.stop:
        // Reported as handled even when no service is bound.
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, Audio54187.this,
              audioService.getClass()));
        }
        handled = true;
        break;
      case R.id.refresh:
        // The scroll position is saved first so the rebuilt list reopens where the user was.
        saveListPosition();

        expandPlaylist();

        handled = true;
        break;
      case R.id.share:
        startActivity(createShareIntent());
        handled = true;
        break;
      case R.id.shuffle_mode_on:
        // handled stays false here, so the item is still offered to ActionBarHelper and super.
        setPlaylistMode(PlaylistMode.SHUFFLE, null);
        break;
      // The shuffle entries pass no text, so they change the mode silently.
      case R.id.shuffle_mode_off:
        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        break;
      case R.id.repeat_mode_off:
        // Without a playlist, handled stays false and the item goes on to ActionBarHelper and
        // super.
        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
      case R.id.goto_current_track:
        if (playlist != null) {
          final AudioService service = this.audioService;
        }
        // Every path here shows the no-current-track toast and reports the item as handled.
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      default:
        break;
    }

    // Evaluated left to right, so ActionBarHelper sees only unhandled items and super sees only
    // what it declined.
    return (handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item));
  }

  @Override
  protected void onPause() {
    // The hooks run before super.onPause, and the scroll position is saved after both.
    ActivityHooks.onPause(this);
    super.onPause();

    // The scroll position is saved on every pause so restoreListState can return to it.
    saveListPosition();

    retainingConfig = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    // super first, then the per-show work for this id.
    super.onPrepareDialog(id, dialog);
    switch (id) {
      case DIALOG_CONFIRM_GET_INFO:
        {
          // Picks a loader by item kind. Live streams are read by URI. Assets are read from an
          // asset file descriptor. Anything else is loaded by URL.
          final AudioItem item = pendingInfoItem;
          if (item != null) {
            // Live streams use TrackInfoAsyncTask with the URI, and the callback receives the
            // item.
            if (item.getDurationType().isLive()) {
              pendingInfoItem = item;
              StreamInfoCallback54187 callback = new StreamInfoCallback54187(this, item);
              TrackInfoAsyncTask task = new TrackInfoAsyncTask(callback);
              infoTask = task;
              task.execute(item.getUri());
            }
            else {
              pendingInfoItem = item;
              TrackInfoCallback54187 callback = new TrackInfoCallback54187(this, item);
              // Asset, file or URL items share one TrackInfoCallback54187. Only the task and its
              // input differ.
              if (item.isAsset()) {
                MetadataAsyncTask task = new MetadataAsyncTask(callback);
                infoTask = task;
                try {
                  String uri = item.getUri();

                  // With folder "audio" and URI "a.mp3", the asset opened is "audio/a.mp3". No
                  // playlist yet, or a null or empty folder, leaves the URI unchanged.
                  String folder = playlist != null ? playlist.getFolder() : null;
                  if (folder != null && !"".equals(folder)) {
                    uri = folder + "/" + uri;
                  }
                  // openFd throws IOException when the asset cannot be opened, which leads to the
                  // catch below.
                  task.execute(getAssets().openFd(uri));
                }
                catch (IOException e) {
                  e.printStackTrace();
                  // Clearing both fields means no lookup counts as pending. The dialog then closes
                  // through the posted runnable.
                  infoTask = null;
                  pendingInfoItem = null;
                  if (mainHandler != null) {
                    // Posted, so the error is shown after onPrepareDialog returns.
                    mainHandler.post(new TrackInfoRunnable54187(this, item));
                  }
                }
              }
              else {
                // The URL task gets the item's URI as its only input.
                UrlLoadTask task = new UrlLoadTask(callback);
                infoTask = task;
                task.execute(item.getUri());
              }
            }
          }
          else {
            if (mainHandler != null) {
              // With no item to look up, the error is still posted, so onPrepareDialog returns
              // first.
              mainHandler.post(new UnableToGetInfoRunnable54187(this));
            }
          }
        }
        break;
      case DIALOG_SHOW_TRACK_INFO:
        // Each optional field shows its heading, divider and text together, or hides all three.
        if (showingTrackInfo && trackInfoView != null) {
          TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
          if (titleText != null) {
            // An empty title falls back to the track-has-no-title text.
            if (trackTitle != null && trackTitle.length() > 0) {
              titleText.setText(trackTitle);
            }
            else {
              titleText.setText(getString(R.string.track_has_no_title));
            }
          }

          // The artist heading, divider and text are shown or hidden together. The album, year,
          // shoutcast and description groups below follow the same rule.
          View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
          View artistLine = trackInfoView.findViewById(R.id.artist_line);
          TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
          if (trackArtist != null && trackArtist.length() > 0) {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.VISIBLE);
            }
            if (artistText != null) {
              artistText.setText(trackArtist);
              artistText.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.GONE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.GONE);
            }
            if (artistText != null) {
              artistText.setVisibility(View.GONE);
            }
          }

          View albumHeading = trackInfoView.findViewById(R.id.album_heading);
          View albumLine = trackInfoView.findViewById(R.id.album_line);
          TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
          if (trackAlbum != null && trackAlbum.length() > 0) {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.VISIBLE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.VISIBLE);
            }
            if (albumText != null) {
              albumText.setText(trackAlbum);
              albumText.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.GONE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.GONE);
            }
            if (albumText != null) {
              albumText.setVisibility(View.GONE);
            }
          }

          View yearHeading = trackInfoView.findViewById(R.id.year_heading);
          View yearLine = trackInfoView.findViewById(R.id.year_line);
          TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
          if (trackYear != null && trackYear.length() > 0) {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.VISIBLE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.VISIBLE);
            }
            if (yearText != null) {
              yearText.setText(trackYear);
              yearText.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.GONE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.GONE);
            }
            if (yearText != null) {
              yearText.setVisibility(View.GONE);
            }
          }

          View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
          View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
          TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
          if (trackShoutcast != null && trackShoutcast.length() > 0) {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.VISIBLE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.VISIBLE);
            }
            if (shoutcastText != null) {
              shoutcastText.setText(trackShoutcast);
              shoutcastText.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.GONE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.GONE);
            }
            if (shoutcastText != null) {
              shoutcastText.setVisibility(View.GONE);
            }
          }

          View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
          View descriptionLine = trackInfoView.findViewById(R.id.description_line);
          TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
          if (trackDescription != null && trackDescription.length() > 0) {
            if (descriptionHeading != null) {
              descriptionHeading.setVisibility(View.VISIBLE);
            }
            if (descriptionLine != null) {
              descriptionLine.setVisibility(View.VISIBLE);
            }
            if (descriptionText != null) {
              descriptionText.setText(trackDescription);
              descriptionText.setVisibility(View.VISIBLE);
              // The scroll position is restored only when a description is shown, because the
              // scroll view holds it.
              final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
              if (scrollView != null) {
                // Posted so the saved scroll position is applied after the dialog has been laid
                // out.
                scrollView.post(new ScrollRunnable54187(this, scrollView));
              }
            }
          }
          else {
            if (descriptionHeading != null) {
              descriptionHeading.setVisibility(View.GONE);
            }
            if (descriptionLine != null) {
              descriptionLine.setVisibility(View.GONE);
            }
            if (descriptionText != null) {
              descriptionText.setVisibility(View.GONE);
            }
          }
        }
        break;
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Reused first for the shuffle entry and then for the repeat entry.
    MenuItem repeatItem = null;

    // Checks the submenu entry that matches the current mode. The repeatItem variable is reused
    // here for the shuffle entry.
    MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleItem != null) {
      SubMenu subMenu = shuffleItem.getSubMenu();
      if (subMenu != null) {
        // For example, a stored SHUFFLE mode checks shuffle_mode_on.
        int playlistModeId = getPlaylistMode() == PlaylistMode.SEQUENTIAL ?
            R.id.shuffle_mode_off : R.id.shuffle_mode_on;
        repeatItem = subMenu.findItem(playlistModeId);
        if (repeatItem != null) {
          repeatItem.setChecked(true);
        }
      }
    }

    repeatItem = menu.findItem(R.id.repeat_mode);
    if (repeatItem != null) {
      SubMenu subMenu = repeatItem.getSubMenu();
      if (subMenu != null) {
        int repeatModeId;
        RepeatMode mode = getRepeatMode();
        // Any unlisted mode checks the off entry.
        switch (mode) {
          case OFF:
            repeatModeId = R.id.repeat_mode_off;
            break;
          case ONE_TRACK:
            repeatModeId = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            repeatModeId = R.id.repeat_mode_all;
            break;
          default:
            repeatModeId = R.id.repeat_mode_off;
            break;
        }
        repeatItem = subMenu.findItem(repeatModeId);
        if (repeatItem != null) {
          repeatItem.setChecked(true);
        }
      }
    }

    // super decides whether the menu is shown.
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();

    // Brings an expandable list back in step with the manager. If it is EXPANDED, the list is
    // expanded again. If it is SAVED, it is reloaded with a 24-hour maximum age.
    if (playlistExpandable) {
      // The hooks run only for expandable lists.
      ActivityHooks.onRestart();
      // Other statuses, such as loading or saving, leave the list as it is.
      PlaylistStatus status = Audio54187_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // super restores the view state first. The list view's state is then kept for onResume.
    super.onRestoreInstanceState(savedInstanceState);
    // Kept until onResume applies it to the list view.
    listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    // super first. The saved list state is applied before the hooks run.
    super.onResume();

    if (listState != null) {
      // Applied once, then cleared so a later resume does not jump back.
      getListView().onRestoreInstanceState(listState);

      // Reset the state so it isn't reused the next time
      listState = null;
    }

    ActivityHooks.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Marks a configuration change in progress until the next onPause clears the flag.
    retainingConfig = true;

    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    // Every key written here must match the key onCreate reads back.
    super.onSaveInstanceState(bundle);

    // Also kept in the field, so if the activity resumes without being recreated, onResume
    // restores this same state.
    listState = getListView().onSaveInstanceState();

    bundle.putParcelable("listState", listState);

    // Written only when an item is pending, so onCreate reads null otherwise.
    if (pendingInfoItem != null) {
      bundle.putParcelable("GettingTrackInfo", pendingInfoItem);
    }
    bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The dialog's scroll offset is captured only while it is showing.
    if (showingTrackInfo) {
      if (trackInfoView != null) {
        View scrollView = trackInfoView.findViewById(R.id.scrollview);
        if (scrollView != null) {
          trackInfoScrollY = scrollView.getScrollY();
          bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
        }
      }
    }

    bundle.putString("TrackInfoTitle", trackTitle);
    bundle.putString("TrackInfoAlbum", trackAlbum);
    bundle.putString("TrackInfoArtist", trackArtist);
    bundle.putString("TrackInfoYear", trackYear);
    bundle.putString("TrackInfoShoutcast", trackShoutcast);
    bundle.putString("TrackInfoDescription", trackDescription);

    bundle.putBoolean("StartProgressWhenActionReady", progressPending);
    bundle.putBoolean("NeedRefreshAction", needRefresh);
    bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);

    // Restored in onCreate through setTrackTitle.
    bundle.putString("StatusText", statusText);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The hooks run right after super, before the binding and the receivers.
    ActivityHooks.onStart(this);

    ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

    playerType = PodcastPreferences.getPlaybackMode(this);
    Intent intent;

    // Binds once per start. onStop clears both flags after unbinding.
    if (!serviceBound && !serviceBindRequested) {
      serviceBindRequested = true;

      // The START action carries PLAYER_TYPE 0, the same value onClick sends with play.
      intent = new Intent("application.khassida.touba.com.audio.action.START",
          null, this, AudioService.class);
      intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
      bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
    }

    if (!serviceReady) {
      // serviceReady is not set here. The cache binding is tried again on each start until
      // something marks it ready.
      bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
    }

    // Receivers are registered only when null. onStop unregisters them and nulls them, so each
    // start registers exactly once.
    if (audioServiceReceiver == null) {
      // Register to update the UI when data changes
      final IntentFilter playerIntentFilter =
          new IntentFilter("application.khassida.touba.com.broadcast.STATE_CHANGED");
      playerIntentFilter.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
      playerIntentFilter.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
      playerIntentFilter.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
      playerIntentFilter.addAction("application.khassida.touba.com.broadcast.ERROR");
      playerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

      audioServiceReceiver = new AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, playerIntentFilter);
      }
    }

    if (setRingtoneReceiver == null) {
      final IntentFilter setRingtoneIntentFilter =
          new IntentFilter("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
      setRingtoneIntentFilter.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
      setRingtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, setRingtoneIntentFilter);
      }
    }

    if (cacheServiceReceiver == null) {
      final IntentFilter cacheIntentFilter =
          new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
      cacheIntentFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
      cacheIntentFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
      cacheIntentFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
      cacheIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      // This receiver has no constructor argument, so its activity is assigned directly.
      cacheServiceReceiver = new AudioCacheServiceReceiver();
      cacheServiceReceiver.activity = this;
      registerReceiver(cacheServiceReceiver, cacheIntentFilter);
    }

    if (playlistManagerReceiver == null) {
      // Covers every manager broadcast that PlaylistManagerReceiver tests for.
      final IntentFilter playlistIntentFilter =
          new IntentFilter("application.khassida.touba.com.Audio54187.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistIntentFilter.addAction(
          "application.khassida.touba.com.Audio54187.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistIntentFilter.addAction(
          "application.khassida.touba.com.Audio54187.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistIntentFilter.addAction(
          "application.khassida.touba.com.Audio54187.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistIntentFilter.addAction(
          "application.khassida.touba.com.Audio54187.PlaylistManager.broadcast.ERROR");
      playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, playlistIntentFilter);
      }
    }

    // On a first start audioService is still null here, so this only disables the seek bar.
    refreshPlaybackUi();
  }

  @Override
  protected void onStop() {
    // The list is saved after super.onStop and before the services go away.
    super.onStop();

    // An expandable list is saved unless the manager is already saving it.
    if (playlistExpandable && !Audio54187_PlaylistManager.isSaving(this)) {
      savePlaylist();
    }

    // The audio and cache services are unbound separately, each one only if its flag says it is
    // bound.
    if (serviceBound) {
      unbindService(audioServiceConnection);
      serviceBound = false;
      serviceBindRequested = false;
    }

    if (serviceReady) {
      unbindService(cacheServiceConnection);
      serviceReady = false;
    }

    // All four receivers are unregistered and set to null, so the next onStart registers them
    // again.
    if (cacheServiceReceiver != null) {
      unregisterReceiver(cacheServiceReceiver);
      cacheServiceReceiver = null;
    }

    if (audioServiceReceiver != null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (setRingtoneReceiver != null) {
      unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }

    if (playlistManagerReceiver != null) {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // Cached views are dropped so they are looked up again on the next start.
    trackTitleView = null;
    seekBar = null;

    // Also clears progressPending, so a new start does not bring back the spinner.
    hideRefreshProgress();

    // The hooks run last, after everything is released.
    ActivityHooks.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService service = audioService;
  }

  /**
   * The seek bar is always looked up again. The bar is enabled only while this playlist is active
   * in the service.
   */
  final void refreshPlaybackUi() {
    // Update the seek bar and times when this playlist is active in the service
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
      // hasActivePlaylist also requires the service, so the first test is repeated inside it.
      if (audioService != null && hasActivePlaylist()) {
        seekBar.setEnabled(true);

        if (audioService.isPrepared()) {
          // The bar's max is the service duration. POSITION_CHANGED values must use the same unit.
          seekBar.setMax(audioService.getDuration());

          // Sets the title only when no title view is cached; playTrack clears the cache to force
          // this.
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }

          // For example, a position of 30 sets the bar to 30 and the text from
          // TimeFormatter.formatTime(30).
          int currentPosition = audioService.getCurrentPosition();
          // -1 from the service means the value is unknown, and 0:00 is shown instead.
          if (currentPosition != -1) {
            seekBar.setProgress(currentPosition);
            setCurrentTimeText(TimeFormatter.formatTime(currentPosition));
          }
          else {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }

          int duration = audioService.getDuration();
          // A duration of -1 shows 0:00 as the total.
          if (duration != -1) {
            setTotalTimeText(TimeFormatter.formatTime(duration));
          }
          else {
            setTotalTimeText("0:00");
          }
          if (audioService.isPlaying()) {
            // Schedules the next position update one second (1000 ms) later, and only while
            // playing.
            seekBar.postDelayed(seekUpdateRunnable, 1000);
          }
        }
        else {
          // A service that is not prepared shows an empty bar, but the bar stays enabled.
          seekBar.setProgress(0);
        }

        // A new listener is attached on each refresh.
        seekBar.setOnSeekBarChangeListener(new SeekBarListener54187(this));

        // The buttons follow isPlaying, so a paused service shows play.
        updatePlayPauseButtons(audioService.isPlaying());
      }
      else {
        // Another screen's list, or no service, leaves the bar visible but disabled.
        seekBar.setEnabled(false);
      }
    }
  }

  /**
   * A static wrapper so that callers can format a time without holding TimeFormatter.
   */
  static String formatTime(int time) {
    return TimeFormatter.formatTime(time);
  }

  /**
   * Lets helper objects update the current-time label through the same lazy lookup.
   */
  final void updateTimeOverlayText(String timeText) {
    setCurrentTimeText(timeText);
  }

  /**
   * Lets helper objects refresh the seek bar, times and buttons from the service.
   */
  final void activateMediaListeners() {
    refreshPlaybackUi();
  }

  /**
   * Clears the pending item so that a new info request starts from nothing.
   */
  final void cleanupInfoReferences() {
    pendingInfoItem = null;
  }

  /**
   * Resets the info dialog's saved scroll position, so the next dialog starts at the top.
   */
  final void formatTrackInfo() {
    trackInfoScrollY = 0;
  }

  /**
   * Drops the reference to the finished or cancelled lookup.
   */
  final void cleanupDialogReferences() {
    infoTask = null;
  }

  /**
   * After this, the context menu falls back to cache intents and isReferenced returns false.
   */
  final void cleanupServiceReferences() {
    audioCacheService = null;
  }

  /**
   * If the menu is not built yet, the request is remembered in progressPending and applied in
   * onCreateOptionsMenu.
   */
  private void showRefreshProgress() {
    if (refreshMenuItem != null) {
      // The spinner layout replaces the refresh icon until hideRefreshProgress clears it.
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    }
    else {
      progressPending = true;
    }
  }

  final void hideRefreshProgress() {
    // With no menu item, only the pending flag is cleared.
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    progressPending = false;
  }

  /**
   * ARGB colour. Alpha 0x7f is 127 of 255, roughly half opaque, over grey 0x333333.
   */
  private static final int FROSTING_COLOR = 0x7f333333;

  /**
   * Group ids are matched in onContextItemSelected and must stay distinct. Any new group needs a
   * value not used here.
   */
  static final int MENU_GROUP_SET_RINGTONE = 1;
  static final int MENU_GROUP_SET_NOTIFICATION = 2;
  static final int MENU_GROUP_SET_ALARM = 3;
  static final int MENU_GROUP_SHARE = 4;
  static final int MENU_GROUP_SHOW_TRACK_INFO = 6;
  static final int MENU_GROUP_CACHE_AND_PLAY = 11;
  static final int MENU_GROUP_CACHE = 12;
  static final int MENU_GROUP_CANCEL_CACHE = 13;
  static final int MENU_GROUP_PLAY = 14;
  static final int MENU_GROUP_PLAY_CACHED = 15;
  static final int MENU_GROUP_PAUSE = 16;
  static final int MENU_GROUP_STOP = 17;
  static final int MENU_GROUP_CLEAR_PROGRESS = 18;
  static final int MENU_GROUP_DELETE_CACHED = 19;

  /**
   * Dialog ids passed to showDialog must stay distinct.
   */
  static final int DIALOG_ABOUT = 0;
  /**
   * onCreateDialog and onPrepareDialog both switch on these values.
   */
  static final int DIALOG_CONFIRM_GET_INFO = 3;
  static final int DIALOG_SHOW_TRACK_INFO = 2;

}
