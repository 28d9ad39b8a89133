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
 * List screen for one fixed playlist built from the Audio53318 track resource arrays. It drives
 * AudioService through start intents and follows its state through three broadcast receivers,
 * which are registered in onStart() and dropped in onStop(). The playlist on screen and the
 * service's playlist can be different objects. Most controls command the service only while
 * isPlayingPlaylist() is true; otherwise they just move the marker on screen.
 */
public class Audio53318 extends SherlockListActivity implements
    android.view.View.OnClickListener {

  /**
   * Dialog IDs for showDialog(); they must stay different from 0, which onCreateDialog() hands to
   * AboutDialog.
   */
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_GET_TRACK_INFO = 3;

  private static boolean logEnabled = true;

  private static ThemeHelper themeHelper = new ThemeHelper();

  // The ID of the current theme.
  int themeId = -1;

  // The playlist shown in the GUI.
  Playlist playlist;

  /**
   * Replaced from PodcastPreferences on every onStart(), so STREAM holds only until the first
   * start.
   */
  private PlaybackMode playbackSource = PlaybackMode.STREAM;

  private Toast statusToast = null;

  // The service that plays the music.
  AudioService audioService;

  // The service that downloads and deletes music files.
  AudioCacheService audioCacheService;

  // True if the service is currently connected, false it not.
  boolean serviceConnected = false;

  // True if a request was made to the OS to connect to the service,
  // false if not.
  private boolean bindRequested = false;

  // True if "Set as Ringtone..." is enabled, false if not.
  private boolean ringtoneEnabled = true;

  // True if "Set as Notification Sound..." is enabled, false if not.
  private boolean notificationEnabled = true;

  // True if "Set as Alarm Sound..." is enabled, false if not.
  private boolean alarmEnabled = true;

  // True if "Share..." is enabled, false if not.
  private boolean shareEnabled = true;

  // True if the Share item is shown in the options menu, false if not.
  private boolean shareMenuEnabled = true;

  boolean exitRequested = false;

  boolean serviceReady;

  // The playlist manager receiver, or null if none.
  private Audio53318$PlaylistManagerReceiver playlistManagerReceiver;

  // The audio service receiver, or null if none.
  private Audio53318$AudioServiceReceiver audioServiceReceiver;

  // The ringtone receiver, or null if none.
  private Audio53318$SetRingtoneReceiver ringtoneReceiver;

  // The audio cache service receiver, or null if none.
  private Audio53318$AudioCacheServiceReceiver cacheReceiver;

  // Offset added to list positions to get playlist indexes.
  private int listOffset;

  /**
   * Created during construction on the main thread, so the runnables posted from onPrepareDialog()
   * run on the UI thread after that method returns.
   */
  private final Handler handler = new Handler();

  // The rotation of the default display when the Activity was created.
  private int displayRotation = -1;

  /**
   * Returns a "listening to" text describing the specified item.
   *
   * @param item
   *          the AudioItem whose description we want to create.
   * @return a description of this AudioItem.
   */
  private String describeTrack(AudioItem item) {
    // Stays empty when item is null or has neither a title nor a URI; even then it is passed into
    // the listening_to format below.
    String trackDescription = "";
    if (item != null) {
      String title = item.getTitle();
      if (title != null && title.length() > 0) {
        // Example: title "Song", artist "Ann", no album and year "1999" give "Song (Ann, 1999)".
        // With only a year the result is "Song (1999)".
        trackDescription = title;

        boolean showArtist = false;
        boolean showAlbum = false;
        boolean showYear = false;

        String trackArtist = item.getArtist();
        String trackAlbum = item.getAlbum();
        String trackYear = item.getYear();

        if (trackArtist != null && trackArtist.length() > 0) {
          showArtist = true;
        }
        if (trackAlbum != null && trackAlbum.length() > 0) {
          showAlbum = true;
        }
        if (trackYear != null && trackYear.length() > 0) {
          showYear = true;
        }

        // Parentheses are added only when at least one of artist, album or year is non-empty, so a
        // bare title never ends in "()".
        if (showArtist || showAlbum || showYear) {
          trackDescription += " (";
          if (showArtist) {
            trackDescription += trackArtist;
            if (showAlbum) {
              trackDescription += ", ";
              trackDescription += trackAlbum;
            }
            if (showYear) {
              trackDescription += ", ";
              trackDescription += trackYear;
            }
          } else if (showAlbum) {
            trackDescription += trackAlbum;
            if (showYear) {
              trackDescription += ", ";
              trackDescription += trackYear;
            }
          } else {
            trackDescription += trackYear;
          }
          trackDescription += ")";
        }

        // A shareable URI is appended after a single space, so the result reads "Song (Ann)"
        // followed by the URI.
        if (item.hasShareableUri()) {
          if (trackDescription.length() > 0) {
            trackDescription += " ";
          }
          trackDescription += item.getUri();
        }

      } else {
        // Without a title the URI alone describes the track, and artist, album and year are
        // ignored.
        String uri = item.getUri();
        if (uri != null && uri.length() > 0) {
          trackDescription = item.getUri();
        }
      }
    }
    // The result is always wrapped in listening_to, even when trackDescription is empty.
    String longTrackDescription = getString(R.string.listening_to,
        trackDescription);
    return longTrackDescription;
  }

  /**
   * Sets the track at the specified position as the device's ringtone,
   * notification sound or alarm sound.
   *
   * @param position
   *          the position of the track in the playlist.
   * @param requestedType
   *          the RingtoneManager type to set.
   */
  private void setAsSound(int position, int requestedType) {

    // Checks run in a fixed order and stop at the first failure, each with its own toast: external
    // storage mounted, playlist present, item found at a valid index, not a live stream, and
    // telephony for ringtones only.
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

      if (playlist != null) {
        AudioItem item = null;
        if (playlist.isValidIndex(position)) {
          item = playlist.getItem(position);
        }

        if (item != null) {
          boolean canSetSound = true;

          // Live streams are refused for every sound type; canSetSound blocks the remaining steps.
          if (item.getTrackType().isLiveStream()) {
            canSetSound = false;

            Toast.makeText(
                Audio53318.this,
                getString(R.string.unable_to_set_live_stream,
                    ringtoneTypeLabel(requestedType)), Toast.LENGTH_LONG)
                .show();
          }

          if (canSetSound) {
            // Only TYPE_RINGTONE needs telephony. Notification and alarm sounds are still allowed
            // on such a device.
            if (!hasTelephony() && requestedType == RingtoneManager.TYPE_RINGTONE) {
              canSetSound = false;

              // A ringtone is not set on a device without telephony.
              Toast.makeText(Audio53318.this,
                  R.string.unable_to_set_ringtone_on_wifi,
                  Toast.LENGTH_LONG).show();
            }
          }

          if (canSetSound) {
            // SetRingtoneService does the work. Its RINGTONE_SET or ERROR broadcast reaches
            // ringtoneReceiver only between onStart() and onStop().
            Intent intent = new Intent(Audio53318.this, SetRingtoneService.class);
            intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM",
                item);
            intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER",
                playlist.getFolder());
            intent.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE",
                requestedType);

            startService(intent);
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item,
              Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
            .show();
      }
    } else {
      Toast.makeText(
          Audio53318.this,
          getString(R.string.unable_to_set_no_external_storage,
              ringtoneTypeLabel(requestedType)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Starts the playlist manager service to re-load the playlist.
   *
   * @param maxAgeMillis
   *          return the playlist if it is not older than this many
   *          millisecs, otherwise re-parse it.
   */
  private void requestPlaylistLoad(long maxAgeMillis) {

    // The reply comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. On PLAYLIST_NOT_LOADED the
    // receiver calls expandPlaylist(). With maxAgeMillis 0, any saved copy counts as too old.
    Intent intent = new Intent(
        "application.khassida.touba.com.Audio53318.PlaylistManager.action.LOAD",
        null, this, Audio53318_PlaylistManager.class);
    // expandPlaylist() and savePlaylist() use the same file name. Changing it in only one place
    // splits the saved playlist state.
    intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME",
        "Audio53318_playlist.json");
    intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS",
        maxAgeMillis);
    startService(intent);
  }

  /**
   * Updates the ListActivity with the list of tracks in the current
   * playlist.
   *
   * @param lv
   *          the ListView to refresh.
   */
  void refreshListAdapter(ListView lv) {
    if (lv != null) {
      // The adapter is created once. Later calls only swap its playlist, so the ListView keeps the
      // same adapter.
      if (getListAdapter() == null) {
        PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
            R.layout.audio_list_row_audio53318);
        setListAdapter(adapter);
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }

      // listIndex and listTop are written by savePlaybackPosition(). They are a list position and
      // a pixel offset, and both default to 0, the top of the list.
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        int listIndex = prefs.getInt("listIndex", 0);
        int listTop = prefs.getInt("listTop", 0);

        getListView().setSelectionFromTop(listIndex, listTop);
      }

      // needsSync is consumed once and cleared whether or not playback starts. Track 0 is played
      // only if the service is ready, or if it is paused on a different playlist.
      if (needsSync && playlist != null && audioService != null) {
        boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

        if (audioService.isReady()
            || (audioService.isPaused() && !isSamePlaylist)) {
          playTrackAt(0);
        }
        needsSync = false;
      }
    }
  }

  // The pending playlist task, or null if none.
  PlaylistBuilder loadingTask;

  /**
   * Update the "shuffle mode" indicator.
   *
   * @param pMode
   *          the PlaylistMode (either SHUFFLE or SEQUENTIAL) to display
   *          in the "shuffle" indicator.
   */
  private void updateShuffleIcon(PlaylistMode pMode) {

    ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);

    if (iv != null) {
      // Anything other than SHUFFLE shows the "off" icon.
      switch (pMode) {
      case SHUFFLE:
        iv.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_shuffle_on));
        break;

      case SEQUENTIAL:
      default:
        iv.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_shuffle_off));
        break;
      }
    }
  }

  /**
   * Set the "shuffle mode" to the specified value.
   *
   * @param pMode
   *          the new PlaylistMode (either SHUFFLE or SEQUENTIAL).
   * @param message
   *          an optional status message to display to the user, or null
   *          if no message should be displayed.
   */
  private void setShuffleMode(PlaylistMode pMode, String message) {

    // The GUI playlist and the service playlist each get the mode because they can be separate
    // objects. Updating only one would let the icon and the actual playback disagree.
    if (playlist != null) {
      playlist.setPlaylistMode(pMode);

      if (pMode == PlaylistMode.SHUFFLE) {
        // reshuffle the playlist
        playlist.shuffle();
      }
    }

    Playlist servicePlaylist = null;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    }
    if (servicePlaylist != null) {
      servicePlaylist.setPlaylistMode(pMode);

      if (pMode == PlaylistMode.SHUFFLE) {
        // The service playlist is reshuffled only when hasSameShuffle() reports a different order
        // from the GUI playlist. This keeps a shared or already matching playlist from being
        // shuffled a second time, which would make the list order and the playback order differ.
        boolean servicePlaylistIsCurrent = false;
        if (playlist != null) {
          servicePlaylistIsCurrent = servicePlaylist
              .hasSameShuffle(playlist);
        }
        if (!servicePlaylistIsCurrent) {
          // reshuffle the playlist
          servicePlaylist.shuffle();
        }
      }
    }

    updateShuffleIcon(pMode);

    // getShuffleMode() reads this preferences file and PLAYLIST_MODE key back, so the choice
    // survives restarts. The mode is stored with name() and read with valueOf(), so renaming an
    // enum constant makes an old stored value unreadable.
    SharedPreferences prefs = getSharedPreferences(
        "application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", pMode.name());
        editor.commit();
      }
    }

    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Update the "repeat mode" indicator.
   *
   * @param mode
   *          the RepeatMode (either OFF, ONE_TRACK, or ALL_TRACKS) to
   *          display in the "repeat" indicator.
   */
  private void updateRepeatIcon(RepeatMode mode) {
    ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);

    if (iv != null) {
      // A null mode would throw in this switch. Callers in this class pass a constant or the
      // result of getRepeatMode().
      switch (mode) {
      case OFF:
        iv.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_off));
        break;
      case ONE_TRACK:
        iv.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_one));
        break;
      case ALL_TRACKS:
        iv.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_all));
        break;
      default:
        iv.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_off));
        break;
      }
    }
  }

  /**
   * Set the "repeat mode" to the specified value.
   *
   * @param pMode
   *          the new RepeatMode (either ALL_TRACKS, ONE_TRACK, or OFF).
   * @param message
   *          an optional status message to display to the user, or null
   *          if no message should be displayed.
   */
  private void setRepeatMode(RepeatMode pMode, String message) {
    // The service and the GUI playlist are updated separately because they can be different
    // objects.
    if (audioService != null) {
      audioService.setRepeatMode(pMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(pMode);
    }

    updateRepeatIcon(pMode);

    // Stored under REPEAT_MODE for getRepeatMode(). It has the same name()/valueOf() coupling as
    // the shuffle setting.
    SharedPreferences prefs = getSharedPreferences(
        "application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", pMode.name());
        editor.commit();
      }
    }

    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Displays a message to the user.
   *
   * @param message
   *          the message to display, or null to skip display.
   */
  private void showToast(String message) {
    if (message != null && message.length() > 0) {
      // One Toast is created lazily and reused. Quick repeated toggles therefore replace the
      // visible text instead of queueing one toast per click.
      if (statusToast == null) {
        statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (statusToast != null) {
        statusToast.setText(message);
        statusToast.show();
      }
    }
  }

  /**
   * Updates the "Play"/"Pause" button.
   *
   * @param isPlaying
   *          true if music is playing, false if not.
   */
  void updatePlayPauseButtons(boolean isPlaying) {

    // Pause is shown only when the service is playing and its playlist is the one on screen;
    // otherwise Play is shown. Exactly one of the two buttons is visible.
    boolean isPlayingPlaylist = false;
    if (isPlaying) {
      isPlayingPlaylist = isPlayingPlaylist();
    }

    // Both button lookups are cached in fields after the first successful find.
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (isPlayingPlaylist) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (isPlayingPlaylist) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  // The "Play" button.
  private ImageButton playButton;

  // The "Pause" button.
  private ImageButton pauseButton;

  /**
   * Starts playing, as though the user had selected the specified item
   * and clicked "Play".
   *
   * @param position
   *          the index of the track to play.
   */
  void playTrackAt(int position) {

    // The current index is set first, so the playlist handed to the service below already points
    // at this track.
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }

    AudioItem item = (AudioItem) getListAdapter().getItem(position);

    if (item != null && audioService != null) {

      // The service is switched to the GUI playlist before the play intent is sent, so TRACK_INDEX
      // refers to this playlist. Auto-resume is turned off on every explicit play.
      audioService.setPlaylist(playlist);
      audioService.syncPlaylist();
      audioService.setAutoResume(false);

      Intent intent = new Intent(audioService.getPlayAction(), null,
          this, audioService.getClass());
      intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", position);
      startService(intent);

      // Clearing the cached view makes updatePlaybackUi() reload the title from the service,
      // because it sets the title only while trackTitleView is null.
      trackTitleView = null;
      // While not yet connected, the play intent itself is used to bind. bindRequested keeps
      // onStart() from issuing a second bind.
      if (!serviceConnected) {
        // We set this flag to true so we know to expect our
        // onServiceConnected() method to be called.
        bindRequested = true;
        bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
      } else {
        updatePlaybackUi();
      }

    }
  }

  // Shows the current position within the track.
  TextView currentTimeView;

  // Shows the length of the track.
  private TextView totalTimeView;

  // View containing track title to display to user.
  private TextView trackTitleView;

  // Seeker bar showing how far into current track we've played.
  SeekBar seekBar;

  /**
   * Updates the text that shows the current time offset within the track
   * that is currently playing.
   *
   * @param text
   *          the text to display.
   */
  void setCurrentTimeText(String text) {

    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }

    if (currentTimeView != null) {
      currentTimeView.setText(text);
    }
  }

  /**
   * Sets the new value for the track title, and updates the GUI.
   *
   * @param titleStr
   *          the new track title (or other status text) to display to
   *          the user, or "" if there is no text to display to the user.
   */
  final void setTrackTitle(String titleStr) {
    // statusText is stored even when the view cannot be found, so onSaveInstanceState() and the
    // receivers see the latest text.
    statusText = titleStr;

    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }

    if (trackTitleView != null) {
      trackTitleView.setText(titleStr);
    }
  }

  /**
   * Updates the text that displays the length of the currently-playing
   * track.
   *
   * @param text
   *          the text to display.
   */
  private void setTotalTimeText(String text) {

    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }

    if (totalTimeView != null) {

      totalTimeView.setText(text);
    }
  }

  /**
   * Returns the "friendly name" of the specified "ringtone type" for
   * use in GUI elements.
   *
   * @param ringtoneType
   *          one of the following values:
   *
   *          TYPE_ALARM, TYPE_NOTIFICATION, TYPE_RINGTONE
   * @return the friendly name of the specified "ringtone type."
   * @throws IllegalArgumentException
   *           if the value is unrecognized.
   */
  private String ringtoneTypeLabel(int ringtoneType) {
    String typeLabel = "";
    switch (ringtoneType) {
    case RingtoneManager.TYPE_ALARM:
      typeLabel = getString(R.string.alarm_sound);
      break;

    case RingtoneManager.TYPE_NOTIFICATION:
      typeLabel = getString(R.string.notification_sound);
      break;

    case RingtoneManager.TYPE_RINGTONE:
      typeLabel = getString(R.string.ringtone);
      break;

    // Callers in this class pass only the three RingtoneManager constants above. Any other value
    // throws before a toast can be built.
    default:
      throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    return typeLabel;

  }

  /**
   * Asynchronously starts expanding the playlist.
   */
  final void expandPlaylist() {

    Intent intent = new Intent(
        "application.khassida.touba.com.Audio53318.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Audio53318_PlaylistManager.class);

    // This local playlist shadows the field. The field is replaced only when the PLAYLIST_EXPANDED
    // broadcast arrives.
    Playlist playlist = new PlaylistBuilder(this)
        .setId("Audio53318/playlist_405191_387549_53318")
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlaylistMode(getShuffleMode())
        .setRepeatMode(getRepeatMode())
        .setOwner(getClass().getName())
        .build();

    if (playlist != null) {
      // The manager receives the playlist through a static setter rather than the intent, so it
      // must be set before startService().
      Audio53318_PlaylistManager.setPlaylist(playlist);

      // Pass the resource IDs to the Playlist Manager.
      intent.putExtra(
          "application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID",
          R.array.Audio53318_track_files);
      intent.putExtra(
          "application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Audio53318_track_titles);
      intent.putExtra(
          "application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Audio53318_track_descriptions);
      intent.putExtra(
          "application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Audio53318_track_types);

      intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME",
          "Audio53318_playlist.json");
      // SAVE_AFTER_EXPANDING makes the manager write the result to the same JSON file that
      // requestPlaylistLoad() reads.
      intent.putExtra(
          "application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

      startService(intent);

      // The indicator stays until the receiver gets PLAYLIST_EXPANDED, or an ERROR whose status is
      // ERROR_EXPANDING.
      showRefreshProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist,
          Toast.LENGTH_LONG).show();

      // When the builder returns null, the list is redrawn from the existing playlist field.
      refreshListAdapter(getListView());
    }
  }

  /**
   * Returns the "Repeat Mode" that was used during the prior foreground
   * session, or the default "Repeat Mode" if there was no prior session.
   *
   * @return the RepeatMode to apply to the playlist.
   */
  final RepeatMode getRepeatMode() {
    RepeatMode mode = null;
    SharedPreferences prefs = getSharedPreferences(
        "application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      // valueOf() never returns null; for a stored name that is no longer a constant it throws.
      // The fallbacks below therefore run only when prefs is null. With nothing stored, the
      // default is OFF.
      mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
          RepeatMode.OFF.name()));
    }

    if (mode == null) {

      // fall back to other defaults
      if (playlist != null) {
        mode = playlist.getRepeatMode();
      } else if (audioService != null) {
        mode = audioService.getRepeatModeDefault();
      } else {
        mode = RepeatMode.OFF;
      }
    }

    return mode;
  }

  /**
   * Returns the "Shuffle Mode" that was used during the prior foreground
   * session, or the default "Shuffle Mode" if there was no prior
   * session.
   *
   * @return the PlaylistMode to apply to the playlist.
   */
  final PlaylistMode getShuffleMode() {
    PlaylistMode mode = null;
    SharedPreferences prefs = getSharedPreferences(
        "application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      // Same rule as getRepeatMode(): valueOf() throws rather than returning null, and with
      // nothing stored the default is SEQUENTIAL.
      mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
          PlaylistMode.SEQUENTIAL.name()));
    }

    if (mode == null) {

      // fall back to other defaults
      if (playlist != null) {
        mode = playlist.getPlaylistMode();
      } else if (audioService != null) {
        mode = audioService.getPlaylistModeDefault();
      } else {
        mode = PlaylistMode.SEQUENTIAL;
      }
    }

    return mode;
  }

  /**
   * Saves the current scroll position and playlist state, so we can
   * restore them the next time we re-start the Activity.
   */
  private void savePlaybackPosition() {
    // Saves the first visible row and its top pixel offset, for example index 12 with top -30 when
    // row 12 is scrolled 30 pixels above the list edge. refreshListAdapter() restores both with
    // setSelectionFromTop().
    int savedListIndex = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    // An empty list has no child 0, so the offset falls back to 0.
    int savedListTop = v == null ? 0 : v.getTop();

    // getPreferences() is this Activity's own file, separate from the shared AudioActivity file
    // that holds the shuffle and repeat modes.
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", savedListIndex);
        editor.putInt("listTop", savedListTop);

        // playerState and currentTrack are written only while a playlist exists.
        if (playlist != null) {
          editor.putString("playerState", playlist.getPlayerState()
              .name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }

        editor.commit();
      }
    }
  }

  /**
   * Returns true if the playlist shown in the GUI is the playlist that
   * the service is playing.
   *
   * @return true if the current playlist is the service's playlist,
   *         false if not.
   */
  final boolean isPlayingPlaylist() {
    // Returns false when either side is null. The controls use it to decide between commanding the
    // service and only moving the marker on screen.
    return (audioService != null && playlist != null && playlist
        .isSamePlaylist(audioService.getPlaylist()));
  }

  /**
   * Returns true if this device has telephony (or if that cannot be
   * determined).
   *
   * @return false if this device is WiFi-only, true otherwise.
   */
  private boolean hasTelephony() {

    boolean hasTelephony = false;

    TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

    // A null TelephonyManager counts as telephony. Ringtone options are hidden only when the
    // device positively reports PHONE_TYPE_NONE.
    if (telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
      hasTelephony = true;
    }

    return hasTelephony;
  }

  /**
   * Returns an Intent that shares what the user is listening to.
   *
   * @return a "Share..." Intent.
   */
  private Intent createShareIntent() {
    String trackTitle = "";

    // If we're actively playing a track, use its info, not the track
    // that's set as the current track in the playlist.
    if (audioService != null && audioService.isActive()) {
      String value = audioService.getTrackTitle();
      if (value != null && value.length() > 0) {
        if (!value.equals(getString(R.string.no_track))) {
          // Only display track title if it is something meaningful.
          trackTitle = getString(R.string.listening_to, value);
        }
      }

      AudioItem item = audioService.getCurrentItem();

      if (item != null && item.hasShareableUri()) {
        if (trackTitle.length() > 0) {
          trackTitle += " ";
        }
        trackTitle += item.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      trackTitle = describeTrack(playlist.getCurrentItem());
    }

    // Last fallback is the app title inside listening_to.
    if (trackTitle.length() == 0) {
      trackTitle = getString(R.string.listening_to,
          ActionBarHelper.getAppTitle(this, themeId));
    }

    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);

    return shareIntent;
  }

  // The refresh item, or null if the refresh action is not shown.
  private MenuItem refreshItem;

  // True if we need to show a refresh progress indicator once the
  // refresh item is available, false if not.
  private boolean refreshPending;

  /**
   * Shows the playlist-refresher progress indicator.
   */
  private void showRefreshProgress() {
    // The refresh menu item may not exist yet when loading starts in onCreate(). refreshPending
    // remembers the request, and onCreateOptionsMenu() applies it once the item is found. The flag
    // is also saved across recreation.
    if (refreshItem != null) {
      refreshItem
      .setActionView(R.layout.actionbar_indeterminate_progress);
      refreshPending = false;
    } else {
      refreshPending = true;
    }
  }

  /**
   * Hides the playlist-refresher progress indicator.
   */
  final void hideRefreshProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    // The pending flag is cleared even without a menu item, so a finished or failed refresh never
    // shows progress later.
    refreshPending = false;
  }

  /**
   * The "Background Image" widget.
   */
  private ImageView backgroundImage;

  /**
   * Asks the playlist manager to save the current playlist.
   */
  final void savePlaylist() {
    Intent intent = new Intent(
        "application.khassida.touba.com.Audio53318.PlaylistManager.action.SAVE",
        null, this, Audio53318_PlaylistManager.class);

    intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME",
        "Audio53318_playlist.json");
    // The manager saves whatever playlist was last set through this static setter, so it must come
    // before startService().
    Audio53318_PlaylistManager.setPlaylist(playlist);

    startService(intent);
  }

  /**
   * Called when an activity launched from this activity exits.
   *
   * @param requestCode
   *          the request that was submitted to the activity.
   * @param resultCode
   *          the result.
   * @param data
   *          the returned Intent.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // ActivityHooks is told before the default back handling finishes the Activity.
    ActivityHooks.backPressed(this);
    super.onBackPressed();
  }

  /**
   * Called when the user clicks on a button.
   *
   * @param view
   *          a View object representing the button.
   */
  @Override
  public void onClick(View view) {
    if (view != null) {
      int viewId = view.getId();

      if (viewId == R.id.play) {
        // Play always hands the GUI playlist to the service first, so pressing it switches
        // playback to the list on screen. The track is the playlist's current index, or 0 when
        // there is no playlist.
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.syncPlaylist();

          Intent intent = new Intent(audioService.getPlayAction(),
              null, this, audioService.getClass());

          intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX",
              (playlist != null ? playlist.getCurrentIndex() : 0));
          // PLAYER_TYPE 0 is the same value sent when binding in onStart().
          intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
          startService(intent);
        }
      } else if (viewId == R.id.pause) {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getPauseAction(),
              null, this, audioService.getClass());
          startService(intent);
        }
      } else if (viewId == R.id.stop) {
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(),
              null, this, audioService.getClass());
          startService(intent);
        }
      } else if (viewId == R.id.prev) {
        // audioService is non-null inside this branch because isPlayingPlaylist() checks it.
        if (isPlayingPlaylist()) {
          Intent intent = new Intent(audioService.getPreviousAction(),
              null, this, audioService.getClass());
          startService(intent);
        } else if (playlist != null) {
          // This is not the active playlist: just move the playlist
          // selection marker back to the previous track.
          playlist.moveToPrevious();

          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
          .show();
        }
      } else if (viewId == R.id.next) {
        if (isPlayingPlaylist()) {
          Intent intent = new Intent(audioService.getNextAction(),
              null, this, audioService.getClass());
          startService(intent);
        } else if (playlist != null) {
          // This is not the active playlist: just move the playlist
          // selection marker forward to the next track.
          playlist.moveToNext(AdvanceReason.MANUAL);

          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
          .show();
        }
      } else if (viewId == R.id.indicator_shuffle_box) {
        // toggle shuffle mode
        PlaylistMode currentMode = getShuffleMode();
        // The toggle reads the saved mode rather than the playlist's, so it works before any
        // playlist has loaded.
        if (currentMode == PlaylistMode.SEQUENTIAL) {
          setShuffleMode(
              PlaylistMode.SHUFFLE,
              getString(R.string.audio_shuffle_is_on));
        } else {
          setShuffleMode(
              PlaylistMode.SEQUENTIAL,
              getString(R.string.audio_shuffle_is_off));
        }
      } else if (viewId == R.id.indicator_repeat_box) {
        // toggle repeat mode
        RepeatMode currentMode = getRepeatMode();
        // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
        switch (currentMode) {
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
  }

  /**
   * Called when the user selects an item in the context menu.
   *
   * @param item
   *          the selected MenuItem.
   * @return true if the item was handled.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean result;

    // The group ID tells which action was selected; the item ID holds
    // the list position of the track.
    int trackId = item.getItemId();
    // Group IDs: 1 ringtone, 2 notification, 3 alarm, 4 share, 6 track info, 11 download and play,
    // 12 download, 13 cancel download, 14 and 15 play, 16 pause, 17 stop, 18 restart from 0:00, 19
    // delete cached file. onCreateContextMenu() adds only groups 1, 2, 3, 4 and 6. An item ID of
    // -1 goes straight to super.
    if (trackId != -1) {
      // Item IDs hold adapter positions (see onCreateContextMenu()), so listOffset is added to get
      // the playlist index.
      int trackIndex = listOffset + trackId;

      switch (item.getGroupId()) {
      case 1:
        // The enabled flags are checked again here, so an item disabled after the menu was built
        // does nothing.
        if (ringtoneEnabled) {
          setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;

      case 2:
        if (notificationEnabled) {
          setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;

      case 3:
        if (alarmEnabled) {
          setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
        }
        break;

      case 4:
        if (shareEnabled) {
          Intent intent = null;
          if (playlist != null) {
            AudioItem thisItem = playlist.getItem(trackIndex);
            if (thisItem != null) {
              // The share text for a single row comes from describeTrack(), not from the service's
              // live title as in createShareIntent().
              String trackTitle = describeTrack(thisItem);
              if (trackTitle.length() == 0) {
                trackTitle = getString(R.string.listening_to,
                    ActionBarHelper.getAppTitle(this, themeId));
              }

              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
            } else {
              Toast.makeText(this,
                  R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG).show();
              intent = null;
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist,
                Toast.LENGTH_LONG).show();
            intent = null;
          }

          if (intent != null) {
            startActivity(intent);
          }
        }
        break;

      case 6:
        if (playlist != null) {
          AudioItem thisItem = playlist.getItem(trackIndex);
          if (thisItem != null) {
            thisItem.getTrackType().isLiveStream();
            // onPrepareDialog(DIALOG_GET_TRACK_INFO) reads pendingTrackItem to choose and start
            // the info task.
            pendingTrackItem = thisItem;
            showDialog(DIALOG_GET_TRACK_INFO);
          }
        }
        break;

      case 11:
        if (playlist != null) {
          AudioItem thisItem = playlist.getItem(trackIndex);
          // Only downloadable, non-live items are fetched. Without a bound cache service, a
          // DOWNLOAD intent is sent instead. The third download() argument and the AUTOPLAY extra
          // carry the same value in groups 11 and 12.
          if (thisItem != null && thisItem.isDownloadable()
              && !thisItem.getTrackType().isLiveStream()) {
            if (audioCacheService != null) {
              audioCacheService.download(thisItem.getUri(), false, true);
            } else {
              Intent intent = new Intent(
                  "application.khassida.touba.com.AudioCache.action.DOWNLOAD",
                  null, getApplicationContext(),
                  AudioCacheService.class);
              intent.putExtra("application.khassida.touba.com.extra.FROM_URI",
                  thisItem.getUri());
              intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
              startService(intent);
            }
          }
        }
        break;

      case 12:
        if (playlist != null) {
          AudioItem thisItem = playlist.getItem(trackIndex);
          if (thisItem != null && thisItem.isDownloadable()
              && !thisItem.getTrackType().isLiveStream()) {
            if (audioCacheService != null) {
              audioCacheService.download(thisItem.getUri(), false, false);
            } else {
              Intent intent = new Intent(
                  "application.khassida.touba.com.AudioCache.action.DOWNLOAD",
                  null, getApplicationContext(),
                  AudioCacheService.class);
              intent.putExtra("application.khassida.touba.com.extra.FROM_URI",
                  thisItem.getUri());
              intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
              startService(intent);
            }
          }
        }
        break;

      case 13:
        // Cancelling needs the bound cache service; unlike download and delete, there is no intent
        // fallback.
        if (playlist != null && audioCacheService != null) {
          AudioItem thisItem = playlist.getItem(trackIndex);
          if (thisItem != null) {
            audioCacheService.cancelDownload(thisItem.getUri());
          }
        }
        break;

      case 14:
        playTrackAt(trackIndex);
        break;

      case 15:
        playTrackAt(trackIndex);
        break;

      case 16:
        // Pause and stop act only when this row is the current track of the playlist the service
        // is playing; otherwise the item does nothing.
        if (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist())
            && playlist.isCurrentIndex(trackIndex)) {
          audioService.syncPlaylist();
          audioService.setAutoResume(false);

          Intent intent = new Intent(
              audioService.getPauseAction(), null,
              this, audioService.getClass());
          startService(intent);
        }
        break;

      case 17:
        if (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist())
            && playlist.isCurrentIndex(trackIndex)) {
          audioService.syncPlaylist();
          audioService.setAutoResume(false);

          Intent intent = new Intent(
              audioService.getStopAction(), null,
              this, audioService.getClass());
          startService(intent);
        }
        break;

      case 18:
        if (audioService != null && playlist != null) {
          boolean positionReset;
          // For the active track, playback seeks to 0 and the saved position is zeroed. For any
          // other track, only the saved position under getTrackKey() is zeroed. Rows are redrawn
          // only when something was reset.
          if (playlist.isSamePlaylist(audioService.getPlaylist())
              && playlist.isCurrentIndex(trackIndex)) {
            // This is the active track: restart it from 0:00.
            audioService.syncPlaylist();
            audioService.setAutoResume(false);
            audioService.seekTo(0);

            if (audioCacheService != null) {
              audioCacheService.savePosition(playlist.getTrackKey(trackIndex), 0);
            }
            positionReset = true;
          } else if (audioCacheService != null) {
            audioCacheService.savePosition(playlist.getTrackKey(trackIndex), 0);
            positionReset = true;
          } else {
            positionReset = false;
          }

          if (positionReset) {
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;

      case 19:
        if (playlist != null) {
          AudioItem thisItem = playlist.getItem(trackIndex);
          if (thisItem != null) {
            if (audioCacheService != null) {
              audioCacheService
              .deleteCached(thisItem.getUri());
            } else {
              Intent intent = new Intent(
                  "application.khassida.touba.com.AudioCache.action.DELETE",
                  null, getApplicationContext(),
                  AudioCacheService.class);
              intent.putExtra("application.khassida.touba.com.extra.FROM_URI",
                  thisItem.getUri());
              startService(intent);
            }
          }
        }
        break;

      default:
        // Unknown groups return super's result directly.
        return super.onContextItemSelected(item);
      }
      result = true;
    } else {
      result = super.onContextItemSelected(item);
    }

    return result;
  }

  /**
   * Called when the Activity is first created.
   *
   * @param savedInstanceState
   *          the Bundle that was packed by onSaveInstanceState(), or
   *          null if none.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    // NO_ID keeps the ID from the music_controls layout on the inflated root, instead of replacing
    // it.
    ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);

    if (controlsStub != null) {
      controlsStub.setLayoutResource(R.layout.music_controls);
      controlsStub.setInflatedId(ViewStub.NO_ID);
      View inflatedView = controlsStub.inflate();

      if (inflatedView == null) {
        controlsStub.setVisibility(View.GONE);
      } else {
        TextView trackTitle = (TextView) inflatedView
            .findViewById(R.id.track_title);
        if (trackTitle != null) {
          try {
            trackTitle.setTextColor(ColorParser
                .parseColor("#bebebe"));
          } catch (IllegalArgumentException exc) {
            // ignore; the color from the layout is kept.
          }
        }
      }
    }

    // All buttons wired here send their clicks to onClick(View).
    if (playButton == null) {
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

    // -1 means the theme has not been looked up yet.
    if (themeId == -1) {
      themeId = ActionBarHelper.getThemeId(this);
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.applyStyle(actionBar, false,
          themeHelper.getStyle(this, "gallery"));
      ActionBarHelper.applyTheme(this, actionBar, themeId);
    }

    ListView lv = getListView();
    registerForContextMenu(lv); // Turn on context menu.

    backgroundImage = (ImageView) findViewById(R.id.background_image);

    if (backgroundImage != null) {
      ImageLoader.setImage(backgroundImage, this.getResources(),
          R.drawable.audio53318_background_image);
    }

    View v = findViewById(R.id.background_frosting);
    if (v != null) {
      // ARGB 0x7f333333 is dark gray at alpha 127 of 255, about half transparent, drawn over the
      // background image.
      v.setBackgroundColor(0x7f333333);
    }

    boolean mustRefreshPlaylist = false;

    // Restores the track info dialog state and the refresh flags. The key names must match
    // onSaveInstanceState().
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(
          "GettingTrackInfo");
      // A pending or visible track info dialog forces a fresh parse below, with a maximum age of
      // 0.
      mustRefreshPlaylist = pendingTrackItem != null ? true : showingTrackInfo;

      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      statusText = savedInstanceState.getString("StatusText");
      // Restored text is shown right away, before any service broadcast arrives.
      if (statusText != null) {
        setTrackTitle(statusText);
      }

      refreshPending = savedInstanceState.getBoolean(
          "StartProgressWhenActionReady");
      needsRefreshAction = savedInstanceState.getBoolean(
          "NeedRefreshAction");
      playlistExpandable = savedInstanceState
          .getBoolean("PlaylistIsExpandable");
    }

    // needsSync is cleared on every creation, so refreshListAdapter() does not start playback on
    // its own.
    needsSync = false;
    // While the manager is already loading, no second load is started.
    if (!Audio53318_PlaylistManager.isLoading(this)) {

      playlistExpandable = Playlist.isExpandable(this,
          R.array.Audio53318_track_types,
          R.array.Audio53318_track_files);

      // An expandable playlist comes from the manager, so the field stays null until
      // PLAYLIST_LOADED or PLAYLIST_EXPANDED arrives, and the controls must cope with a null
      // playlist until then. The age limit 86400000 ms is 24 × 60 × 60 × 1000, one day.
      if (playlistExpandable) {
        // start loading the playlist from JSON.

        needsRefreshAction = true;

        // Accept a saved playlist up to one day old, unless track info
        // is showing or pending.
        requestPlaylistLoad(!showingTrackInfo && !mustRefreshPlaylist
            ? 86400000L : 0L);
      } else {
        // The playlist is not expandable, so build it directly from
        // the resources.

        playlist = new PlaylistBuilder(this)
            .setId("Audio53318/playlist_405191_387549_53318")
            .setTrackResources(this,
                R.array.Audio53318_track_files,
                R.array.Audio53318_track_titles,
                R.array.Audio53318_track_descriptions,
                R.array.Audio53318_track_types)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();

        // This playlist is built synchronously, so the list can be filled immediately.
        refreshListAdapter(lv);
      }
    } else {
      // The flags are recomputed only on a fresh start. After recreation, the values restored from
      // the Bundle are kept.
      if (savedInstanceState == null) {
        needsRefreshAction = Playlist.isExpandable(this,
            R.array.Audio53318_track_types,
            R.array.Audio53318_track_files);
        playlistExpandable = needsRefreshAction;
      }

      // Progress is shown again if an expansion that started before recreation is still running.
      if (Audio53318_PlaylistManager
          .isExpanding(this)) {
        showRefreshProgress();
      }
    }

    // Hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    ActivityHooks.created(this);
    ThemeApplier.apply(this);

    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
        .getDefaultDisplay();

    if (display != null) {
      // displayRotation stays -1 when no default display is returned.
      displayRotation = display.getRotation();
    }
  }

  /**
   * Builds the context menu for a track in the list.
   *
   * @param menu
   *          the context menu.
   * @param view
   *          the view for which this context menu is built.
   * @param menuInfo
   *          the adapter info of the selected list item.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view,
      ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);

    AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    // The menu item ID carries the adapter position, not the playlist index;
    // onContextItemSelected() adds listOffset back.
    int trackIndex = adapterMenuInfo.position + listOffset;

    // No entries are added for an index outside the playlist, or while the playlist is still null.
    if (playlist != null && playlist.isValidIndex(trackIndex)) {
      AudioItem sel = playlist.getItem(trackIndex);
      if (sel != null) {
        menu.setHeaderTitle(sel.getTitle());

        // Track info is offered only when the item exists. The sound and share entries are added
        // even if getItem() returned null.
        menu.add(6, adapterMenuInfo.position, 0,
            R.string.audio_context_menu_track_info);

      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // Hide the Ringtone menu item on devices without telephony.
      if (ringtoneEnabled && hasTelephony()) {
        menu.add(1, adapterMenuInfo.position, 0,
            R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(2, adapterMenuInfo.position, 0,
            R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(3, adapterMenuInfo.position, 0,
            R.string.audio_context_menu_alarm_sound);
      }

      if (shareEnabled) {
        menu.add(4, adapterMenuInfo.position, 0,
            R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Called to create dialogs upon the first call to showDialog(int).
   *
   * @param id
   *          the integer ID of the dialog to be created.
   * @return the Dialog that was created.
   */
  @Override
  protected Dialog onCreateDialog(int id) {

    Dialog dialog = null;
    AlertDialog.Builder builder;

    switch (id) {
    case 0:
      dialog = AboutDialog.create(this);
      break;

    case DIALOG_GET_TRACK_INFO:
      ProgressDialog pd = new ProgressDialog(this);
      dialog = pd;
      pd.setMessage(getString(R.string.getting_track_info));
      pd.setIndeterminate(true);

      pd.setOnCancelListener(new CancelTaskOnCancelListener(this));
      break;

    case DIALOG_TRACK_INFO:
      LayoutInflater inflater = LayoutInflater.from(this);
      // The view is kept in trackInfoView because onCreateDialog() runs only once per ID, while
      // onPrepareDialog() refills the same view on every showing.
      trackInfoView = inflater.inflate(
          R.layout.audio_track_info, null);

      builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.track_info_dialog_title).setView(
          trackInfoView).setPositiveButton(android.R.string.ok,
              new DialogClickListener3(this)).setOnCancelListener(
                  new DismissCancelListener(this));

      dialog = builder.create();
      break;

    default:
      dialog = super.onCreateDialog(id);
      break;
    }

    return dialog;
  }

  /**
   * Initializes the contents of the Activity's standard options menu.
   *
   * @param menu
   *          the options menu in which you place your items.
   * @return true to display the menu.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    // The share intent is built when the menu is created, so it describes the track that was
    // current at that moment.
    if (shareMenuEnabled) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
        provider.a("share_history.xml");

        provider.a(createShareIntent());
      }
    } else {
      menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);

    // Show "Refresh" only if the playlist needs it.
    if (needsRefreshAction) {
      // refreshItem is kept only when the action is needed. A progress request left pending by
      // showRefreshProgress() is applied now that the item exists.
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
    ActivityHooks.destroyed(this);

    super.onDestroy();
    stateHelper.stop();

    AudioService previousAudioService = audioService;
    // The info task is cancelled before the references it reports to are cleared.
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }

    // Don't keep a reference to the Service.
    pendingTrackItem = null;
    audioService = null;

    // The background image's drawables are detached so the bitmap is not held by this destroyed
    // Activity's views.
    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  /**
   * Called when an item in the playlist is selected. Starts playing the
   * selected track.
   *
   * @param l
   *          the ListView in which the event occurred.
   * @param v
   *          the view within the ListView that was clicked.
   * @param position
   *          the index of the item that was selected.
   * @param id
   *          the "unique ID" of the item that was selected.
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {

    // The click position is a list position; listOffset turns it into a playlist index, and
    // negative results are ignored.
    int trackIndex = listOffset + position;

    if (trackIndex >= 0) {
      playTrackAt(trackIndex);
    }
    super.onListItemClick(l, v, position, id);
  }

  /**
   * Called when a menu item in the "Options Menu" is clicked.
   *
   * @param item
   *          the MenuItem that was selected.
   * @return true if the item was handled.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;

    switch (item.getItemId()) {
    // The scroll position is saved before expanding, so refreshListAdapter() can restore it when
    // the expanded playlist arrives.
    case R.id.refresh:

      // Re-load playlist.
      savePlaybackPosition();
      expandPlaylist();
      result = true;
      break;

    case R.id.stop:
      if (audioService != null) {
        Intent intent = new Intent(audioService.getStopAction(),
            null, this, audioService.getClass());
        startService(intent);
      }
      result = true;
      break;

    case R.id.share:
      startActivity(createShareIntent());
      result = true;
      break;

    // The shuffle items leave result false, so the item is also passed to ActionBarHelper and
    // super.
    case R.id.shuffle_mode_on:
      // turn on shuffle
      setShuffleMode(PlaylistMode.SHUFFLE, null);
      break;

    case R.id.shuffle_mode_off:
      // turn off shuffle
      setShuffleMode(PlaylistMode.SEQUENTIAL, null);
      break;

    // Repeat items count as handled only with a playlist; without one they fall through to
    // ActionBarHelper and super.
    case R.id.repeat_mode_off:
      if (playlist != null) {
        setRepeatMode(RepeatMode.OFF, null);
        result = true;
      }
      break;

    case R.id.repeat_mode_single:
      if (playlist != null) {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        result = true;
      }
      break;

    case R.id.repeat_mode_all:
      if (playlist != null) {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        result = true;
      }
      break;

    case R.id.goto_current_track:
      if (playlist != null) {
        AudioService service = audioService;
      }
      Toast.makeText(this, R.string.no_current_track,
          Toast.LENGTH_LONG).show();
      result = true;
      break;

    default:
      break;
    }

    // Handled items stop here; all others go to ActionBarHelper, then super.
    return result || ActionBarHelper.handleOptionsItem(this, item)
        || super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    ActivityHooks.paused(this);
    super.onPause();
    // The position is saved on every pause, since the process may be killed before onStop() or
    // onDestroy() runs.
    savePlaybackPosition();
    // retainingInstance is set only in onRetainNonConfigurationInstance() and is cleared here.
    retainingInstance = false;
  }

  /**
   * Fills in the track info dialog, or starts getting the track info.
   *
   * @param id
   *          the ID of the dialog.
   * @param dialog
   *          the dialog to prepare.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == DIALOG_TRACK_INFO) {
      // This runs every time the dialog is shown, so every row is set to visible or gone
      // explicitly. Otherwise a row filled for an earlier track would stay. The heading, line and
      // text of each field toggle together.
      if (showingTrackInfo && trackInfoView != null) {
        TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (titleText != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            titleText.setText(trackInfoTitle);
          } else {
            titleText.setText(getString(R.string.track_has_no_title));
          }
        }

        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null) {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else {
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
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null) {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        } else {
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
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearText != null) {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        } else {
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
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastText != null) {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        } else {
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
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null) {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // Posted so the saved scroll offset is applied after the dialog has laid out its
              // text.
              scrollView.post(new ScrollToPositionRunnable7(this, scrollView));
            }
          }
        } else {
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
    } else if (id == DIALOG_GET_TRACK_INFO) {
      // pendingTrackItem is set by the context menu or restored from the Bundle. When it is null,
      // NoTrackInfoRunnable is posted instead.
      AudioItem item = pendingTrackItem;
      if (item != null) {
        // Live streams, assets and other URIs each get their own task type. The task is kept in
        // trackInfoTask so onDestroy() can cancel it.
        if (item.getTrackType().isLiveStream()) {
          pendingTrackItem = item;
          StreamMetadataListener listener = new StreamMetadataListener(this, item);
          TrackInfoAsyncTask task = new TrackInfoAsyncTask(listener);
          trackInfoTask = task;
          task.execute(new String[] {item.getUri()});
        } else {
          pendingTrackItem = item;
          TrackInfoListener listener = new TrackInfoListener3(this, item);
          if (item.isAsset()) {
            MetadataAsyncTask task = new MetadataAsyncTask(listener);
            trackInfoTask = task;
            try {
              String fileName = item.getUri();
              String folder = playlist != null ? playlist.getFolder() : null;
              // Example: folder "audio" and file "a.mp3" give "audio/a.mp3"; a null or empty
              // folder leaves just "a.mp3".
              String path = folder != null && !"".equals(folder)
                  ? folder + "/" + fileName : fileName;
              task.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
            } catch (IOException e) {
              e.printStackTrace();
              // When the asset cannot be opened, the state is cleared and the error runnable is
              // posted, so it runs after onPrepareDialog() returns.
              trackInfoTask = null;
              pendingTrackItem = null;
              if (handler != null) {
                handler.post(new ShowMetadataRunnable(this, item));
              }
            }
          } else {
            UrlLoadTask task = new UrlLoadTask(listener);
            trackInfoTask = task;
            task.execute(new String[] {item.getUri()});
          }
        }
      } else if (handler != null) {
        handler.post(new TrackInfoErrorRunnable7(this));
      }
    }
  }

  /**
   * Called right before the menu is displayed, so that we can check the
   * menu items that match the current application state.
   *
   * @return true to display the menu, false to suppress the menu.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {

    MenuItem mainItem;
    SubMenu shuffleItem;

    // The item matching the saved mode is checked each time the menu opens, so the submenu always
    // shows the current setting.
    mainItem = menu.findItem(R.id.shuffle_mode);
    if (mainItem != null) {
      shuffleItem = mainItem.getSubMenu();
      if (shuffleItem != null) {

        PlaylistMode currentMode = getShuffleMode();

        int itemIdToCheck = currentMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
            : R.id.shuffle_mode_on;

        MenuItem item = shuffleItem.findItem(itemIdToCheck);
        if (item != null) {
          // Show the user which setting is selected.
          item.setChecked(true);
        }
      }
    }

    mainItem = menu.findItem(R.id.repeat_mode);
    if (mainItem != null) {
      shuffleItem = mainItem.getSubMenu();
      if (shuffleItem != null) {

        int itemIdToCheck = 0;
        MenuItem item;
        RepeatMode currentMode = getRepeatMode();

        switch (currentMode) {
        case OFF:
          itemIdToCheck = R.id.repeat_mode_off;
          break;

        case ONE_TRACK:
          itemIdToCheck = R.id.repeat_mode_single;
          break;

        case ALL_TRACKS:
          itemIdToCheck = R.id.repeat_mode_all;
          break;

        default:
          itemIdToCheck = R.id.repeat_mode_off;
          break;
        }

        item = shuffleItem.findItem(itemIdToCheck);
        if (item != null) {
          // Show the user which setting is selected.
          item.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Called when the Activity is restarted after it had been stopped.
   */
  @Override
  protected void onRestart() {
    super.onRestart();

    // Only expandable playlists are refreshed on restart, based on the manager's last status. An
    // EXPANDED playlist is expanded again, and a SAVED one is reloaded if it is at most 86400000
    // ms (one day) old. Any other status does nothing.
    if (playlistExpandable) {
      ActivityHooks.restarted();

      PlaylistStatus mgrStatus = Audio53318_PlaylistManager
          .getStatus(this);
      if (mgrStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (mgrStatus == PlaylistStatus.SAVED) {
        // Reload the saved playlist if it is at most one day old.
        requestPlaylistLoad(86400000L);
      }
    }
  }

  // The ListView scroll position.
  private Parcelable listState;

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // Kept until onResume(), which runs after this and applies it to the ListView.
    listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      // Cleared so the saved scroll state is applied only once.
      listState = null;
    }

    ActivityHooks.resumed(this);
  }

  // True if we're in the middle of retaining the instance, false if not.
  private boolean retainingInstance;

  /**
   * Remembers that the instance is being retained across a
   * configuration change.
   */
  @Override
  public Object onRetainNonConfigurationInstance() {
    // Marks this instance as being replaced because of a configuration change.
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Called by Android to save state in case the Activity is unloaded
   * and later re-loaded again.
   *
   * @param outState
   *          the Bundle in which to save any state to restore when
   *          re-loading the Activity.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // listState is also kept in the field; onResume() applies it and then clears it.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);

    // Save the track info when we're getting it in the background.
    if (pendingTrackItem != null) {
      // Stored as a Parcelable so onCreate() can restore the pending item after recreation.
      outState.putParcelable("GettingTrackInfo", pendingTrackItem);
    }

    // Save the current state of the "Track Info" screen.
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is read only while the dialog is showing. Otherwise it is not written
    // here, and onCreate() falls back to 0.
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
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

    // Read back in onCreate() into refreshPending, so a refresh that was started shows progress
    // again after recreation.
    outState.putBoolean("StartProgressWhenActionReady",
        refreshPending);
    outState.putBoolean("NeedRefreshAction", needsRefreshAction);

    // Save the current state of the "playlist can be expanded" flag.
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

    outState.putString("StatusText", statusText);
  }

  /**
   * Called when the Activity becomes visible.
   */
  @Override
  protected void onStart() {
    super.onStart();

    ActivityHooks.started(this);
    ActionBarHelper.updateTheme(getSupportActionBar(),
        themeId);

    // Read on every start, so a changed preference takes effect when the user returns to this
    // screen.
    playbackSource = PodcastPreferences.getPlaybackMode(this);

    // Binding happens at most once per start/stop cycle. playTrackAt() may already have requested
    // a bind, and bindRequested covers that case too.
    if (!serviceConnected && !bindRequested) {

      bindRequested = true;

      Intent intent = new Intent(
          "application.khassida.touba.com.audio.action.START",
          null, this, AudioService.class);
      intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
      bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
    }

    // Each receiver is created and registered only when absent, then unregistered and nulled in
    // onStop(), so it is registered once per visible period.
    if (audioServiceReceiver == null) {
      // Create an IntentFilter to watch for broadcasts indicating
      // the current state of the player service.
      IntentFilter filter = new IntentFilter(
          "application.khassida.touba.com.broadcast.STATE_CHANGED");

      filter.addAction(
          "application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");

      filter.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
      filter.addAction(
          "application.khassida.touba.com.broadcast.TRACK_CHANGED");
      filter.addAction("application.khassida.touba.com.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio53318$AudioServiceReceiver(this);

      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (ringtoneReceiver == null) {
      // Create an IntentFilter to watch for broadcasts from the
      // ringtone service.
      IntentFilter filter = new IntentFilter(
          "application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
      filter.addAction(
          "application.khassida.touba.com.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Audio53318$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter(
          "application.khassida.touba.com.Audio53318.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction(
          "application.khassida.touba.com.Audio53318.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction(
          "application.khassida.touba.com.Audio53318.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction(
          "application.khassida.touba.com.Audio53318.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction(
          "application.khassida.touba.com.Audio53318.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      playlistManagerReceiver = new Audio53318$PlaylistManagerReceiver(this);

      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }

    // Bind the cache service and register its receiver
    if (!serviceReady) {
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }
    if (cacheReceiver == null) {
      IntentFilter filter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
      filter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      cacheReceiver = new Audio53318$AudioCacheServiceReceiver();
      cacheReceiver.activity = this;
      registerReceiver(cacheReceiver, filter);
    }

    // With no bound service yet, this leaves the seek bar disabled.
    updatePlaybackUi();

  }

  /**
   * Called when the Activity is stopped.
   */
  @Override
  protected void onStop() {

    super.onStop();

    // An expandable playlist is written on every stop, so onRestart() or a later onCreate() can
    // reload it. The save is skipped while one is already running.
    if (playlistExpandable) {
      // Request an asynchronous playlist save unless one is already
      // in progress.
      boolean isSaving = Audio53318_PlaylistManager.isSaving(this);
      if (isSaving) {
        // If we are already saving, don't save it again.
      } else {
        savePlaylist();
      }
    }

    if (pendingTask != null) {
      pendingTask.cancel(true);
      pendingTask = null;
    }

    // Unbinding here pairs with the bind in onStart() or playTrackAt().
    if (serviceConnected) {
      unbindService(playerConnection);
      serviceConnected = false;
      bindRequested = false;
    }

    // Each unregister pairs with the registration in onStart(). The fields are nulled so a
    // receiver is never unregistered twice.
    if (audioServiceReceiver != null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (ringtoneReceiver != null) {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistManagerReceiver != null) {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    if (serviceReady) {
      unbindService(cacheConnection);
      serviceReady = false;
    }
    if (cacheReceiver != null) {
      unregisterReceiver(cacheReceiver);
      cacheReceiver = null;
    }

    // The cached views are dropped so they are looked up again after the next start.
    trackTitleView = null;
    seekBar = null;

    // This also clears refreshPending.
    hideRefreshProgress();

    ActivityHooks.stopped(this);
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService service = audioService;
  }

  /**
   * The AsyncTask that gets track info, or null if none.
   */
  TrackInfoTask trackInfoTask;

  // True if we are showing the track info Dialog, false if not.
  boolean showingTrackInfo;

  // The AudioItem that we are currently getting track info for.
  AudioItem pendingTrackItem;

  // The Track Info values.
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  int trackInfoScrollY;

  // View that shows metadata for the current track.
  private View trackInfoView;

  // String containing text to display in "Track Title" control.
  String statusText;

  // Updates the seek bar while a track is playing.
  Runnable progressUpdater = new ProgressUpdateRunnable11(
      this);

  // Blinks the current time display.
  ProgressTicker stateHelper = new ProgressTicker(new BlinkRunnable7(
      this));

  /**
   * Defines callbacks for service binding, passed to bindService().
   */
  private ServiceConnection playerConnection = new PlayerServiceConnection6(this);

  // Similar to playerConnection, but for our cache service.
  private ServiceConnection cacheConnection = new CacheServiceConnection14(this);

  // True if the list should start playing once the playlist is shown.
  boolean needsSync;

  // True if the playlist is "expandable", i.e. loaded and expanded by
  // the playlist manager instead of built directly from resources.
  private boolean playlistExpandable;

  // True if we need to show a "Refresh Playlist" action within the
  // "Actionbar," false if not.
  private boolean needsRefreshAction;

  /**
   * Updates the seek bar, time texts and buttons from the service.
   */
  final void updatePlaybackUi() {
    // The seek bar is looked up again on every call because onStop() clears the field.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
      // Seeking is enabled only while the service is playing the playlist shown on screen.
      if (audioService != null && isPlayingPlaylist()) {
        seekBar.setEnabled(true);
        if (audioService.isActive()) {
          seekBar.setMax(audioService.getDuration());

          // The title is reloaded from the service only when trackTitleView is null, which
          // playTrackAt() and onStop() arrange.
          if (trackTitleView == null) {
            setTrackTitle(audioService.getTrackTitle());
          }

          int offset = audioService.getPosition();
          // -1 from getPosition() or getDuration() means the value is not available and is shown
          // as 0:00. Other values are formatted by TimeFormatter.
          if (offset != -1) {
            seekBar.setProgress(offset);
            setCurrentTimeText(TimeFormatter.formatTime(offset));
          } else {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }

          int duration = audioService.getDuration();
          if (duration != -1) {
            setTotalTimeText(TimeFormatter.formatTime(duration));
          } else {
            setTotalTimeText("0:00");
          }

          if (audioService.isPlaying()) {
            // The progress updater is posted one second ahead, and only while playing, so a paused
            // track leaves the bar still.
            seekBar.postDelayed(progressUpdater, 1000L);
          }

        } else {
          seekBar.setProgress(0);
        }

        // A new listener is installed on every call.
        seekBar.setOnSeekBarChangeListener(new ProgressSeekListener2(
            this));
        updatePlayPauseButtons(audioService.isPlaying());

      } else {
        seekBar.setEnabled(false);
      }
    }
  }

  /**
   * Returns true if the file for the specified URI is in the cache.
   *
   * @param uri
   *          the URI of the track.
   * @return true if the cached file exists, false if not.
   */
  boolean isCached(String uri) {
    // An unbound cache service, or a null or empty URI, counts as not cached; otherwise the cached
    // file must exist on disk.
    return audioCacheService != null && uri != null && uri.length() > 0
        && new File(audioCacheService.getCachedFilePath(uri)).exists();
  }

  /**
   * Hands a newly loaded playlist to the service, carrying over the
   * service's current track and player state.
   *
   * @param newPlaylist
   *          the playlist that was loaded.
   */
  void syncServicePlaylist(Playlist newPlaylist) {
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.beginUpdate();
        // When the service still holds the GUI's own playlist object, only the player state is
        // copied.
        if (!servicePlaylist.isSameAs(playlist)) {
          // If the service is on a playlist with a different identity, the method returns without
          // handing over the new one.
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          // The service's index is kept if it still points at the item being played. Otherwise
          // that item is looked up in the new playlist, first as an item and then by URI. Example:
          // index 3 no longer matches and the item is found at 5, so the new playlist's current
          // index becomes 5.
          int index = servicePlaylist.getCurrentIndex();
          if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index),
              audioService.getCurrentItem())) {
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1) {
                index = newPlaylist.indexOfUri(currentItem.getUri());
              }
            } else {
              index = -1;
            }
          }
          // An index of -1 or out of range leaves the new playlist's current index unchanged.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        newPlaylist.setPlayerState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.syncPlaylist();
    }
  }

  /**
   * Stops blinking and shows the current time.
   */
  void showCurrentTime() {
    // Nothing changes until the time view has been looked up at least once.
    if (stateHelper != null && currentTimeView != null) {
      stateHelper.stopBlinking();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Moves the seek bar and the current time back to the start.
   */
  void resetSeekBar() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTimeText("0:00");
  }

  /**
   * Starts blinking the current time.
   */
  void blinkCurrentTime() {
    if (stateHelper != null) {
      stateHelper.startBlinking();
    }
  }

  /**
   * Updates the shuffle and repeat indicators from the saved modes.
   */
  void updateModeIcons() {
    updateShuffleIcon(getShuffleMode());
    updateRepeatIcon(getRepeatMode());
  }

  /**
   * The task that is cancelled when the Activity stops, or null if none.
   */
  private CacheStatusRefreshTask pendingTask = null;

  // Accessors that the helper classes call

  // The log flag, read where the helpers once logged.
  static boolean syncPlayerState() {
    return logEnabled;
  }

  static boolean getSavedPlaylistIndex() {
    return logEnabled;
  }

  static String formatTime(int seconds) {
    return TimeFormatter.formatTime(seconds);
  }

  static void updateCurrentTime(Audio53318 audio, String time) {
    audio.setCurrentTimeText(time);
  }

  static boolean isTrackBusy(Audio53318 audio, String uri) {
    return audio.isCached(uri);
  }

  static void pausePlaybackState(Audio53318 audio) {
    audio.blinkCurrentTime();
  }

  static void refreshPlaylistState(Audio53318 audio) {
    audio.playTrackAt(0);
  }

  static void applyPendingSync(Audio53318 audio) {
    audio.needsSync = false;
  }

  static void finishServiceConnect(Audio53318 audio) {
    audio.updateModeIcons();
  }

  static void clearCacheBinding(Audio53318 audio) {
    audio.audioCacheService = null;
  }

  static void clearTrackInfoState(Audio53318 audio) {
    audio.trackInfoTask = null;
  }

  static void updateTrackInfoDialog(Audio53318 audio) {
    audio.pendingTrackItem = null;
  }

  static void notifyTrackInfoChanged(Audio53318 audio) {
    audio.trackInfoScrollY = 0;
  }
}
