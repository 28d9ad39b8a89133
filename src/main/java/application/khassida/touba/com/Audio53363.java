/*
 * Activity that lists the bundled tracks and drives playback, caching, ringtones and sharing for
 * them. It sends commands to AudioService, AudioCacheService, SetRingtoneService and the playlist
 * manager service as start intents, calls the bound player and cache services directly when
 * connected, and gets results back through the four receivers, which reach into its
 * package-private fields and static helpers. The activity's playlist, the bound audioService,
 * seekBar and statusText are the state those paths share. onStart binds and registers everything
 * and onStop saves, unbinds and unregisters, so service updates only reach a started activity.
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
import android.widget.ListAdapter;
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

public class Audio53363 extends SherlockListActivity implements View.OnClickListener {
  /**
   * -1 means not yet read; onCreate fetches the theme id only while it still holds -1.
   */
  int themeId = -1;
  /**
   * Replaced in onStart with the value loaded from PodcastPreferences.
   */
  private PlaybackMode sourceType = PlaybackMode.STREAM;
  /**
   * Returned by the two static flag getters at the end of the class.
   */
  private static boolean enabledByDefault = true;
  /**
   * Cancelled and cleared in onStop.
   */
  private CacheRefreshTask10 pendingTask;
  private static ThemeHelper themeHelper = new ThemeHelper();
  private Toast toast = null;
  /**
   * Bound player service, null before the connection is made and after onDestroy; code here checks
   * it, directly or through isPlayingPlaylist, before calling it.
   */
  AudioService audioService;
  /**
   * onStart binds the cache service only while this is false; onStop unbinds and clears it.
   */
  boolean cacheServiceBound;
  boolean serviceBound = false;
  /**
   * Set when bindService is requested, so onStart does not bind a second time before serviceBound
   * turns true; onStop clears both.
   */
  private boolean bindRequested = false;
  RingtoneTask playlistTask;
  private ImageView backgroundImage;
  /**
   * These flags gate both the context menu entries and their handlers; with the ringtone,
   * notification and alarm flags false those entries are neither added nor acted on, while sharing
   * stays on.
   */
  private boolean ringtoneAllowed = false;
  private boolean notificationAllowed = false;
  private boolean alarmAllowed = false;
  private boolean shareAllowed = true;
  private boolean shareEnabled = true;
  /**
   * Mirrors the title text: setTrackTitle writes it, the service receiver compares it with the
   * no-track string, and it is carried through the saved instance state.
   */
  String statusText;
  private View trackInfoView;
  AudioItem trackInfoItem;
  TrackInfoTask infoTask;
  boolean currentTimeHidden = false;
  /**
   * Posts the fallback messages from onPrepareDialog onto the UI thread.
   */
  private final Handler handler = new Handler();
  // rotation of the display when the activity was created
  private int rotation = -1;
  /**
   * List scroll state taken from the saved bundle, applied once in onResume and then dropped.
   */
  private Parcelable listState;
  private TextView titleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * True when refresh progress was requested before the menu's refresh item existed;
   * onCreateOptionsMenu shows the progress once the item is there.
   */
  private boolean refreshPending;
  private MenuItem refreshItem;
  /**
   * Keeps the refresh menu item; set when the playlist is expanded through the manager service.
   */
  private boolean needRefreshAction;
  private boolean retainingConfiguration;
  private Audio53363$AudioServiceReceiver audioServiceReceiver;
  private Audio53363$SetRingtoneReceiver ringtoneReceiver;
  private Audio53363$PlaylistManagerReceiver playlistManagerReceiver;
  private Audio53363$AudioCacheServiceReceiver cacheReceiver;
  /**
   * One-shot request for refreshList to start the first track; refreshList clears it after its
   * check.
   */
  boolean needsInitialLoad;
  /**
   * Result of Playlist.loadFromResources for this activity's track arrays; when true the list
   * comes from the manager service and is saved through it, otherwise it is built directly from
   * resources.
   */
  private boolean playlistExpandable;
  private ServiceConnection playerConnection = new PlayerServiceConnection7(this);
  TextView currentTimeView;
  private TextView totalTimeView;
  /**
   * Drives the blinking of the elapsed time while paused; stopped in onDestroy.
   */
  ProgressTicker progressHelper = new ProgressTicker(
    new LegacyBlinkTask(this));
  /**
   * Posted on the seek bar one second after each updateSeekBar call while the service is playing.
   */
  Runnable seekUpdater = new ProgressUpdateTask3(this);
  SeekBar seekBar;
  AudioCacheService audioCacheService;
  private ServiceConnection cacheConnection = new CacheServiceConnection16(
    this);
  Playlist playlist;
  int trackInfoScrollY;
  /**
   * Track info dialog contents and state, written in onSaveInstanceState and read back in onCreate
   * so the dialog survives recreation.
   */
  boolean showingTrackInfo;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Added to adapter positions to get playlist indexes in the click and context menu handlers.
   */
  private int listOffset;

  // Builds the "listening to" text for an item
  private String describeItem(AudioItem item) {
    String status = "";
    if (null != item) {
      status = item.getTitle();
      if (null != status && status.length() > 0) { // have title
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean haveArtist = null != artist && artist.length() > 0;
        boolean haveAlbum = null != album && album.length() > 0;
        boolean haveYear = null != year && year.length() > 0;
        // Example: title "Song", artist "A", no album and year "1999" give "Song (A, 1999)"; with
        // only album "B" the result is "Song (B)".
        if (haveArtist || haveAlbum || haveYear) { // have supplemental
          status = status + " (";
          if (haveArtist) {
            status = status + artist;
            if (haveAlbum) {
              status = status + ", " + album;
            }

            if (haveYear) {
              status = status + ", " + year;
            }
          } else if (haveAlbum) {
            status = status + album;
            if (haveYear) {
              status = status + ", " + year;
            }
          } else if (haveYear) {
            status = status + year;
          }

          status = status + ")";
        }

        // Items flagged to show their URI get it appended after a space, so "Song (A)" becomes
        // "Song (A)" followed by a space and the URI.
        if (item.isShowUri()) {
          if (status.length() > 0) {
            status = status + " ";
          }

          status += item.getUri();
        }
      } else { // no title
        // Without a title the URI alone is used, or an empty string when there is none.
        String uri = item.getUri();
        if (null != uri && uri.length() > 0) {
          status = item.getUri();
        } else {
          status = "";
        }
      }
    }

    // The text always passes through the listening_to format; a null item gives that format with
    // an empty argument.
    status = getString(R.string.listening_to, status);
    return status;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // The hook runs before the superclass finishes the activity.
    ActivityHooks.onBack(this);
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    if (null != v) {
      switch (v.getId()) {
        // Play first hands the activity's list to the service, so the index sent below refers to
        // this list; with no playlist the index falls back to 0.
        case R.id.play: {
          if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.prepare();
            Intent intent = new Intent(audioService.getPlayAction(),
              null, this, audioService.getClass());
            intent.putExtra(
              "application.khassida.touba.com.extra.TRACK_INDEX",
              null != playlist ? playlist
                .getCurrentIndex() : 0);
            intent.putExtra(
              "application.khassida.touba.com.extra.PLAYER_TYPE",
              0);
            startService(intent);
          }
        }
        break;

        // Pause and stop only send the service's own action intents and leave the screen to the
        // state broadcasts.
        case R.id.pause: {
          if (null != audioService) {
            Intent intent = new Intent(
              audioService.getPauseAction(), null, this,
              audioService.getClass());
            startService(intent);
          }
        }
        break;

        case R.id.stop: {
          if (null != audioService) {
            Intent intent = new Intent(
              audioService.getStopAction(), null, this,
              audioService.getClass());
            startService(intent);
          }
        }
        break;

        // While the service plays this list it moves to the previous track itself; otherwise only
        // the local playlist cursor moves and the rows are redrawn, without starting playback.
        case R.id.prev: {
          if (isPlayingPlaylist()) {
            Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
            startService(intent);
          } else if (null != playlist) {
            playlist.previous();
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (null != adapter) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
        break;

        case R.id.next: {
          if (isPlayingPlaylist()) {
            Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
            startService(intent);
          } else if (null != playlist) {
            playlist.advance(AdvanceReason.MANUAL);
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (null != adapter) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
        break;

        // Shuffle toggles between SEQUENTIAL and SHUFFLE based on the stored mode, with a toast
        // naming the new state.
        case R.id.indicator_shuffle_box: {
          if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
            setShuffleMode(PlaylistMode.SHUFFLE,
              getString(R.string.audio_shuffle_is_on));
          } else {
            setShuffleMode(PlaylistMode.SEQUENTIAL,
              getString(R.string.audio_shuffle_is_off));
          }
        }
        break;
        // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its own toast.
        case R.id.indicator_repeat_box: {
          RepeatMode repeatMode = getRepeatMode();
          switch (repeatMode) {
            case OFF: {
              setRepeatMode(RepeatMode.ONE_TRACK,
                getString(R.string.repeating_current_song));
            }
            break;
            case ONE_TRACK: {
              setRepeatMode(RepeatMode.ALL_TRACKS,
                getString(R.string.repeating_all_songs));
            }
            break;
            case ALL_TRACKS: {
              setRepeatMode(RepeatMode.OFF,
                getString(R.string.repeat_is_off));
            }
            break;
          }
        }
        break;
      }
    }
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean handled = false;
    // Item ids carry the list position given in onCreateContextMenu; an id of -1 is left to the
    // superclass.
    final int menuOffset = item.getItemId();
    if (menuOffset != -1) {
      // Example: listOffset 0 and position 3 select playlist item 3.
      final int index = listOffset + menuOffset;
      // group ids are the ones given in onCreateContextMenu
      switch (item.getGroupId()) {
        // Each ringtone group rechecks its flag, so a flag that is false makes the entry do
        // nothing even if it is selected.
        case 1: {
          if (ringtoneAllowed) {
            setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
          }
        }
        break;
        case 2: {
          if (notificationAllowed) {
            setAsRingtone(index,
              RingtoneManager.TYPE_NOTIFICATION);
          }
        }
        break;
        case 3: {
          if (alarmAllowed) {
            setAsRingtone(index, RingtoneManager.TYPE_ALARM);
          }
        }
        break;
        // Sharing builds a plain-text ACTION_SEND from describeItem's text, falling back to the
        // theme name when that text is empty; a missing playlist or item shows a toast and starts
        // nothing.
        case 4: {
          if (shareAllowed) {
            Intent sendIntent = null;
            if (null != playlist) {
              AudioItem selectedItem = playlist
                .getItem(index);
              if (null != selectedItem) {
                String intro = describeItem(selectedItem);
                if (intro.length() == 0) {
                  intro = getString(
                    R.string.listening_to,
                    ActionBarHelper
                      .getThemeName(this,
                        themeId));
                }

                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                  intro);
              } else {
                Toast.makeText(
                  this,
                  R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

            if (null != sendIntent) {
              startActivity(
                sendIntent);
            }
          }
        }
        break;
        // Stores the item for onPrepareDialog, which starts reading its metadata when dialog 3
        // opens.
        case 6: {
          if (null != playlist) {
            AudioItem audioItem = playlist
              .getItem(index);
            if (null != audioItem) {
              boolean isLive = audioItem.getSource()
                .isLive();

              // get the track metadata and show it
              trackInfoItem = audioItem;
              showDialog(3);
            }
          }
        }
        break;
        // Download with autoplay; live streams and items that are not cacheable are skipped. A
        // bound cache service is called directly, otherwise the request goes out as a DOWNLOAD
        // start intent carrying the URI and the autoplay flag.
        case 11: {
          if (null != playlist) {
            AudioItem cacheItem = playlist
              .getItem(index);
            if (null != cacheItem
              && cacheItem.isCacheable()
              && !cacheItem.getSource()
              .isLive()) {
              if (null != audioCacheService) {
                audioCacheService
                  .download(
                    cacheItem.getUri(),
                    false,
                    true);
              } else {
                Intent download = new Intent(
                  "application.khassida.touba.com.AudioCache.action.DOWNLOAD",
                  null,
                  getApplicationContext(),
                  AudioCacheService.class);
                download
                  .putExtra(
                    "application.khassida.touba.com.extra.FROM_URI",
                    cacheItem
                      .getUri());
                download
                  .putExtra(
                    "application.khassida.touba.com.extra.AUTOPLAY",
                    true);
                startService(download);
              }
            }
          }
        }
        break;
        // Same as group 11 but without autoplay.
        case 12: {
          if (null != playlist) {
            AudioItem cacheItem = playlist
              .getItem(index);
            if (null != cacheItem
              && cacheItem.isCacheable()
              && !cacheItem.getSource()
              .isLive()) {
              if (null != audioCacheService) {
                audioCacheService
                  .download(
                    cacheItem.getUri(),
                    false,
                    false);
              } else {
                Intent download = new Intent(
                  "application.khassida.touba.com.AudioCache.action.DOWNLOAD",
                  null,
                  getApplicationContext(),
                  AudioCacheService.class);
                download
                  .putExtra(
                    "application.khassida.touba.com.extra.FROM_URI",
                    cacheItem
                      .getUri());
                download
                  .putExtra(
                    "application.khassida.touba.com.extra.AUTOPLAY",
                    false);
                startService(download);
              }
            }
          }
        }
        break;
        // Cancelling needs the bound cache service; without it nothing happens.
        case 13: {
          if (null != playlist
            && null != audioCacheService) {
            AudioItem cacheItem = playlist
              .getItem(index);
            if (null != cacheItem) {
              audioCacheService
                .cancelDownload(cacheItem
                  .getUri());
            }
          }
        }
        break;
        // Deleting the cached copy has no live or cacheable check, and falls back to the DELETE
        // intent when the cache service is unbound.
        case 19: {
          if (null != playlist) {
            AudioItem deleteItem = playlist
              .getItem(index);
            if (null != deleteItem) {
              if (null != audioCacheService) {
                audioCacheService
                  .deleteCached(deleteItem
                    .getUri());
              } else {
                Intent delete = new Intent(
                  "application.khassida.touba.com.AudioCache.action.DELETE",
                  null,
                  getApplicationContext(),
                  AudioCacheService.class);
                delete.putExtra(
                  "application.khassida.touba.com.extra.FROM_URI",
                  deleteItem.getUri());
                startService(delete);
              }
            }
          }
        }
        break;
        case 14: {
          playTrack(index);
        }
        break;
        case 15: {
          playTrack(index);
        }
        break;
        // Pause only when the service plays this list and the chosen row is its current track;
        // autoresume is turned off before the pause is sent.
        case 16: {
          if (null != audioService && null != playlist) {
            Playlist player = audioService
              .getPlaylist();
            boolean playing = playlist.matches(player);
            playing = playing
              && playlist
              .isCurrent(index);
            if (playing) {
              audioService.prepare();
              audioService.setAutoResume(false);
              Intent pause = new Intent(
                audioService.getPauseAction(),
                null, this,
                audioService.getClass());
              startService(pause);
            }
          }
        }
        break;
        case 17: {
          if (null != audioService && null != playlist) {
            Playlist player = audioService
              .getPlaylist();
            boolean playing = playlist.matches(player);
            playing = playing
              && playlist
              .isCurrent(index);
            if (playing) {
              audioService.prepare();
              audioService.setAutoResume(false);
              Intent stop = new Intent(
                audioService.getStopAction(),
                null, this,
                audioService.getClass());
              startService(stop);
            }
          }
        }
        break;
        // Rewind: for the playing track the service seeks to 0 and the cached progress is zeroed;
        // for any other row only the cached progress is zeroed, which needs the bound cache
        // service. Rows are redrawn only when one of these happened.
        case 18: {
          if (null != audioService && null != playlist) {
            Playlist player = audioService
              .getPlaylist();
            boolean playing = playlist.matches(player);
            playing = playing
              && playlist
              .isCurrent(index);
            boolean refresh = false;
            if (playing) {
              audioService.prepare();
              audioService.setAutoResume(false);
              audioService.seekTo(0);
              if (audioCacheService != null) {
                audioCacheService
                  .setProgress(
                    playlist
                      .uriAt(index),
                    0);
              }

              refresh = true;
            } else {
              if (audioCacheService != null) {
                audioCacheService
                  .setProgress(
                    playlist
                      .uriAt(index),
                    0);
                refresh = true;
              }
            }
            if (refresh) {
              BaseAdapter adapter = (BaseAdapter) getListAdapter();
              if (null != adapter) {
                adapter.notifyDataSetChanged();
              }
            }
          }
        }
        break;
        default:
          // Unknown groups return straight from the superclass, skipping handled = true.
          return super.onContextItemSelected(item);
      }
      handled = true;
    } else {
      handled = super.onContextItemSelected(item);
    }

    return handled;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    // The music controls are inflated into the stub; if inflation yields nothing the stub is
    // hidden, 8 being View.GONE.
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (null != stub) {
      stub.setLayoutResource(R.layout.music_controls);
      stub.setInflatedId(-1);
      View inflated = stub.inflate();
      if (null == inflated) {
        stub.setVisibility(8);
      } else {
        TextView trackTitle = (TextView) inflated
          .findViewById(R.id.track_title);
        if (null != trackTitle) {
          try {
            trackTitle
              .setTextColor(ColorParser
                .parse("#bebebe"));
          } catch (IllegalArgumentException e) {
            // keep the default text colour
          }
        }
      }
    }

    // Buttons found here are cached in the fields that updatePlayPauseButtons also uses.
    if (null == playButton) {
      playButton = (ImageButton) findViewById(R.id.play);
    }

    if (null != playButton) {
      playButton.setOnClickListener(this);
    }

    if (null == pauseButton) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }

    if (null != pauseButton) {
      pauseButton.setOnClickListener(this);
    }

    ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
    if (null != prevButton) {
      prevButton.setOnClickListener(this);
    }

    ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    if (null != nextButton) {
      nextButton.setOnClickListener(this);
    }

    View shuffleView = findViewById(R.id.indicator_shuffle_box);
    if (null != shuffleView) {
      shuffleView.setOnClickListener(this);
    }

    View repeatView = findViewById(R.id.indicator_repeat_box);
    if (null != repeatView) {
      repeatView.setOnClickListener(this);
    }

    if (themeId == -1) {
      themeId = ActionBarHelper.getThemeId(this);
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      boolean style = themeHelper.getStyle(this,
        "gallery");
      ActionBarHelper.setupActionBar(actionBar, false, style);
      ActionBarHelper.applyThemeId(this, actionBar, themeId);
    }

    ListView listView = getListView();
    // A long press on a row opens the menu built in onCreateContextMenu.
    registerForContextMenu(listView);

    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
      ImageLoader.load(backgroundImage, getResources(),
        R.drawable.audio53363_background_image);
    }

    View backgroundFrost = findViewById(R.id.background_frosting);
    if (null != backgroundFrost) {
      backgroundFrost.setBackgroundColor(2134061875);
    }

    // A saved bundle restores the track info fields, the title text and the refresh flags;
    // getMetadata notes that a metadata read was under way.
    boolean getMetadata = false;
    if (null != savedInstanceState) {
      showingTrackInfo = savedInstanceState
        .getBoolean("ShowingTrackInfo");
      trackInfoItem = (AudioItem) savedInstanceState
        .getParcelable("GettingTrackInfo");
      if (null != trackInfoItem) {
        getMetadata = true;
      }

      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (null != statusText) {
        setTrackTitle(statusText);
      }

      refreshPending = savedInstanceState
        .getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState
        .getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    needsInitialLoad = false;
    // When the manager is not already loading this list, the list is either built straight from
    // the resource arrays or requested from the manager as its saved copy.
    if (!Audio53363_PlaylistManager.isLoading(this)) {
      playlistExpandable = Playlist.loadFromResources(this,
        R.array.Audio53363_track_types, R.array.Audio53363_track_files);
      if (!playlistExpandable) {
        // The built list is named, takes the stored shuffle and repeat modes, and is shown at
        // once.
        playlist = new PlaylistBuilder(this)
          .named("Audio53363/playlist_" + 405191 + "_" + 387549
            + "_53363")
          .fromResources(this,
            R.array.Audio53363_track_files,
            R.array.Audio53363_track_titles, R.array.Audio53363_track_descriptions,
            R.array.Audio53363_track_types)
          .setLoadMode(PlaylistLoadMode.AUTOMATIC)
          .setMode(getShuffleMode()).setRepeatMode(getRepeatMode())
          .setOwner(getClass().getName())
          .build();
        refreshList(listView);
      } else {
        needRefreshAction = true;
        long maxAge = 86400000L; // one day
        // A restored track info dialog or metadata read asks for a max age of 0 instead of one
        // day.
        if (showingTrackInfo || getMetadata) {
          maxAge = 0;
        }

        loadPlaylist(maxAge);
      }
    } else {
      // A load is already running: on first creation only the expandable flag is recomputed, and
      // the spinner shows if the manager is expanding; the list itself arrives through the
      // manager's broadcast.
      if (null == savedInstanceState) {
        playlistExpandable = Playlist.loadFromResources(this,
          R.array.Audio53363_track_types, R.array.Audio53363_track_files);
        needRefreshAction = playlistExpandable;
      }

      if (Audio53363_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }

    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityHooks.onCreated(this);
    ThemeApplier.apply(this);
    // remember the current display rotation
    WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    if (null != display) {
      rotation = display.getRotation();
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
    ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

    // The playlist index is listOffset plus the row position; rows outside the playlist get no
    // entries.
    int index = info.position + listOffset;
    if (null != playlist && playlist.isValidIndex(index)) {
      AudioItem listItem = playlist.getItem(index);
      if (null != listItem) {
        menu.setHeaderTitle(listItem.getTitle());

        // Each entry uses the row position as its id; onContextItemSelected adds listOffset back
        // and picks the action by group.
        menu.add(6, info.position, 0,
          R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // The ringtone entry needs telephony as well as its flag.
      if (ringtoneAllowed && hasTelephony()) {
        menu.add(1, info.position, 0,
          R.string.audio_context_menu_ringtone);
      }

      if (notificationAllowed) {
        menu.add(2, info.position, 0,
          R.string.audio_context_menu_notification_sound);
      }

      if (alarmAllowed) {
        menu.add(3, info.position, 0,
          R.string.audio_context_menu_alarm_sound);
      }

      if (shareAllowed) {
        menu.add(4, info.position, 0,
          R.string.audio_context_menu_share);
      }

    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    if (id == 0) { // about dialog
      dialog = AboutDialog.create(this);
    } else if (id == 2) { // track info
      // Dialog 2's inflated view is kept in trackInfoView for onPrepareDialog to fill and for
      // onSaveInstanceState to read its scroll offset.
      LayoutInflater inflater = LayoutInflater.from(this);
      trackInfoView = inflater.inflate(
        R.layout.audio_track_info, null);
      AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle(R.string.track_info_dialog_title)
        .setView(trackInfoView)
        .setPositiveButton(android.R.string.ok,
          new DialogClickDismissListener(this))
        .setOnCancelListener(
          new DialogDismissFlagListener(
            this));
      dialog = builder.create();
    } else if (id == 3) { // progress while the track info is read
      // Dialog 3 is an indeterminate progress dialog shown while metadata is read; cancelling it
      // runs DialogCancelListener5.
      ProgressDialog progress = new ProgressDialog(this);
      dialog = progress;
      progress.setMessage(getString(R.string.getting_track_info));
      progress.setIndeterminate(true);
      progress.setOnCancelListener(new DialogCancelListener5(
        this));
    } else { // let superclass handle it
      dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    // The share provider gets its intent once, built from the playback state at the moment the
    // menu is created.
    if (shareEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (null != shareItem) {
        ShareActionProvider shareProvider = (ShareActionProvider) shareItem
          .getActionProvider();
        shareProvider.a("share_history.xml");
        Intent sendIntent = createShareIntent();
        shareProvider.a(sendIntent);
      }
    } else {
      menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item stays only when needRefreshAction is set; a progress request that came
    // earlier is shown now that the item exists.
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (refreshPending) {
        showRefreshProgress();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    ActivityHooks.onDestroyed(this);
    super.onDestroy();
    // Stops the blink ticker, cancels any metadata read and drops the references to the service,
    // the item and the background drawables.
    progressHelper.stop();

    AudioService audioService = this.audioService;
    if (null != infoTask) {
      infoTask.cancel(true);
      infoTask = null;
    }

    trackInfoItem = null;
    this.audioService = null;

    if (null != backgroundImage) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    int idx = listOffset + position;
    // A negative index is ignored.
    if (idx >= 0) {
      playTrack(idx);
    }

    super.onListItemClick(l, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
      case R.id.stop: {
        if (null != audioService) {
          Intent intent = new Intent(audioService.getStopAction(),
            null, this, audioService.getClass());
          startService(intent);
        }
        handled = true;
      }
      break;

      case R.id.refresh: {
        // Saves the scroll position before expanding, so refreshList can restore it when the new
        // list arrives.
        savePosition();
        expandPlaylist();
        handled = true;
      }
      break;

      case R.id.share: {
        Intent sendIntent = createShareIntent();
        startActivity(sendIntent);
        handled = true;
      }
      break;

      // Shuffle items leave handled false, so they also pass through ActionBarHelper and then the
      // superclass.
      case R.id.shuffle_mode_on: {
        setShuffleMode(PlaylistMode.SHUFFLE, null);
      }
      break;

      case R.id.shuffle_mode_off: {
        setShuffleMode(PlaylistMode.SEQUENTIAL, null);
      }
      break;

      // Repeat items count as handled only when a playlist exists.
      case R.id.repeat_mode_off: {
        if (null != playlist) {
          setRepeatMode(RepeatMode.OFF, null);
          handled = true;
        }
      }
      break;

      case R.id.repeat_mode_single: {
        if (null != playlist) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
        }
      }
      break;

      case R.id.repeat_mode_all: {
        if (null != playlist) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
      }
      break;

      case R.id.goto_current_track: {
        Toast
          .makeText(this,
            R.string.no_current_track,
            Toast.LENGTH_LONG)
          .show();
        handled = true;
      }
      break;
    }

    // Anything not handled above goes to ActionBarHelper and then the superclass; an item that
    // ActionBarHelper handles counts as handled.
    if (!handled && !ActionBarHelper.handleMenuItem(this, item)) {
      handled = super.onOptionsItemSelected(item) || handled;
    } else {
      handled = true;
    }
    return handled;
  }

  @Override
  protected void onPause() {
    ActivityHooks.onPaused(this);
    super.onPause();
    // set the current position in preferences
    savePosition();
    // Cleared here and set again only in onRetainNonConfigurationInstance.
    retainingConfiguration = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == 2) {
      // Dialog 2 is filled from the trackInfo fields; each section's heading, line and text views
      // show only for a non-empty value and are set to GONE otherwise, while a missing title shows
      // the no-title string.
      if (showingTrackInfo && null != trackInfoView) {
        // set title
        TextView titleText = (TextView) trackInfoView
          .findViewById(R.id.title_text);
        if (null != titleText) {
          if (null != trackInfoTitle
            && trackInfoTitle.length() > 0) {
            titleText.setText(trackInfoTitle);
          } else {
            titleText.setText(getString(
              R.string.track_has_no_title));
          }
        }

        // set artist
        View artistHeading = trackInfoView
          .findViewById(R.id.artist_heading);
        View artistLine = trackInfoView
          .findViewById(R.id.artist_line);
        TextView artistText = (TextView) trackInfoView
          .findViewById(R.id.artist_text);
        if (null != trackInfoArtist
          && trackInfoArtist.length() > 0) {
          if (null != artistHeading) {
            artistHeading.setVisibility(View.VISIBLE);
          }

          if (null != artistLine) {
            artistLine.setVisibility(View.VISIBLE);
          }

          if (null != artistText) {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else { // hide artist
          if (null != artistHeading) {
            artistHeading.setVisibility(View.GONE);
          }

          if (null != artistLine) {
            artistLine.setVisibility(View.GONE);
          }

          if (null != artistText) {
            artistText.setVisibility(View.GONE);
          }
        }

        // set album
        View albumHeading = trackInfoView
          .findViewById(R.id.album_heading);
        View albumLine = trackInfoView
          .findViewById(R.id.album_line);
        TextView albumText = (TextView) trackInfoView
          .findViewById(R.id.album_text);
        if (null != trackInfoAlbum
          && trackInfoAlbum.length() > 0) {
          if (null != albumHeading) {
            albumHeading.setVisibility(View.VISIBLE);
          }

          if (null != albumLine) {
            albumLine.setVisibility(View.VISIBLE);
          }

          if (null != albumText) {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        } else { // hide album
          if (null != albumHeading) {
            albumHeading.setVisibility(View.GONE);
          }

          if (null != albumLine) {
            albumLine.setVisibility(View.GONE);
          }

          if (null != albumText) {
            albumText.setVisibility(View.GONE);
          }
        }

        // set year
        View yearHeading = trackInfoView
          .findViewById(R.id.year_heading);
        View yearLine = trackInfoView
          .findViewById(R.id.year_line);
        TextView yearText = (TextView) trackInfoView
          .findViewById(R.id.year_text);
        if (null != trackInfoYear && trackInfoYear.length() > 0) {
          if (null != yearHeading) {
            yearHeading.setVisibility(View.VISIBLE);
          }

          if (null != yearLine) {
            yearLine.setVisibility(View.VISIBLE);
          }

          if (null != yearText) {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        } else { // hide year
          if (null != yearHeading) {
            yearHeading.setVisibility(View.GONE);
          }

          if (null != yearLine) {
            yearLine.setVisibility(View.GONE);
          }

          if (null != yearText) {
            yearText.setVisibility(View.GONE);
          }
        }

        // set shoutcast info
        View shoutcastHeading = trackInfoView
          .findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView
          .findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView) trackInfoView
          .findViewById(R.id.shoutcast_text);
        if (null != trackInfoShoutcast && trackInfoShoutcast.length() > 0) {
          if (null != shoutcastHeading) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }

          if (null != shoutcastLine) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }

          if (null != shoutcastText) {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        } else { // hide shoutcast info
          if (null != shoutcastHeading) {
            shoutcastHeading.setVisibility(View.GONE);
          }

          if (null != shoutcastLine) {
            shoutcastLine.setVisibility(View.GONE);
          }

          if (null != shoutcastText) {
            shoutcastText.setVisibility(View.GONE);
          }
        }

        // set description
        View descriptionHeading = trackInfoView
          .findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView
          .findViewById(R.id.description_line);
        TextView descriptionText = (TextView) trackInfoView
          .findViewById(R.id.description_text);
        if (null != trackInfoDescription
          && trackInfoDescription.length() > 0) {
          if (null != descriptionHeading) {
            descriptionHeading
              .setVisibility(View.VISIBLE);
          }

          if (null != descriptionLine) {
            descriptionLine.setVisibility(View.VISIBLE);
          }

          if (null != descriptionText) {
            descriptionText
              .setText(trackInfoDescription);
            descriptionText
              .setVisibility(View.VISIBLE);
            ScrollView scrollView = (ScrollView) trackInfoView
              .findViewById(R.id.scrollview);
            if (null != scrollView) {
              // Posted so it runs after the new description text has been laid out.
              scrollView
                .post(new ScrollToEnd(this,
                  scrollView));
            }
          }
        } else { // hide description
          if (null != descriptionHeading) {
            descriptionHeading
              .setVisibility(View.GONE);
          }

          if (null != descriptionLine) {
            descriptionLine.setVisibility(View.GONE);
          }

          if (null != descriptionText) {
            descriptionText.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == 3) {
      // Dialog 3 starts the metadata read for the stored item: live streams by their URI, bundled
      // assets through a file descriptor, other items through a URL load; each task is kept in
      // infoTask so onDestroy can cancel it.
      if (null != trackInfoItem) {
        AudioItem trackItemToGet = trackInfoItem;
        boolean isLive = trackItemToGet.getSource().isLive();
        if (isLive) {
          trackInfoItem = trackItemToGet;
          StreamMetadataCallback4 callback = new StreamMetadataCallback4(
            this, trackItemToGet);
          TrackInfoAsyncTask task = new TrackInfoAsyncTask(callback);
          infoTask = task;
          task.execute(new String[] { trackItemToGet.getUri() });
        } else {
          trackInfoItem = trackItemToGet;
          TrackInfoCallback11 callback = new TrackInfoCallback11(this,
            trackItemToGet);
          if (trackItemToGet.isAsset()) {
            // read the metadata from the bundled asset
            MetadataAsyncTask task = new MetadataAsyncTask(callback);
            infoTask = task;
            boolean success = true;
            try {
              String uri = trackItemToGet.getUri();
              String folder = playlist != null ? playlist.getFolder() : null;
              // Example: folder "audio" and URI "a.mp3" open the asset "audio/a.mp3"; a null or
              // empty folder opens the URI as it is.
              if (null != folder && !"".equals(folder)) {
                uri = folder + "/" + uri;
              }
              AssetFileDescriptor descriptor = getAssets().openFd(uri);

              task.execute(new AssetFileDescriptor[] { descriptor });
            } catch (IOException e) {
              e.printStackTrace();
              success = false;
            }

            // When the asset cannot be opened the read is abandoned, the task and item are
            // cleared, and a fallback is posted to the handler.
            if (!success) {
              infoTask = null;
              trackInfoItem = null;
              if (null != handler) {
                handler.post(new ShowInfoFallbackTask(
                  this, trackItemToGet));
              }
            }
          } else {
            UrlLoadTask task = new UrlLoadTask(callback);
            infoTask = task;
            task.execute(new String[] { trackItemToGet.getUri() });
          }
        }
      } else if (null != handler) {
        // With no stored item a message is posted instead of a read.
        handler.post(new UnableToGetInfoToast(this));
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Checks the submenu items that match the stored shuffle and repeat modes each time the menu
    // is shown.
    MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    if (null != shuffleItem) {
      SubMenu submenu = shuffleItem.getSubMenu();
      if (null != submenu) {
        int id = R.id.shuffle_mode_on;
        PlaylistMode shuffleMode = getShuffleMode();
        if (shuffleMode == PlaylistMode.SEQUENTIAL) {
          id = R.id.shuffle_mode_off;
        }

        MenuItem shuffleOption = submenu.findItem(id);
        if (null != shuffleOption) {
          shuffleOption.setChecked(true);
        }
      }
    }

    MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    if (null != repeatItem) {
      SubMenu submenu = repeatItem.getSubMenu();
      if (null != submenu) {
        int id = R.id.repeat_mode_off;
        RepeatMode repeatMode = getRepeatMode();
        switch (repeatMode) {
          case OFF: {
            id = R.id.repeat_mode_off;
          }
          break;
          case ONE_TRACK: {
            id = R.id.repeat_mode_single;
          }
          break;
          case ALL_TRACKS: {
            id = R.id.repeat_mode_all;
          }
        }

        MenuItem repeatOption = submenu.findItem(id);
        if (null != repeatOption) {
          repeatOption.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Only expandable lists are reloaded: a stored EXPANDED status expands again, SAVED loads the
    // saved file with a one-day max age, and any other status does nothing.
    if (playlistExpandable) {
      ActivityHooks.onRestarted();
      PlaylistStatus status = Audio53363_PlaylistManager
        .getStoredStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();

    // set the list back to the previous position
    if (null != listState) {
      getListView().onRestoreInstanceState(listState);
      // restore it just once, then reset the value to null
      listState = null;
    }

    ActivityHooks.onResumed(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Marks a configuration change; onPause clears the flag.
    retainingConfiguration = true;
    Object retain = super.onRetainNonConfigurationInstance();
    return retain;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Also kept in listState, which the next onResume applies.
    listState = getListView().onSaveInstanceState();

    outState.putParcelable("listState", listState);
    if (null != trackInfoItem) {
      outState.putParcelable("GettingTrackInfo", trackInfoItem);
    }

    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The dialog's scroll offset is saved only while the track info dialog is showing.
    if (showingTrackInfo && null != trackInfoView) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (null != scrollView) {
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
    outState.putBoolean("StartProgressWhenActionReady", refreshPending);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  @Override
  protected void onStart() {
    super.onStart();
    ActivityHooks.onStarted(this);
    ActionBarHelper.applyThemeColor(getSupportActionBar(), themeId);
    sourceType = PodcastPreferences.load(this);

    // Binds the player service once per start; the bind intent carries the START action and player
    // type 0.
    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      Intent start = new Intent("application.khassida.touba.com.audio.action.START", null, this,
        AudioService.class);
      start.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
      bindService(start, playerConnection, Context.BIND_AUTO_CREATE);
    }
    // Receivers are registered only while their field is null; onStop unregisters and nulls them,
    // so each start registers one of each.
    if (null == audioServiceReceiver) {
      IntentFilter filter = new IntentFilter(
        "application.khassida.touba.com.broadcast.STATE_CHANGED");
      filter.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
      filter.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
      filter.addAction("application.khassida.touba.com.broadcast.ERROR");

      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio53363$AudioServiceReceiver(this);
      if (null != audioServiceReceiver) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }

    if (null == ringtoneReceiver) {
      IntentFilter filter = new IntentFilter(
        "application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
      filter.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");

      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Audio53363$SetRingtoneReceiver(this);
      if (null != ringtoneReceiver) {
        registerReceiver(ringtoneReceiver, filter);
      }
    }

    if (null == playlistManagerReceiver) {
      IntentFilter filter = new IntentFilter(
        "application.khassida.touba.com.Audio53363.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("application.khassida.touba.com.Audio53363.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("application.khassida.touba.com.Audio53363.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("application.khassida.touba.com.Audio53363.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("application.khassida.touba.com.Audio53363.PlaylistManager.broadcast.ERROR");

      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio53363$PlaylistManagerReceiver(
        this);
      if (null != playlistManagerReceiver) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }
    // Binds the cache service and registers its receiver.
    if (!cacheServiceBound) {
      // The cache service is bound on each start while cacheServiceBound is false.
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }
    if (null == cacheReceiver) {
      IntentFilter filter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
      filter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      // This receiver takes its activity through the field instead of a constructor.
      cacheReceiver = new Audio53363$AudioCacheServiceReceiver();
      cacheReceiver.activity = this;
      registerReceiver(cacheReceiver, filter);
    }
    // Brings the seek bar, times and buttons up to date with the service when the screen becomes
    // visible.
    updateSeekBar();
  }

  @Override
  protected void onStop() {
    super.onStop();

    // Expandable lists are saved unless the manager is already saving.
    if (playlistExpandable) {
      if (!Audio53363_PlaylistManager.isSaving(this)) {
        savePlaylist();
      }
    }

    if (null != pendingTask) {
      pendingTask.cancel(true);
      pendingTask = null;
    }

    // Unbinding also resets bindRequested, so the next onStart binds again.
    if (serviceBound) {
      unbindService(playerConnection);
      serviceBound = false;
      bindRequested = false;
    }

    if (null != audioServiceReceiver) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (null != ringtoneReceiver) {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    if (null != playlistManagerReceiver) {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    if (cacheServiceBound) {
      unbindService(cacheConnection);
      cacheServiceBound = false;
    }
    if (null != cacheReceiver) {
      unregisterReceiver(cacheReceiver);
      cacheReceiver = null;
    }

    // Cached views are dropped so they are looked up again later; the spinner is hidden and
    // refreshPending cleared.
    titleView = null;
    seekBar = null;
    hideRefreshProgress();
    ActivityHooks.onStopped(this);
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService audioService = this.audioService;
  }

  private void setAsRingtone(int itemIndex, int ringtoneType) {
    String storageState = Environment.getExternalStorageState();
    // Needs mounted external storage, a playlist and a valid item; live streams are refused with a
    // toast naming the sound type.
    if (Environment.MEDIA_MOUNTED.equals(storageState)) {
      if (null != playlist) {
        AudioItem audioItem = null;
        boolean isValid = playlist.isValidIndex(itemIndex);
        if (isValid) {
          audioItem = playlist.getItem(itemIndex);
        }

        if (null != audioItem) {
          boolean isLive = audioItem.getSource().isLive();
          if (isLive) {
            String type = ringtoneTypeName(ringtoneType);
            String format = getString(
              R.string.unable_to_set_live_stream, type);
            Toast.makeText(this, format, Toast.LENGTH_LONG)
              .show();
          } else if (hasTelephony()
            || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
            // Notification and alarm sounds may be set on any device, a ringtone only with
            // telephony. The request goes to SetRingtoneService with the item, the playlist folder
            // and the type.
            Intent setRingtone = new Intent(this, SetRingtoneService.class);
            setRingtone.putExtra(
              "application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM",
              audioItem);
            setRingtone.putExtra(
              "application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER",
              playlist.getFolder());
            setRingtone
              .putExtra(
                "application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE",
                ringtoneType);
            startService(setRingtone);
          } else {
            Toast.makeText(this,
              R.string.unable_to_set_ringtone_on_wifi,
              Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(this,
            R.string.error_could_not_get_selected_item,
            Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist,
          Toast.LENGTH_LONG).show();
      }
    } else {
      // ringtoneTypeName throws for types other than the three used here.
      String type = ringtoneTypeName(ringtoneType);
      String format = getString(
        R.string.unable_to_set_no_external_storage, type);
      Toast.makeText(this, format, Toast.LENGTH_LONG).show();
    }
  }

  private void loadPlaylist(long maxAge) {
    // Asks the manager to read the saved JSON file, passing maxAge in milliseconds; the answer
    // arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
    Intent load = new Intent(
      "application.khassida.touba.com.Audio53363.PlaylistManager.action.LOAD",
      null, this, Audio53363_PlaylistManager.class);

    load.putExtra(
      "application.khassida.touba.com.PlaylistManager.extra.FILENAME",
      "Audio53363_playlist.json");
    load.putExtra(
      "application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS",
      maxAge);
    startService(load);
  }

  private void refreshList(ListView listView) {
    if (null != listView) {
      ListAdapter adapter = getListAdapter();
      // Creates the adapter on first use; later calls swap the playlist into the existing adapter.
      if (null == adapter) {
        adapter = new PlaylistAdapter(this, playlist,
          R.layout.audio_list_row_audio53363);
        setListAdapter(adapter);
      } else {
        PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
        if (null != pa) {
          pa.setPlaylist(playlist);
        }
      }

      // Restores the scroll position that savePosition wrote, defaulting to the top row.
      SharedPreferences settings = getPreferences(0);
      if (settings != null) {
        int index = settings.getInt("listIndex", 0);
        int top = settings.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }

      // Example: a service playing any list gives play true and track 0 starts; a service paused
      // on a different list also starts track 0; paused on this list, or idle, leaves playback
      // alone.
      if (needsInitialLoad && null != playlist && null != audioService) {
        boolean simileis = playlist.matches(audioService.getPlaylist());
        boolean play = audioService.isPlaying();
        if (play) {
          simileis = false;
        } else {
          play = audioService.isPaused() && !simileis;
        }
        if (play) {
          playTrack(0);
        }
        needsInitialLoad = false;
      }
    }
  }

  private void updateShuffleIndicator(PlaylistMode mode) {
    ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
    if (null != indicator) {
      // Any mode other than SHUFFLE shows the off icon.
      switch (mode) {
        case SEQUENTIAL: {
          indicator.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_shuffle_off));
        }
        break;
        case SHUFFLE: {
          indicator.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_shuffle_on));
        }
        break;
        default: {
          indicator.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_shuffle_off));
        }
        break;
      }
    }
  }

  // Sets the shuffle mode on both playlists, stores it and shows the message
  private void setShuffleMode(PlaylistMode mode, String message) {
    if (null != playlist) {
      playlist.setMode(mode);
      // Choosing SHUFFLE reorders the activity's list at once.
      if (mode == PlaylistMode.SHUFFLE) {
        playlist.shuffle();
      }
    }

    Playlist player = null;
    if (null != audioService) {
      player = audioService.getPlaylist();
    }
    if (null != player) {
      player.setMode(mode);
      if (mode == PlaylistMode.SHUFFLE) {
        // The service's list is reshuffled only when it is not related to the activity's list, or
        // when the activity has no list.
        boolean shuffle = null != playlist ? !player
          .isRelatedTo(playlist) : true;
        if (shuffle) {
          player.shuffle();
        }
      }
    }

    updateShuffleIndicator(mode);

    SharedPreferences settings = getSharedPreferences(
      "application.khassida.touba.com.AudioActivity", 0);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        // Stored by constant name, which getShuffleMode parses back with valueOf.
        String t = mode.name();
        editor.putString("PLAYLIST_MODE", t);
        editor.commit();
      }
    }

    if (null != message && message.length() > 0) {
      showToast(message);
    }
  }

  private void updateRepeatIndicator(RepeatMode repeatMode) {
    // set repeat icon
    ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
    if (null != indicator) {
      switch (repeatMode) {
        case OFF: {
          indicator.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_off));
        }
        break;

        case ONE_TRACK: {
          indicator.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_one));
        }
        break;

        case ALL_TRACKS: {
          indicator.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_all));
        }
        break;

        default: {
          indicator.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_off));
        }
      }
    }
  }

  /**
   * Applies the mode to the service and the local list, updates the icon and stores it under
   * REPEAT_MODE; a null or empty message skips the toast.
   */
  private void setRepeatMode(RepeatMode mode, String message) {
    if (null != audioService) {
      audioService.setRepeatMode(mode);
    }

    if (null != playlist) {
      playlist.setRepeatMode(mode);
    }

    updateRepeatIndicator(mode);

    SharedPreferences settings = getSharedPreferences(
      "application.khassida.touba.com.AudioActivity", 0);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        String t = mode.name();
        editor.putString("REPEAT_MODE", t);
        editor.commit();
      }
    }

    if (null != message && message.length() > 0) {
      showToast(message);
    }
  }

  private void showToast(String message) {
    if (null != message && message.length() > 0) {
      // One Toast is reused, so quick successive messages replace its text rather than queueing.
      if (null == toast) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }

      if (null != toast) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  private void updatePlayPauseButtons(boolean playing) {
    // The pause button appears only when playing and the service's list is this one; otherwise the
    // play button shows.
    playing = playing && isPlayingPlaylist();

    if (null == playButton) {
      playButton = (ImageButton) findViewById(R.id.play);
    }

    if (null != playButton) {
      if (playing) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (null == pauseButton) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }

    if (null != pauseButton) {
      if (playing) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  private void playTrack(int index) {
    if (null != playlist) {
      playlist.setCurrentIndex(index);
    }

    // The item is looked up through the adapter, which refreshList must already have set.
    AudioItem item = (AudioItem) getListAdapter().getItem(index);
    if (null != item && null != audioService) {
      audioService.setPlaylist(playlist);
      audioService.prepare();
      audioService.setAutoResume(false);
      // The play intent starts the service with the index; if the connection is not yet marked
      // bound, the same intent is used to bind.
      Intent start = new Intent(audioService.getPlayAction(), null, this,
        audioService.getClass());
      start.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", index);
      startService(start);
      // Cleared so updateSeekBar reads the title from the service again.
      titleView = null;
      if (serviceBound) {
        updateSeekBar();
      } else {
        bindRequested = true;
        bindService(start, playerConnection, Context.BIND_AUTO_CREATE);
      }
    }
  }

  private void setTotalTime(String time) {
    if (null == totalTimeView) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (null != totalTimeView) {
      totalTimeView.setText(time);
    }
  }

  final void expandPlaylist() {
    Intent expand = new Intent(
      "application.khassida.touba.com.Audio53363.PlaylistManager.action.EXPAND",
      null, getApplicationContext(), Audio53363_PlaylistManager.class);

    // A list with the stored modes is registered as the manager's current list; the manager gets
    // the resource array ids, the file name and a flag to save after expanding, and answers with
    // PLAYLIST_EXPANDED or ERROR.
    Playlist newPlaylist = new PlaylistBuilder(this).named("Audio53363/playlist_" + 405191 + "_"
        + 387549
        + "_53363")
      .setLoadMode(PlaylistLoadMode.AUTOMATIC)
      .setMode(getShuffleMode()).setRepeatMode(getRepeatMode())
      .setOwner(getClass().getName())
      .build();

    if (null != newPlaylist) {
      Audio53363_PlaylistManager.setCurrentPlaylist(newPlaylist);
      int fileArrayResId = R.array.Audio53363_track_files;
      int titleArrayResId = R.array.Audio53363_track_titles;
      int descriptionArrayResId = R.array.Audio53363_track_descriptions;
      int trackTypesResId = R.array.Audio53363_track_types;
      expand.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID", fileArrayResId);
      expand.putExtra(
        "application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID",
        titleArrayResId);
      expand.putExtra(
        "application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        descriptionArrayResId);
      expand.putExtra(
        "application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID", trackTypesResId);
      expand.putExtra(
        "application.khassida.touba.com.PlaylistManager.extra.FILENAME",
        "Audio53363_playlist.json");
      expand.putExtra(
        "application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
        true);
      startService(expand);
      // The spinner shows now, or later once the refresh item exists.
      showRefreshProgress();
    } else {
      Toast.makeText(
        this,
        R.string.unable_to_expand_playlist,
        Toast.LENGTH_LONG).show();
      refreshList(getListView());
    }
  }

  final RepeatMode getRepeatMode() {
    RepeatMode repeatMode = null;
    SharedPreferences settings = getSharedPreferences(
      "application.khassida.touba.com.AudioActivity", 0);
    if (settings != null) {
      // Stored name with OFF as default; valueOf throws on an unknown name. The fallbacks below
      // apply only when preferences are unavailable.
      String t = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
      repeatMode = RepeatMode.valueOf(t);
    }
    if (null == repeatMode) {
      if (null != playlist) {
        repeatMode = playlist.getRepeatMode();
      } else if (null != audioService) {
        repeatMode = audioService.getRepeatMode();
      } else {
        repeatMode = RepeatMode.OFF;
      }
    }
    return repeatMode;
  }

  final PlaylistMode getShuffleMode() {
    PlaylistMode playlistMode = null;
    SharedPreferences settings = getSharedPreferences(
      "application.khassida.touba.com.AudioActivity", 0);
    if (settings != null) {
      // Stored name with SEQUENTIAL as default; the fallbacks below apply only when preferences
      // are unavailable.
      String t = settings.getString("PLAYLIST_MODE",
        PlaylistMode.SEQUENTIAL.name());
      playlistMode = PlaylistMode.valueOf(t);
    }
    if (null == playlistMode) {
      if (null != playlist) {
        playlistMode = playlist.getMode();
      } else if (null != audioService) {
        playlistMode = audioService.getShuffleMode();
      } else {
        playlistMode = PlaylistMode.SEQUENTIAL;
      }
    }
    return playlistMode;
  }

  private void savePosition() {
    // Stores the first visible row and its top offset in pixels, so row 12 scrolled 30 pixels up
    // stores 12 and -30, plus the playlist state and current track.
    int index = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    int top = (v == null) ? 0 : v.getTop();
    SharedPreferences settings = getPreferences(0);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);

        if (null != playlist) {
          editor.putString("playerState", playlist.getState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }

        editor.commit();
      }
    }
  }

  final void savePlaylist() {
    Intent save = new Intent(
      "application.khassida.touba.com.Audio53363.PlaylistManager.action.SAVE", null,
      this, Audio53363_PlaylistManager.class);

    save.putExtra(
      "application.khassida.touba.com.PlaylistManager.extra.FILENAME",
      "Audio53363_playlist.json");
    // The current list is set on the manager before SAVE starts, so the service writes this list.
    Audio53363_PlaylistManager.setCurrentPlaylist(playlist);
    startService(save);
  }

  final boolean isPlayingPlaylist() {
    // True only with a bound service whose list matches the activity's.
    return null != audioService && null != playlist
      && playlist.matches(audioService.getPlaylist());
  }

  // True unless the device reports that it has no phone radio
  private boolean hasTelephony() {
    boolean hasPhone = true;
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    if (null != telephonyManager) {
      hasPhone = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    return hasPhone;
  }

  /** Creates an intent to share what's being listened to */
  private Intent createShareIntent() {
    String message = "";
    // With an active service the text is its title, unless that is the no-track string, plus the
    // URI for items that show it; otherwise the playlist's current item is described, and an empty
    // result falls back to the theme name.
    if (null != audioService && audioService.isActive()) {
      String s = audioService.getTitle();
      if (null != s && s.length() > 0
        && !s.equals(getString(R.string.no_track))) {
        message = getString(R.string.listening_to, s);
      }

      AudioItem item = audioService.getCurrentItem();
      if (null != item && item.isShowUri()) {
        if (message.length() > 0) {
          message += " ";
        }

        message += item.getUri();
      }
    } else if (null != playlist && playlist.getCurrentIndex() != -1) {
      AudioItem item = playlist.getCurrentItem();
      message = describeItem(item);
    }
    if (message.length() == 0) {
      String name = ActionBarHelper.getThemeName(this, themeId);
      message = getString(R.string.listening_to, name);
    }
    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
    return sendIntent;
  }

  private String ringtoneTypeName(int ringtoneType) {
    String type = null;
    switch (ringtoneType) {
      case RingtoneManager.TYPE_RINGTONE: {
        type = getString(R.string.ringtone);
      }
      break;
      case RingtoneManager.TYPE_NOTIFICATION: {
        type = getString(R.string.notification_sound);
      }
      break;
      case RingtoneManager.TYPE_ALARM: {
        type = getString(R.string.alarm_sound);
      }
      break;
      default: {
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
    }
    return type;
  }

  private void showRefreshProgress() {
    // Without the menu item the request is remembered in refreshPending for onCreateOptionsMenu.
    if (null != refreshItem) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshPending = false;
    } else {
      refreshPending = true;
    }
  }

  final void hideRefreshProgress() {
    if (null != refreshItem) {
      refreshItem.setActionView(null);
    }
    refreshPending = false;
  }

  void setCurrentTime(String time) {
    if (null == currentTimeView) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (null != currentTimeView) {
      currentTimeView.setText(time);
    }
  }

  final void setTrackTitle(String title) {
    // statusText is updated even when the title view is missing, so the text is kept until the
    // view exists.
    statusText = title;
    if (null == titleView) {
      titleView = (TextView) findViewById(R.id.track_title);
    }
    if (null != titleView) {
      titleView.setText(title);
    }
  }

  final void updateSeekBar() {
    // Looked up on each call, since onStop nulls the field.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (null != seekBar) {
      // Enabled only when the service plays this list; otherwise the bar is disabled and nothing
      // else changes.
      if (null != audioService && isPlayingPlaylist()) {
        seekBar.setEnabled(true);
        if (audioService.isActive()) {
          seekBar.setMax(audioService.getDuration());
          if (null == titleView) {
            setTrackTitle(audioService.getTitle());
          }
          int position = audioService.getPosition();
          // A position or duration of -1 shows 0:00.
          if (position != -1) {
            seekBar.setProgress(position);
            setCurrentTime(TimeFormatter.format(position));
          } else {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }

          int duration = audioService.getDuration();
          if (duration != -1) {
            setTotalTime(TimeFormatter.format(duration));
          } else {
            setTotalTime("0:00");
          }

          if (audioService.isPlayingNow()) {
            // Schedules seekUpdater after one second while the service is playing.
            seekBar.postDelayed(seekUpdater, 1000L);
          }
        } else {
          seekBar.setProgress(0);
        }
        // The change listener is set again on each call.
        seekBar.setOnSeekBarChangeListener(new SeekBarListener8(
          this));
        updatePlayPauseButtons(audioService.isPlayingNow());
      } else {
        seekBar.setEnabled(false);
      }
    }
  }

  static String formatTime(int millis) {
    return TimeFormatter.format(millis);
  }

  static void refreshListFor(Audio53363 activity, ListView listView) {
    activity.refreshList(listView);
  }

  static boolean isCached(Audio53363 activity, String uri) {
    // True only when the cache service is bound and a file exists at its cache path; a null or
    // empty URI gives false.
    return activity.audioCacheService != null && uri != null && uri.length() > 0
      && new File(activity.audioCacheService.getCachePath(uri)).exists();
  }

  // Hands the new playlist to the service, keeping the service's current track selected in it
  static void syncServicePlaylist(Audio53363 activity, Playlist newPlaylist) {
    if (activity.audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = activity.audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.resetCache();
        // When the service's list is not the activity's own, the new list must match it or nothing
        // is handed over. The service's current track is then found in the new list: by the
        // service's index if that still holds the same item, else by item, then by URI. Example:
        // service at index 4 whose item sits at 6 in the new list selects 6.
        if (!servicePlaylist.sameAs(activity.playlist)) {
          if (!servicePlaylist.matches(newPlaylist)) {
            return;
          }
          int index = servicePlaylist.getCurrentIndex();
          if (index == -1
            || !AudioItem.isSameItem(servicePlaylist.getItem(index),
              activity.audioService.getCurrentItem())) {
            AudioItem item = activity.audioService.getCurrentItem();
            if (item != null) {
              index = newPlaylist.indexOf(item);
              if (index == -1) {
                index = newPlaylist.indexOfUri(item.getUri());
              }
            } else {
              index = -1;
            }
          }
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // The new list takes over the service's player state.
        newPlaylist.setState(activity.audioService.getState());
      }
      // Without a service playlist the new list is handed over directly.
      activity.audioService.setPlaylist(newPlaylist);
      activity.audioService.prepare();
    }
  }

  static void showPlayPause(Audio53363 activity, boolean playing) {
    activity.updatePlayPauseButtons(playing);
  }

  static void showCurrentTime(Audio53363 activity, String time) {
    activity.setCurrentTime(time);
  }

  static void stopTimeBlinking(Audio53363 activity) {
    // Stops the blinking of a paused track's time and shows it. The ticker needs the current-time
    // view, which setCurrentTime looks up on first use; until then nothing changes.
    if (activity.progressHelper != null && activity.currentTimeView != null) {
      activity.progressHelper.stopBlinking();
      activity.currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  static void resetSeekBar(Audio53363 activity) {
    // Looks the seek bar up again if onStop cleared it; the time resets even when there is no bar.
    if (activity.seekBar == null) {
      activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
    }
    if (activity.seekBar != null) {
      activity.seekBar.setProgress(0);
    }
    activity.setCurrentTime("0:00");
  }

  static void startTimeBlinking(Audio53363 activity) {
    // Starts blinking the elapsed time through the ticker; stopTimeBlinking ends it.
    if (activity.progressHelper != null) {
      activity.progressHelper.startBlinking();
    }
  }

  static void updateModeIndicators(Audio53363 activity) {
    // Both icons follow the modes stored in preferences.
    activity.updateShuffleIndicator(activity.getShuffleMode());
    activity.updateRepeatIndicator(activity.getRepeatMode());
  }

  static void playFirstTrack(Audio53363 activity) {
    activity.playTrack(0);
  }

  // The log flag, read where the helpers once logged.
  static boolean updateSeekBarView() {
    return enabledByDefault;
  }

  /**
   * Returns the same flag as updateSeekBarView.
   */
  static boolean getPlaylistIndex() {
    return enabledByDefault;
  }

  void refreshTrackInfo() {
    // Clears the item whose metadata was being read, so onSaveInstanceState no longer stores it.
    trackInfoItem = null;
  }

  void prepareTrackInfoDialog() {
    // Resets the saved scroll offset of the track info dialog.
    trackInfoScrollY = 0;
  }
}
