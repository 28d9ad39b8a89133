/*
 * Shows a list of audio tracks with play, pause, previous and next controls, shuffle and repeat
 * toggles, a seek bar and per-track context actions, and drives playback by sending intents to a
 * bound audio service. Between onStart and onStop it binds the audio and cache services and
 * registers four receivers that feed service state back into the views and fields here. The
 * playlist is built from resource arrays or, when expandable, loaded or expanded by the playlist
 * manager service and delivered through a receiver. Shuffle and repeat choices live in shared
 * preferences and are reapplied to each playlist installed. Scroll position, track-info data and
 * status text survive recreation through preferences and saved instance state.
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

public class Audio55090 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugFlag = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means the theme has not been looked up; onCreate fills it from ActionBarHelper, and the
     * share fallbacks pass it on.
     */
    int themeIndex = -1;

    PendingTask playlistLoader;
    private LoadTask2 loadTask;

    Playlist playlist;
    /**
     * Posted one second ahead by updateSeekBar while the service is playing.
     */
    Runnable seekUpdateRunnable = new ProgressUpdateTask4(this);

    private PlaybackMode streamType = PlaybackMode.STREAM;
    /**
     * Created on first use by showToast and then reused, so consecutive messages share one toast.
     */
    private Toast toast = null;

    private ServiceConnection playerConnection = new PlayerServiceConnection12(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection21(this);
    /**
     * Assigned by the player connection; null until then and cleared in onDestroy, so code here
     * checks it before each use.
     */
    AudioService audioService;
    /**
     * serviceBound is reset by onStop after unbinding. bindRequested keeps onStart and playTrack
     * from binding again while a bind is already requested.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    boolean pendingStart;
    /**
     * When this is null, the cache actions fall back to starting AudioCacheService with an intent.
     */
    AudioCacheService audioCacheService;

    /**
     * The ringtone, notification and alarm entries are added to the context menu only when their
     * flag is set; sharing is on by default.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareVisible = true;

    boolean startedByUser = false;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;

    private final Handler handler = new Handler();
    SeekBar seekBar;

    /**
     * The track-info dialog's state. pendingTask is cancelled in onDestroy, and the text fields
     * and scroll offset are written to the saved instance state and read back in onCreate.
     */
    TrackInfoTask pendingTask;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoDescription;
    String trackInfoShoutcast;
    private View trackInfoView;
    int trackInfoScrollY;
    /**
     * The track whose info is being fetched. It is set before showDialog(3) and read when that
     * dialog is prepared.
     */
    AudioItem pendingTrack;
    /**
     * Mirrors the title text. setTrackTitle updates it, and the receivers compare it with the
     * no-track string.
     */
    String statusText;
    private int rotation = -1;

    /**
     * refreshInProgress remembers a spinner requested before the refresh menu item exists.
     * needRefreshAction decides whether that item stays in the menu.
     */
    private boolean playlistExpandable;
    private boolean refreshInProgress;
    private boolean needRefreshAction;
    private MenuItem refreshItem;
    /**
     * Makes the elapsed time blink while paused; showCurrentTime stops it.
     */
    ProgressTicker progressUpdater = new ProgressTicker(new StatusBlinkTask(this));

    private Audio55090$SetRingtoneReceiver setRingtoneReceiver;

    private Audio55090$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio55090$AudioServiceReceiver audioServiceReceiver;
    private Audio55090$AudioCacheServiceReceiver cacheServiceReceiver;
    /**
     * When set, refreshList starts track 0 once both a playlist and the service are present.
     * onCreate clears it.
     */
    boolean needsSync;

    /**
     * Added to list positions to turn them into playlist indexes.
     */
    private int listOffset;
    /**
     * List view state carried from onRestoreInstanceState to onResume.
     */
    private Parcelable listState;
    private boolean retainingConfig;
    boolean showingTrackInfo;

    /**
     * Builds share text: the title, then the non-empty artist, album and year in parentheses
     * joined by commas, then the URI for remote tracks. A track without a title gives just its
     * URI. Example: title "Song", no artist, album "A", year "1999" gives "Song (A, 1999)". The
     * text is always passed through the listening_to format, even when empty or the track is null.
     */
    private String describeTrack(AudioItem track) {
        String result;
        String title;
        boolean hasArtist;
        boolean hasAlbum;
        boolean hasYear;
        String artist;
        String album;
        String year;

        result = "";
        if (track != null) {
            title = track.getTitle();
            if (title != null && title.length() > 0) {
                artist = track.getArtist();
                album = track.getAlbum();
                year = track.getYear();

                hasArtist = artist != null && artist.length() > 0;
                hasAlbum = album != null && album.length() > 0;
                hasYear = year != null && year.length() > 0;

                result = title;
                if (hasArtist || hasAlbum || hasYear) {
                    result += " (";
                    if (hasArtist) {
                        result += artist;
                        if (hasAlbum) {
                            result += ", " + album;
                        }
                        if (hasYear) {
                            result += ", " + year;
                        }
                    } else if (hasAlbum) {
                        result += album;
                        if (hasYear) {
                            result += ", " + year;
                        }
                    } else if (hasYear) {
                        result += year;
                    }
                    result += ")";
                }
                if (track.isRemote()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += track.getUri();
                }
            } else {
                title = track.getUri();
                if (title != null && title.length() > 0) {
                    result = track.getUri();
                }
            }
        }
        return getString(R.string.listening_to, result);
    }

    /**
     * Maps the three RingtoneManager types to their labels. Any other value throws, so callers
     * must pass one of those three.
     */
    private String ringtoneTypeName(int type) {
        String result;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the item is not a live stream, and telephony is present for the ringtone type. Each failure
     * shows a toast giving that reason. Otherwise SetRingtoneService is started with the item, the
     * playlist folder and the type.
     */
    private void setRingtone(int trackIndex, int type) {
        Intent intent;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (audioItem != null) {
                    if (audioItem.getType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAge in milliseconds.
     * Its loaded and not-loaded broadcasts are handled by the playlist manager receiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent;

        intent = new Intent("application.khassida.touba.com.Audio55090.PlaylistManager.action.LOAD", null, this,
                Audio55090_PlaylistManager.class);
        intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio55090_playlist.json");
        intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on first use or gives the existing one the current playlist. It then
     * restores the scroll position that saveListPosition stored, an index and a pixel offset that
     * default to 0 and 0. A null list view skips everything, including the pending sync.
     */
    void refreshList(ListView listView) {
        boolean playingThisList;
        PlaylistAdapter adapter;
        SharedPreferences prefs;

        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio55090));
            } else {
                adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index;
                int top;

                index = prefs.getInt("listIndex", 0);
                top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // A sync starts track 0 only when the service is idle, or active on a different
            // playlist. The flag is cleared only once both the playlist and the service exist, so
            // a sync requested before binding waits for a later call.
            if (needsSync) {
                if (playlist != null && audioService != null) {
                    playingThisList = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isIdle() || (audioService.isActive() && !playingThisList)) {
                        playTrack(0);
                    }
                    needsSync = false;
                }
            }
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(PlaylistMode playlistMode) {
        ImageView shuffleIndicator;

        shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, then stores it
     * under PLAYLIST_MODE for getPlaylistMode. The service's playlist is reshuffled only when
     * there is no activity playlist or its order differs from the one just shuffled. A null or
     * empty message shows no toast.
     */
    private void setShuffleMode(PlaylistMode playlistMode, String msg) {
        Playlist playerPlaylist;
        SharedPreferences prefs;
        SharedPreferences.Editor editor;

        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        playerPlaylist = null;
        if (audioService != null) {
            playerPlaylist = audioService.getPlaylist();
        }
        if (playerPlaylist != null) {
            playerPlaylist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                if (playlist == null || !playerPlaylist.hasSameOrder(playlist)) {
                    playerPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(playlistMode);
        prefs = getSharedPreferences("application.khassida.touba.com.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Each of the three repeat modes has its own icon; anything else shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator;

        repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Pushes the mode to the service and the playlist when present, updates the icon, and stores
     * REPEAT_MODE in the preferences file that getRepeatMode reads.
     */
    private void setRepeatMode(RepeatMode repeatMode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences("application.khassida.touba.com.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Empty messages are skipped; otherwise the single toast gets the new text and is shown again.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when the caller reports playing
     * and this activity's playlist is the one the service holds. Buttons not found earlier are
     * looked up again on each call.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean show;

        if (playing && isPlayingPlaylist()) {
            show = true;
        } else {
            show = false;
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI, and an existing file at the service's
     * cached path for that URI.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCachedPath(uri)).exists();
    }

    /**
     * Marks trackIndex as current, hands the playlist to the service and starts its play action
     * with that index. The item is read through the list adapter, so the index must be a valid
     * row. Nothing is sent without a bound service. Clearing trackTitleView makes updateSeekBar
     * fetch the title again. When the service is not bound yet, the same intent is used to bind.
     */
    private void playTrack(int trackIndex) {
        AudioItem audioItem;
        Intent intent;

        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.applyPlaylist();
                audioService.setResuming(false);
                intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", trackIndex);
                startService(intent);
                trackTitleView = null;
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    // Takes over the service's current track when it plays an equivalent playlist
    void syncServicePlaylist(Playlist newPlaylist) {
        Playlist playerPlaylist;
        AudioItem currentItem;
        int trackIndex;

        if (audioService != null && newPlaylist != null) {
            playerPlaylist = audioService.getPlaylist();
            if (playerPlaylist != null) {
                Playlist.sync();
                // When the service's playlist differs from the activity's current one but is the
                // same playlist, the playing track is located in newPlaylist. The service's own
                // index is used if it still points at the current item; otherwise the item is
                // matched by equality, then by URI. A result of -1 leaves newPlaylist's current
                // index unchanged.
                if (!playerPlaylist.isIdentical(playlist)) {
                    if (!playerPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    trackIndex = playerPlaylist.getCurrentIndex();
                    if (trackIndex == -1
                            || !AudioItem.areSame(playerPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The player state is copied whenever the service has a playlist, whether or not
                // the index had to be searched.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // The service adopts newPlaylist in every case, even when it had no playlist before.
            audioService.setPlaylist(newPlaylist);
            audioService.applyPlaylist();
        }
    }

    /**
     * Looked up lazily so calls made before the controls exist are harmless.
     */
    private void setTotalTimeText(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    void setCurrentTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is updated even when the view is missing, so saving state and the receivers'
     * comparisons still see the latest title.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
           trackTitleView.setText(title);
        }
    }

    /**
     * Builds a playlist with the fixed key and the current modes but no track resources, and
     * publishes it as the manager's current playlist. The manager is then asked to fill it from
     * the four resource arrays and save it to the JSON file. The spinner stays until the receiver
     * sees PLAYLIST_EXPANDED or an expand error. If the builder returns null, a toast is shown and
     * the list is redrawn with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent;
        Playlist folk;

        intent = new Intent("application.khassida.touba.com.Audio55090.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio55090_PlaylistManager.class);
        folk = new PlaylistBuilder(this).
                setKey("Audio55090/playlist_405191_387549_55090").
                setLoadMode(PlaylistLoadMode.AUTOMATIC).
                setPlaylistMode(getPlaylistMode()).
                setRepeatMode(getRepeatMode()).
                setActivityClass(getClass().getName()).
                build();
        if (folk != null) {
            Audio55090_PlaylistManager.setCurrentPlaylist(folk);

            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio55090_track_files);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio55090_track_titles);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio55090_track_descriptions);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio55090_track_types);

            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio55090_playlist.json");
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Reads REPEAT_MODE, defaulting to OFF when unset. The fallbacks to the playlist, then the
     * service, then OFF apply only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        SharedPreferences prefs;
        RepeatMode repeatMode;

        repeatMode = null;
        prefs = getSharedPreferences("application.khassida.touba.com.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Reads PLAYLIST_MODE, defaulting to SEQUENTIAL when unset. The playlist, service and
     * SEQUENTIAL fallbacks apply only when no preferences object is returned.
     */
    final PlaylistMode getPlaylistMode() {
        SharedPreferences prefs;
        PlaylistMode playlistMode;

        playlistMode = null;
        prefs = getSharedPreferences("application.khassida.touba.com.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            playlistMode = PlaylistMode.valueOf(
                    prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its top offset in pixels (0 when the list has no children)
     * for refreshList. It also stores the playlist's player state and current index.
     */
    private void saveListPosition() {
        SharedPreferences prefs;
        int listIndex;
        int listTop;
        View v;

        listIndex = getListView().getFirstVisiblePosition();
        v = getListView().getChildAt(0);
        listTop = v == null ? 0 : v.getTop();
        prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound and holds the same playlist as this activity. The
     * receivers, the seek bar and the previous and next buttons use this check.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Stops the paused-state blinking and leaves the time visible. Before currentTimeView has been
     * looked up it does nothing.
     */
    void showCurrentTime() {
        if (progressUpdater != null && currentTimeView != null) {
            progressUpdater.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing telephony manager counts as having telephony; only PHONE_TYPE_NONE means no phone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager;

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The text comes from the service's now-playing text and remote URI when the service has a
     * track. Otherwise it comes from describeTrack on the playlist's current item, and failing
     * both, from the themed share title. The no-track placeholder is never shared as a title.
     */
    private Intent buildShareIntent() {
        Intent share;
        String describedTrack;
        AudioItem item;
        String trackName;

        describedTrack = "";
        if (audioService != null && audioService.hasTrack()) {
            trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                describedTrack = getString(R.string.listening_to, trackName);
            }
            item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (describedTrack.length() > 0) {
                    describedTrack += " ";
                }
                describedTrack += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            describedTrack = describeTrack(playlist.getCurrentItem());
        }
        if (describedTrack.length() == 0) {
            describedTrack = getString(R.string.listening_to, ActionBarHelper.getShareTitle(this, themeIndex));
        }

        share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, describedTrack);
        return share;
    }

    /**
     * Shows the spinner if the refresh item exists. Otherwise it records the request so
     * onCreateOptionsMenu can show it once the item is created.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Puts the seek bar and elapsed time back at 0 and 0:00, looking the bar up first if onStop
     * cleared it.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Clears both the spinner and the pending request, so a later menu creation does not show it
     * again.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * The seek bar is looked up on every call because onStop clears it. While this playlist plays,
     * the bar is enabled and sized to the duration, and the position and both times are filled,
     * with -1 shown as 0:00. seekUpdateRunnable is posted one second later only while audio plays.
     * Otherwise the bar is disabled.
     */
    final void updateSeekBar() {
        int maxPosition;
        int seekPosition;

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    maxPosition = audioService.getDuration();
                    if (maxPosition != -1) {
                        setTotalTimeText(TimeFormatter.format(maxPosition));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdateRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The seek listener is attached on each call, and the buttons follow the service's
                // actual playing flag.
                seekBar.setOnSeekBarChangeListener(new AlternateProgressSeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The manager takes the playlist from its static current-playlist slot, so the slot is set
     * before the save intent starts.
     */
    final void savePlaylist() {
        Intent intent;

        intent = new Intent("application.khassida.touba.com.Audio55090.PlaylistManager.action.SAVE", null, this,
                Audio55090_PlaylistManager.class);
        intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio55090_playlist.json");
        Audio55090_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void blinkCurrentTime() {
        if (progressUpdater != null) {
            progressUpdater.startBlinking();
        }
    }

    /**
     * Both indicators take their state from the stored preferences, not from the playlist.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play gives the service this playlist and sends the current index, or 0 with no playlist.
     * Pause and stop go straight to the service. Previous and next use the service only when it
     * plays this playlist; otherwise they just move the playlist's current index and redraw the
     * list.
     */
    @Override
    public void onClick(View v) {
        int id;

        if (v != null) {
            id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between the two modes and shows a toast naming the new
                // one.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast
                // for each step.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The group id names the action and the item id is the list row, as added by
     * onCreateContextMenu; listOffset turns the row into a playlist index. Example: group 4 with
     * item id 3 shares playlist item 3 plus listOffset. An item id of -1 or an unknown group goes
     * to the superclass, and every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result;
        int position;
        AudioItem audioItem;

        position = menuItem.getItemId();
        if (position != -1) {
            position = listOffset + position;
            switch (menuItem.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent share = null;
                        if (playlist != null) {
                            audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String describedTrack;
                                describedTrack = describeTrack(audioItem);
                                if (describedTrack.length() == 0) {
                                    describedTrack = getString(R.string.listening_to, ActionBarHelper.getShareTitle(this, themeIndex));
                                }

                                share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, describedTrack);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    break;
                case 6:
                    // track info
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            pendingTrack = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // download, then play
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    // download only
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // stop download
                    if (playlist != null && audioCacheService != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                case 16:
                    // pause
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.applyPlaylist();
                        audioService.setResuming(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17:
                    // stop
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.applyPlaylist();
                        audioService.setResuming(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 18:
                    // rewind to the start
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.applyPlaylist();
                            audioService.setResuming(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setResumePosition(playlist.getItemUri(position), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setResumePosition(playlist.getItemUri(position), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // delete cached media
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(menuItem);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // Inflates the controls layout into the stub. A colour parse failure is caught and leaves
        // the default title colour.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            View inflated;
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            inflated = stub.inflate();
            if (inflated != null) {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {}
                }
            } else {
                stub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeIndex(this);
        }
        ActionBar actionBar;
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeIcon(actionBar, false, themeHelper.lookup(this, "gallery"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio55090_background_image);
        }

        View frost = findViewById(R.id.background_frosting);
        if (frost != null) {
            frost.setBackgroundColor(0x7F333333);
        }

        // needInfo is true when a track-info lookup or dialog was open before recreation. In that
        // case the saved playlist is loaded with a max age of 0 instead of one day.
        boolean needInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                needInfo = true;
            } else if (showingTrackInfo) {
                needInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsSync = false;
        // When the manager is already loading or expanding, its broadcast will deliver the
        // playlist, so nothing new is started. On a fresh start expandability is recomputed, and a
        // running expansion shows the spinner.
        if (!Audio55090_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio55090_track_types, R.array.Audio55090_track_files);
            // Expandable playlists are loaded through the manager and arrive later through the
            // receiver. Others are built at once from the resource arrays and shown.
            if (playlistExpandable) {
                needRefreshAction = true;
                // a saved playlist older than one day is reloaded
                loadPlaylist(needInfo ? 0L : 86400000L);
            } else {
                playlist = new PlaylistBuilder(this).
                        setKey("Audio55090/playlist_405191_387549_55090").
                        setTrackResources(this, R.array.Audio55090_track_files,
                                R.array.Audio55090_track_titles,
                                R.array.Audio55090_track_descriptions,
                                R.array.Audio55090_track_types).
                        setLoadMode(PlaylistLoadMode.AUTOMATIC).
                        setPlaylistMode(getPlaylistMode()).
                        setRepeatMode(getRepeatMode()).
                        setActivityClass(getClass().getName()).
                        build();
                refreshList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio55090_track_types, R.array.Audio55090_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio55090_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this);
        ThemeApplier.apply(this);

        Display dpy = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (dpy != null) {
            rotation = dpy.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        int position;
        AudioItem audioItem;

        // info.position is the list row. The row is used as the item id and the action code as the
        // group, which onContextItemSelected decodes. Rows outside the playlist get no entries.
        // Track info needs an existing item, and the ringtone entry also needs telephony.
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about box. Dialog 2 shows track info in an inflated view kept in
     * trackInfoView for onPrepareDialog. Dialog 3 is an indeterminate progress dialog shown while
     * info is fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        ProgressDialog progress;

        switch (id) {
            case 0:
                result = AboutDialog.create(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this).
                        setTitle(R.string.track_info_dialog_title).
                        setView(trackInfoView).
                        setPositiveButton(android.R.string.ok, new AlternateDialogClickListener(this)).
                        setOnCancelListener(new AlternateDismissListener(this)).
                        create();
                break;
            case 3:
                progress = new ProgressDialog(this);
                result = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new AlternateCancelListener(this));
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        // The share item is kept only when shareVisible is set, and it is configured with the
        // share intent built at menu creation.
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareVisible) {
            ShareActionProvider shareAction;
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                shareAction = (ShareActionProvider)item.getActionProvider();
                shareAction.a("share_history.xml");
                shareAction.a(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only when the playlist can be refreshed. A spinner requested
        // before the menu existed is shown here.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops the progress ticker, cancels any running track-info task, and drops the service and
     * background image references.
     */
    @Override
    protected void onDestroy() {
        AudioService runningAudioService;

        ActivityHooks.onDestroy(this);
        super.onDestroy();
        progressUpdater.stop();
        runningAudioService = audioService;
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrack = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Rows map to playlist indexes through listOffset, and a negative index is ignored.
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * done marks items fully handled here. Shuffle items, and repeat items when there is no
     * playlist, go on to ActionBarHelper and then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        boolean done;

        result = false;
        done = true;
        switch (item.getItemId()) {
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                done = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                done = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    done = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    done = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    done = false;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService runningAudioService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                break;
            // The scroll position is saved first so refreshList can restore it after the expansion
            // arrives.
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                break;
            default:
                done = false;
                break;
        }
        if (done) {
            result = true;
        } else {
            result = ActionBarHelper.handleOptionsItem(this, item);
            if (!result) {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    /**
     * Saving the scroll position on every pause lets refreshList restore it on the next load.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        TextView title;
        AudioItem audioItem;

        super.onPrepareDialog(id, dialog);
        // Dialog 2 sets the title, or a placeholder when it is empty. The artist, album, year,
        // shoutcast and description rows, each with heading and divider, show only when their
        // value is non-empty.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    title = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (title != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            title.setText(trackInfoTitle);
                        } else {
                            title.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artist = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistValue = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artist != null) {
                            artist.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistValue != null) {
                            artistValue.setText(trackInfoArtist);
                            artistValue.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artist != null) {
                            artist.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistValue != null) {
                            artistValue.setVisibility(View.GONE);
                        }
                    }
                    View album = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumValue = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (album != null) {
                            album.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumValue != null) {
                            albumValue.setText(trackInfoAlbum);
                            albumValue.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (album != null) {
                            album.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumValue != null) {
                            albumValue.setVisibility(View.GONE);
                        }
                    }
                    View year = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearValue = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (year != null) {
                            year.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearValue != null) {
                            yearValue.setText(trackInfoYear);
                            yearValue.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (year != null) {
                            year.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearValue != null) {
                            yearValue.setVisibility(View.GONE);
                        }
                    }
                    View shoutcast = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastValue = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcast != null) {
                            shoutcast.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastValue != null) {
                            shoutcastValue.setText(trackInfoShoutcast);
                            shoutcastValue.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcast != null) {
                            shoutcast.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastValue != null) {
                            shoutcastValue.setVisibility(View.GONE);
                        }
                    }
                    View description = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionValue = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (description != null) {
                            description.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionValue != null) {
                            descriptionValue.setText(trackInfoDescription);
                            descriptionValue.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new AlternateScrollToTopTask(this, scrollView));
                            }
                        }
                    } else {
                        if (description != null) {
                            description.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionValue != null) {
                            descriptionValue.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the lookup that fits the item: stream metadata for live streams,
            // file metadata for assets, and a URL load otherwise. pendingTask keeps the task so
            // onDestroy can cancel it. With no pending track, an error task is posted instead.
            audioItem = pendingTrack;
            if (audioItem != null) {
                if (audioItem.getType().isLiveStream()) {
                    pendingTrack = audioItem;
                    MetadataLoadedCallback3 callback = new MetadataLoadedCallback3(this, audioItem);
                    TrackInfoAsyncTask task = new TrackInfoAsyncTask(callback);
                    pendingTask = task;
                    task.execute(audioItem.getUri());
                } else {
                    pendingTrack = audioItem;
                    AlternateTrackInfoCallback callback = new AlternateTrackInfoCallback(this, audioItem);
                    // Assets open under the playlist's folder: folder "f" and URI "a.mp3" open
                    // "f/a.mp3". A null or empty folder, or no playlist yet, uses the URI alone.
                    if (audioItem.isAsset()) {
                        MetadataAsyncTask task = new MetadataAsyncTask(callback);
                        pendingTask = task;
                        try {
                            String file = audioItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                file = folder + "/" + file;
                            }

                            task.execute(getAssets().openFd(file));
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingTrack = null;
                            if (handler != null) {
                                handler.post(new AlternateTrackInfoUpdateTask(this, audioItem));
                            }
                        }
                    } else {
                        UrlLoadTask task = new UrlLoadTask(callback);
                        pendingTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
            } else if (handler != null) {
                handler.post(new AlternateTrackInfoErrorTask(this));
            }
        }
    }

    /**
     * Ticks the current shuffle and repeat modes from the stored preferences each time the menu is
     * shown. Unknown repeat modes tick the off item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SubMenu shuffleMode;
        RepeatMode repeatModeValue;
        int menuId;
        MenuItem modeItem;

        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            shuffleMode = item.getSubMenu();
            if (shuffleMode != null) {
                MenuItem modeToCheck = shuffleMode.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off: R.id.shuffle_mode_on);
                if (modeToCheck != null) {
                    modeToCheck.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            shuffleMode = item.getSubMenu();
            if (shuffleMode != null) {
                repeatModeValue = getRepeatMode();
                switch (repeatModeValue) {
                    case OFF:
                        menuId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuId = R.id.repeat_mode_all;
                        break;
                    default:
                        menuId = R.id.repeat_mode_off;
                        break;
                }
                modeItem = shuffleMode.findItem(menuId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists the manager's saved status decides. After an expansion the playlist
     * is expanded again; after a save it is reloaded with a maximum age of 86,400,000 ms, one day.
     */
    @Override
    protected void onRestart() {
        PlaylistStatus playlistStatus;

        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            playlistStatus = Audio55090_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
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

        // The restored list state is applied once and then dropped, so later resumes keep the
        // user's current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate reads back: the pending lookup, the dialog flag and its scroll
     * offset, the info fields, the spinner and refresh flags, and the status text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        View scrollChild;

        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();

        outState.putParcelable("listState", listState);
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is taken only while it is showing; otherwise the earlier
        // value is not written.
        if (showingTrackInfo && trackInfoView != null) {
            scrollChild = trackInfoView.findViewById(R.id.scrollview);
            if (scrollChild != null) {
                trackInfoScrollY = scrollChild.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player service at most once per start cycle and binds the cache service on every
     * start. Each receiver is registered only if it is not already registered, and onStop undoes
     * all of it. updateSeekBar runs last so the controls match the service if it is already
     * connected.
     */
    @Override
    protected void onStart() {
        IntentFilter filter;

        super.onStart();

        ActivityHooks.onStart(this);
        ActionBarHelper.styleActionBar(getSupportActionBar(), themeIndex);

        streamType = PodcastPreferences.getPlaybackMode(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("application.khassida.touba.com.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        if (cacheServiceReceiver == null) {
            filter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
            filter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
            // This receiver is built with the no-argument constructor, so its activity field is
            // assigned separately before registering.
            cacheServiceReceiver = new Audio55090$AudioCacheServiceReceiver();
            cacheServiceReceiver.activity = this;
            registerReceiver(cacheServiceReceiver, filter);
        }
        if (audioServiceReceiver == null) {
            filter = new IntentFilter("application.khassida.touba.com.broadcast.STATE_CHANGED");
            filter.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
            filter.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
            filter.addAction("application.khassida.touba.com.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio55090$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            filter = new IntentFilter("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
            filter.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio55090$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            filter = new IntentFilter("application.khassida.touba.com.Audio55090.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("application.khassida.touba.com.Audio55090.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("application.khassida.touba.com.Audio55090.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("application.khassida.touba.com.Audio55090.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("application.khassida.touba.com.Audio55090.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio55090$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding it.
        if (playlistExpandable && !Audio55090_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        // Unbound without a check because onStart binds the cache service on every start.
        unbindService(cacheConnection);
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
        // The cached views are cleared so they are looked up again after a restart.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService runningAudioService = audioService;
    }
}
