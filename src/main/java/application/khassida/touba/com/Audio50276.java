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
import android.os.AsyncTask;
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
 * Activity that lists the bundled tracks and drives a bound AudioService. Shuffle and repeat
 * choices live in the PREFS_NAME preferences file. List scroll and player state live in this
 * activity's own preferences from getPreferences(). The three broadcast receivers are registered
 * in onStart and unregistered in onStop.
 */
public class Audio50276 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Context menu group ids. onCreateContextMenu puts the action in the group id and the list
     * position in the item id, and onContextItemSelected switches on the group id. Every value
     * here must therefore stay distinct.
     */
    private static final int CONTEXT_MENU_RINGTONE = 1;
    private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_CACHE_PLAY = 11;
    private static final int CONTEXT_MENU_CACHE_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_CACHE_DELETE = 13;
    private static final int CONTEXT_MENU_PLAY_TRACK = 14;
    private static final int CONTEXT_MENU_PLAY = 15;
    private static final int CONTEXT_MENU_PAUSE = 16;
    private static final int CONTEXT_MENU_STOP = 17;
    private static final int CONTEXT_MENU_REPEAT = 18;
    private static final int CONTEXT_MENU_DELETE_FROM_CACHE = 19;
    /**
     * Dialog ids for showDialog(), onCreateDialog() and onPrepareDialog(). They share numbers with
     * the context menu groups without conflict, because dialog ids and menu group ids are separate
     * spaces.
     */
    public static final int MENU_ABOUT = 0;
    public static final int MENU_TRACK_INFO = 2;
    public static final int MENU_TRACK_INFO_PROGRESS = 3;
    /**
     * Delay before syncSeekBar re-posts positionTicker on the seek bar: 1000 ms, one second.
     */
    static final int SEEK_DELAY_MILLISECS = 1000;
    // Maximum age of a saved playlist before it is reloaded (one day)
    static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;
    /**
     * Preferences file that holds PLAYLIST_MODE and REPEAT_MODE. It is separate from
     * getPreferences(MODE_PRIVATE), which holds the list position and player state.
     */
    static final String PREFS_NAME = "application.khassida.touba.com.AudioActivity";
    /**
     * One file name for load, save and expand requests, so a playlist saved by savePlaylist() is
     * the one loadPlaylist() asks for.
     */
    static final String PLAYLIST_NAME = "Audio50276_playlist.json";
    /**
     * Static, so every instance of this activity shares one helper; it is used in onCreate for the
     * action bar.
     */
    private static ThemeHelper sThemeHelper = new ThemeHelper();
    private static boolean sFirstRun = true;
    boolean pendingDialog;
    /**
     * Added to each list position before it is used as a playlist index. onCreateContextMenu,
     * onContextItemSelected and onListItemClick must all apply it the same way.
     */
    private int playlistOffset;
    /**
     * Null until onCreate builds it or PlaylistManagerReceiver delivers one, so most callers check
     * for null first.
     */
    Playlist playlist;
    RingtoneTask expandingTask;
    /**
     * Last text given to setTrackTitle(), kept even when the title view is missing. It is saved as
     * "StatusText", and the service receiver compares it with the no_track string.
     */
    String statusText;
    private PlaybackMode playbackSource = PlaybackMode.STREAM;
    TextView currentTimeView;
    private TextView trackTitleView;
    private TextView totalTimeView;
    /**
     * Looked up again in syncSeekBar and set to null in onStop. The Stopped branch of the service
     * receiver may also fetch it.
     */
    SeekBar seekBar;

    /**
     * A single Toast is reused so a new message replaces the visible text instead of queueing
     * behind the last one.
     */
    private Toast toast;

    /**
     * -1 means the theme has not been looked up yet; onCreate fills it in once.
     */
    int themeId = -1;

    private ImageButton playButton;
    private ImageButton pauseButton;

    AudioService audioService;
    /**
     * serviceBindRequested is set before bindService() so that onStart and playTrack do not issue
     * a second bind while one is pending. onStop clears both flags after unbinding.
     */
    boolean serviceBound;
    private boolean serviceBindRequested;
    /**
     * These flags gate both the building of the context menu entries and their handling in
     * onContextItemSelected.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * A non-null receiver means it is registered. onStop unregisters and nulls each one so the
     * next onStart registers it again.
     */
    private Audio50276$AudioServiceReceiver audioServiceReceiver;
    private Audio50276$SetRingtoneReceiver setRingtoneReceiver;
    private Audio50276$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and dropped in onStop.
     */
    private AsyncTask loadTask;
    // Display rotation at creation time
    private int rotation = -1;
    /**
     * True from onRetainNonConfigurationInstance() until the next onPause().
     */
    private boolean retainingConfig;
    /**
     * Inflated once in onCreateDialog(MENU_TRACK_INFO) and filled in on every onPrepareDialog.
     */
    View trackInfoView;
    /**
     * The lookup task started in onPrepareDialog; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    boolean showingTrackInfo;
    boolean pendingSync;
    /**
     * Item waiting for a track-info lookup. It is saved as a Parcelable under "GettingTrackInfo"
     * so onCreate can bring the progress dialog back after recreation.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Lookup results shown in the track-info dialog and carried across recreation through the
     * saved bundle. A null or empty value hides that row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Non-null only after onCreateOptionsMenu ran with refreshPending set.
     */
    private MenuItem refreshMenuItem;
    /**
     * Created with the no-argument constructor, so it posts to the thread that built the activity.
     */
    private final Handler handler = new Handler();
    /**
     * Set when refresh progress is requested before the refresh menu item exists.
     * onCreateOptionsMenu applies it later, and it survives recreation as
     * "StartProgressWhenActionReady".
     */
    private boolean progressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; true only for an expandable
     * playlist.
     */
    private boolean refreshPending;
    private boolean playlistExpandable;
    private ImageView backgroundImage;
    boolean pendingStart = false;
    /**
     * May be null. Cache actions then fall back to sending intents to AudioCacheService.
     */
    AudioCacheService audioCacheService;
    boolean cacheBound;
    private Audio50276$AudioCacheServiceReceiver cacheReceiver;
    private ServiceConnection audioConnection = new AudioServiceConnection9(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection24(this);
    /**
     * List scroll state from the saved bundle. onResume applies it once and then drops it.
     */
    private Parcelable listState;

    // Drives the current-time display of the playing track.
    ProgressTicker positionUpdater = new ProgressTicker(new ProgressTickListener(this));
    /**
     * Posted by syncSeekBar after SEEK_DELAY_MILLISECS.
     */
    Runnable positionTicker = new ProgressRunnable3(this);

    // Show the track title, path, or URL
    private String describeTrack(AudioItem audioItem) {
        // A null item still yields the listening_to text, formatted with an empty name.
        String trackName = "";

        // Try to get the track title
        if (audioItem != null) {
            trackName = audioItem.c();
            if (trackName != null && trackName.length() > 0) {
                // Have the title already, append the description parts.
                String station = audioItem.f();
                String region = audioItem.g();
                String country = audioItem.h();
                boolean hasStation = station != null && station.length() > 0;
                boolean hasRegion = region != null && region.length() > 0;
                boolean hasCountry = country != null && country.length() > 0;
                // Parentheses appear only when at least one part is present, with ", " only
                // between present parts. Example: title "T", station "S", no region, country "C"
                // gives "T (S, C)". Only a region gives "T (R)".
                if (hasStation || hasRegion || hasCountry) {
                    // Got one or more of the description parts, use them
                    trackName += " (";
                    if (hasStation) {
                        trackName += station;
                        if (hasRegion) {
                            trackName += ", " + region;
                        }
                        if (hasCountry) {
                            trackName += ", " + country;
                        }
                    } else if (hasRegion) {
                        trackName += region;
                        if (hasCountry) {
                            trackName += ", " + country;
                        }
                    } else if (hasCountry) {
                        trackName += country;
                    }
                    trackName += ")";
                }
                if (audioItem.j()) {
                    if (trackName.length() > 0) trackName += " ";
                    trackName += audioItem.b();
                }
            } else {
                // the title text was empty, see if we can use the URI
                String uri = audioItem.b();
                // With an empty title the station, region and country parts are ignored and b() is
                // used alone.
                if (uri != null && uri.length() > 0) {
                    trackName = audioItem.b();
                } else {
                    trackName = "";
                }
            }
        }

        return getString(R.string.listening_to, trackName);
    }

    // Sets the device ringtone to the specified track or URL
    // May take some time to complete
    private void setRingtone(int mPosition, int type) {
        // First check if the external media are available
        String state = Environment.getExternalStorageState();
        // Checks run in order: storage mounted, playlist present, index accepted, item not a
        // stream, phone type allowed for ringtones. Each failure shows a toast and returns before
        // the service is started. type must be a RingtoneManager ringtone, notification or alarm
        // constant; getRingtoneTypeName throws for anything else, even from these toast paths.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = null;
        if (playlist.e(mPosition)) {
            item = playlist.b(mPosition);
        }
        if (item == null) {
            // It's an error if someone used the context menu on an invalid
            // view.
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        // Now do some error checking
        if (item.e().b()) {
            // Can't set stream-based items, not even the entire stream, as a
            // ringtone.
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        // isNoPhoneService() is true unless the device reports PHONE_TYPE_NONE. This branch
        // therefore blocks only TYPE_RINGTONE, and only on devices with no phone type;
        // notification and alarm sounds pass.
        if (!isNoPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }

        // All error checking is now done.  Invoking the set-ringtone service.

        Intent intent = new Intent(this, SetRingtoneService.class);

        // Pack up the parameters
        intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", item);
        // These extra keys must match the ones SetRingtoneService reads; renaming a key on one
        // side only breaks the request.
        intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        intent.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE", type);

        // The outcome is not awaited here. SetRingtoneReceiver listens for the RINGTONE_SET and
        // ERROR broadcasts.
        startService(intent);
    }

    // Asks the playlist manager to load the saved playlist.
    private void loadPlaylist(long maxAgeMillisecs) {
        // The answer arrives through PlaylistManagerReceiver: PLAYLIST_LOADED installs the
        // playlist, and PLAYLIST_NOT_LOADED starts expandPlaylist(). onCreate passes 0 while a
        // track-info dialog is being restored, and the one-day limit otherwise.
        Intent intent = new Intent("application.khassida.touba.com.Audio50276.PlaylistManager.action.LOAD", null,
                this, Audio50276_PlaylistManager.class);
        intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
        intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * The adapter is built on the first call; later calls pass the new playlist to the existing
     * adapter. A null listView makes the whole call a no-op, and pendingSync then stays set.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            // If we don't have an audio adapter yet, make one
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio50276));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.a(playlist);
                }
            }

            // Reads the values saveListPosition() wrote. With none saved, the defaults 0 and 0
            // scroll to the first row at the top.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Apply the playlist to the running service. If service is playing,
            // switch track.
            if (pendingSync && playlist != null && audioService != null) {
                boolean inPlaylist = playlist.b(audioService.t());
                // && binds tighter than ||, so this reads D() || (C() && !inPlaylist). pendingSync
                // is cleared after this check whether or not playTrack ran.
                if (audioService.D() || audioService.C() && !inPlaylist) {
                    // Switch playlist and start playing
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }

    /**
     * mode must not be null, because switching on a null enum throws NullPointerException. Any
     * value other than SHUFFLE shows the "off" icon.
     */
    void updateShuffleIndicator(PlaylistMode mode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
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
     * Applies the mode to the local playlist, then the service playlist, the indicator and the
     * preferences. A null or empty toastMsg shows nothing, which is how the options menu calls it.
     */
    private void setShuffleMode(PlaylistMode mode, String toastMsg) {
        // Apply this as the new setting
        if (playlist != null) {
            playlist.a(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                // Need to do an initial shuffle
                playlist.m();
            }
        }
        // Apply to service. As a safety measure, don't shuffle the playlist in
        // the service if it is the same
        // playlist as our current one.
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.t();
        }
        if (servicePlaylist != null) {
            servicePlaylist.a(mode);
            if (mode == PlaylistMode.SHUFFLE
                    && (playlist == null || !servicePlaylist.c(playlist))) {
                servicePlaylist.m();
            }
        }
        updateShuffleIndicator(mode);
        // Save the new setting in the preferences database.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // Saved by name() and read back with PlaylistMode.valueOf in getPlaylistMode.
                // Renaming an enum constant makes an older saved value fail to parse.
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit() writes synchronously on this thread; its boolean result is not checked.
                editor.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * mode must not be null; any value outside the three cases shows the "off" icon.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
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
     * Unlike setShuffleMode, this always applies the mode to the service, whichever playlist the
     * service holds.
     */
    private void setRepeatMode(RepeatMode mode, String toastMsg) {
        // Apply this as the new setting
        if (audioService != null) {
            audioService.a(mode);
        }
        if (playlist != null) {
            playlist.a(mode);
        }
        updateRepeatIndicator(mode);
        // Save the new setting in the preferences database.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // Stored by name() and parsed with RepeatMode.valueOf in getRepeatMode, so enum
                // constant names are part of the saved format.
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    private void showToast(String message) {
        // A null or empty message does nothing.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    // Hide one or the other button depending on playing.
    void updatePlayPauseButtons(boolean serviceActive) {
        // Exactly one of play and pause is visible. Pause shows only when serviceActive is true
        // and the service holds this activity's playlist. If the service is playing another
        // playlist, play is shown.
        boolean isPlaying = serviceActive && isPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Indicates whether the given track has been downloaded to the cache.
    boolean isTrackCached(String uri) {
        // False when the cache service is not bound or uri is null or empty. Otherwise it checks
        // only that a file exists at audioCacheService.e(uri), and that check touches the disk on
        // the calling thread.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.e(uri)).exists();
    }

    // Starts playback of the track at the given index.
    void playTrack(int index) {
        // Set the playlist's current item to the chosen index.
        if (playlist != null) {
            // index is a playlist index, already offset-adjusted, and the same value goes to
            // getListAdapter().getItem(). The adapter must exist, and its positions must match
            // playlist indices.
            playlist.c(index);
        }
        // Now get the entry at that index
        if ((AudioItem) getListAdapter().getItem(index) != null) {
            // Found it, tell the service to play.
            if (audioService != null) {
                // Notify the service that the shared playlist and the index of
                // the track to play changed.
                audioService.a(playlist);
                // Order matters: the playlist goes to the service before the start intent carrying
                // TRACK_INDEX is sent. When audioService is null, only the local index changes.
                audioService.b();
                audioService.c(false);
                Intent intent = new Intent(audioService.e(), null, this,
                        audioService.getClass());
                intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", index);
                startService(intent);
                // Drop the cached title view so the title gets refreshed
                trackTitleView = null;
                if (!serviceBound) {
                    // Bind to the service. Continue initialization in the
                    // service connection.
                    serviceBindRequested = true;
                    // The same intent that starts playback is used to bind. With BIND_AUTO_CREATE
                    // the rest of the setup is left to the service connection.
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    // Connected to the service already, finish initializing.
                    syncSeekBar();
                }
            }
        }
    }

    // If the passed-in playlist differs from the playlist the service is
    // playing, replace the service playlist.
    void applyPlaylist(Playlist localPlaylist) {
        // Returns early without touching the service or localPlaylist when
        // servicePlaylist.b(localPlaylist) is false in the branch where
        // servicePlaylist.a(playlist) is false. Every other path ends by handing localPlaylist to
        // the service, including when the service had no playlist.
        if (audioService != null && localPlaylist != null) {
            // Make sure the service is using the right playlist with the
            // current index.
            Playlist servicePlaylist = audioService.t();
            if (servicePlaylist != null) {
                Playlist.n();

                if (servicePlaylist.a((Object) playlist)) {
                    // This is a local playlist. No additional sync needed.
                } else {
                    if (!servicePlaylist.b(localPlaylist)) {
                        return; // bail
                    }
                    // Good to go, it's the same list.
                    // Check if the index is OK.
                    int servicePosition = servicePlaylist.j();
                    // The service index is trusted only when it is not -1 and the item at that
                    // index matches audioService.z(). Otherwise the index is searched in
                    // localPlaylist first by item, then by the item's b(); no match leaves -1.
                    if (servicePosition != -1
                            && AudioItem.a(servicePlaylist.b(servicePosition),
                                    audioService.z())) {
                        // Index is OK. No additional sync needed.
                    } else {
                        // Need to find a matching index in the new playlist.
                        AudioItem serviceTrack = audioService.z();
                        if (serviceTrack != null) {
                            servicePosition = localPlaylist.a(serviceTrack);
                            if (servicePosition == -1) {
                                servicePosition = localPlaylist.a(serviceTrack.b());
                            }
                        } else {
                            servicePosition = -1;
                        }
                    }
                    // Set the activity's playlist to the service's index
                    if (localPlaylist.e(servicePosition)) {
                        localPlaylist.c(servicePosition);
                    }
                }
                // Pass the service's player state to the playlist.
                localPlaylist.a(audioService.u());
            }
            audioService.a(localPlaylist);
            audioService.b();
        }
    }

    // Sets the total-time text to the passed-in value
    private void setTotalTime(String timeStr) {
        if (totalTimeView == null) totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) totalTimeView.setText(timeStr);
    }

    // Returns a human-readable ringtone type name
    private String getRingtoneTypeName(int type) {
        // Throws IllegalArgumentException for anything but RingtoneManager.TYPE_RINGTONE,
        // TYPE_NOTIFICATION or TYPE_ALARM.
        String name = "";
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    // Sets the current-time text to the passed-in value
    void setCurrentTime(String timeStr) {
        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(timeStr);
    }

    // Sets the message/title
    final void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so the title still reaches
        // onSaveInstanceState.
        statusText = title;
        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    // Expands the playlist contents and saves the result to the file system.
    final void expandPlaylist() {
        // Builds a playlist with the same name, modes and owner class as the non-expandable one in
        // onCreate, but without the track arrays. The arrays are sent to the manager as resource
        // ids instead.
        Intent intent = new Intent("application.khassida.touba.com.Audio50276.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio50276_PlaylistManager.class);
        Playlist pl = new PlaylistBuilder(this)
                .b("Audio50276/playlist_405191_387549_50276")
                .a(PlaylistLoadMode.AUTOMATIC)
                .a(getPlaylistMode())
                .a(getRepeatMode())
                .a(getClass().getName())
                .e();
        // The playlist is stored in the manager's static slot before startService(), so it is in
        // place when the request is sent.
        if (pl != null) {
            // Pass the new playlist to the static owner.
            Audio50276_PlaylistManager.setCurrentPlaylist(pl);
            // Pass other parameters needed to expand and name the playlist
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio50276_track_files);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio50276_track_titles);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio50276_track_descriptions);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio50276_track_types);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // PlaylistManagerReceiver hides this again on PLAYLIST_EXPANDED, or on ERROR with
            // status ERROR_EXPANDING. onStop also hides it.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // If we were loading the playlist at startup and the expand
            // failed then we may have a zero-length list which
            // is confusing to the user. Call refreshList() to be sure
            // the list is drawn.
            refreshList(getListView());
        }
    }

    // Gets the repeat setting that was last selected by the user.
    // If none was selected, uses the playlist or service mode.
    final RepeatMode getRepeatMode() {
        // With no saved REPEAT_MODE, the default passed to getString is OFF. RepeatMode.valueOf
        // throws IllegalArgumentException for a stored name that matches no constant.
        RepeatMode value = null;
        // Get it from shared prefs first
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            value = RepeatMode.valueOf(settings.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
        }
        // If that isn't present, get it from the playlist
        if (value == null) {
            if (playlist != null) {
                value = playlist.g();
            } else if (audioService != null) {
                value = audioService.I();
            } else {
                value = RepeatMode.OFF;
            }
        }
        return value;
    }

    // Gets the playlist-mode setting that was last selected by the user.
    // If none was selected, uses the playlist or service mode.
    final PlaylistMode getPlaylistMode() {
        // With no saved PLAYLIST_MODE, the default passed to getString is SEQUENTIAL.
        // PlaylistMode.valueOf throws IllegalArgumentException for an unknown stored name.
        PlaylistMode value = null;
        // Get it from shared prefs first
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            value = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE",
                    PlaylistMode.SEQUENTIAL.name()));
        }
        // If that isn't present, get it from the playlist
        if (value == null) {
            if (playlist != null) {
                value = playlist.e();
            } else if (audioService != null) {
                value = audioService.H();
            } else {
                value = PlaylistMode.SEQUENTIAL;
            }
        }
        return value;
    }

    // When we get paused this makes sure we remember the list position.
    private void saveListPosition() {
        // Save the current playlist index and list position. Load them
        // next time in refreshList().
        int index = getListView().getFirstVisiblePosition();
        // top is the pixel offset of the first visible row and is negative when that row is partly
        // scrolled off. Example: row 5 scrolled 12 px up saves listIndex 5 and listTop -12, and
        // refreshList's setSelectionFromTop(5, -12) restores the same view. An empty list gives
        // top 0.
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                // Save the scroll offset.
                editor.putInt("listTop", top);
                // Save the current playing state. We can recover the rest from
                // the playlist.
                if (playlist != null) {
                    // Written only while a playlist exists; otherwise the earlier playerState and
                    // currentTrack values stay in the file.
                    editor.putString("playerState", playlist.h().name());
                    editor.putInt("currentTrack", playlist.j());
                }
                editor.commit();
            }
        }
    }

    // Indicates whether the service is playing the items contained
    // in this activity's playlist.
    final boolean isPlaylistPlaying() {
        // No playlist means nothing is playing.
        if (audioService == null || playlist == null) {
            return false;
        }
        // The result depends only on playlist.b(servicePlaylist), not on the player state, so a
        // paused or stopped service holding this playlist also counts.
        Playlist servicePlaylist = audioService.t();
        return playlist.b(servicePlaylist);
    }

    /**
     * True when there is no TelephonyManager or the phone type is anything but PHONE_TYPE_NONE. It
     * is false only on devices that report PHONE_TYPE_NONE.
     */
    private boolean isNoPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    // Generates the default or current "share" intent, for either the action
    // bar item or the menu item.
    private Intent createShareIntent() {
        // Will use the current track as the thing to send to the person
        String msg = "";
        // Text comes from the service while E() is true, otherwise from the playlist's item when
        // j() is not -1. If both are empty it falls back to listening_to formatted with
        // ActionBarHelper.a(this, themeId).
        if (audioService != null && audioService.E()) {
            // Put details of current player here
            String trackName = audioService.x();
            if (trackName != null && trackName.length() > 0
                    && !trackName.equals(getString(R.string.no_track))) {
                msg = getString(R.string.listening_to, trackName);
            }
            // If this is for a dynamic stream then append the stream title
            AudioItem item = null;
            item = audioService.z();
            if (item != null && item.j()) {
                // Add space only if needed
                if (msg.length() > 0) {
                    msg += " ";
                }
                // Append the stream title
                msg = msg + item.b();
            }
        } else if (playlist != null && playlist.j() != -1) {
            // No service running yet. Get info from the playlist
            AudioItem item = playlist.i();
            msg = describeTrack(item);
        }
        if (msg.length() == 0) {
            msg = getString(R.string.listening_to, ActionBarHelper.a(this, themeId));
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);

        return sendIntent;
    }

    /**
     * If the menu does not exist yet, only progressPending is set. onCreateOptionsMenu calls back
     * here once refreshMenuItem has been found.
     */
    private void showRefreshProgress() {
        // Don't set the menu item visible here because the menu might not be
        // fully created yet.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * The pending flag is cleared even without a menu item, so a later onCreateOptionsMenu does
     * not bring back a stale spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    // Synchronizes the seek bar, the time/progress displays, and the message
    // with the state of the audio service.
    // Assigns the seek bar listener if the service is playing this playlist.
    final void syncSeekBar() {
        // The seek bar is disabled and nothing else is updated when the service is absent or holds
        // another playlist. A -1 current or total time is shown as "0:00". A new listener replaces
        // the previous one on every call.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) return;
        if (audioService == null || !isPlaylistPlaying()) {
            seekBar.setEnabled(false);
            return;
        }
        seekBar.setEnabled(true);

        if (audioService.E()) {
            seekBar.setMax(audioService.G());
            // The title is set only when the cached view reference is null; playTrack and onStop
            // clear it to force a refresh here.
            if (trackTitleView == null) {
                setTrackTitle(audioService.x());
            }
            final int currentTime = audioService.A();
            if (currentTime != -1) {
                seekBar.setProgress(currentTime);
                String currentTimeStr = TimeFormatter.a(currentTime);
                setCurrentTime(currentTimeStr);
            } else {
                seekBar.setProgress(0);
                String zeroTime = "0:00";
                setCurrentTime(zeroTime);
            }
            // Show the total time
            final int totalTime = audioService.G();
            if (totalTime != -1) {
                String totalTimeStr = TimeFormatter.a(totalTime);
                setTotalTime(totalTimeStr);
            } else {
                String zeroTime = "0:00";
                setTotalTime(zeroTime);
            }

            // The same B() value decides both whether the ticker is re-posted and which of play
            // and pause is shown below.
            if (audioService.B()) {
                // Restart the position ticker
                seekBar.postDelayed(positionTicker, SEEK_DELAY_MILLISECS);
            }
        } else {
            seekBar.setProgress(0);
        }

        // Listen for events from the user
        seekBar.setOnSeekBarChangeListener(new SeekBarListener12(this));

        // Apply the play/pause button status
        updatePlayPauseButtons(audioService.B());
    }

    /**
     * The static slot receives the current playlist, which may be null, before the SAVE request is
     * sent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("application.khassida.touba.com.Audio50276.PlaylistManager.action.SAVE", null,
                this, Audio50276_PlaylistManager.class);

        intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
        Audio50276_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityHooks.h(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Transport commands go to the service as startService() intents even while it is bound.
        // The service is then started as well as bound, so it can keep playing after onStop
        // unbinds.
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    // Call the service's API
                    if (audioService != null) {
                        audioService.a(playlist);
                        audioService.b();
                        Intent intent = new Intent(audioService.e(), null, this,
                                audioService.getClass());
                        intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX",
                                playlist != null ? playlist.j() : 0);
                        // PLAYER_TYPE 0 matches the value onStart puts on its bind intent.
                        // TRACK_INDEX falls back to 0 when there is no playlist.
                        intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
                        startService(intent);
                    }
                    break;

                case R.id.pause:
                    // Call the service's API
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.f(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;

                case R.id.stop:
                    // Call the service's API
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.g(), null, this,
                                audioService.getClass());
                        // Stop audio
                        startService(intent);
                    }
                    break;

                case R.id.prev:
                    // When the service is not playing this playlist, prev and next only move the
                    // local index and redraw the list; no playback starts.
                    if (isPlaylistPlaying()) {
                        // Call the service's API. Service will issue
                        // notifications that will trigger invalidating the list
                        // view.
                        Intent intent = new Intent(audioService.i(), null, this,
                                audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        // Rewind the playlist
                        playlist.l();
                        // Update the list view. If the playlist is not
                        // currently playing then the call to notifyDataSetChanged()
                        // won't happen in the broadcast receiver.
                        BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.next:
                    if (isPlaylistPlaying()) {
                        // Call the service's API. Service will issue
                        // notifications that will trigger invalidating the list
                        // view.
                        Intent intent = new Intent(audioService.h(), null, this,
                                audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        // Advance the current playlist index
                        playlist.a(AdvanceReason.MANUAL);
                        // Update the list view. If the playlist is not
                        // currently playing then the call to notifyDataSetChanged()
                        // won't happen in the broadcast receiver.
                        BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.indicator_shuffle_box:
                    // Toggle the playlist shuffle setting
                    PlaylistMode plMode = getPlaylistMode();
                    if (plMode == PlaylistMode.SEQUENTIAL) {
                        setShuffleMode(PlaylistMode.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(PlaylistMode.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off));
                    }
                    break;

                case R.id.indicator_repeat_box:
                    // Rotate through the three states, cycling back to the
                    // first.
                    RepeatMode mode = getRepeatMode();
                    // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
                    switch (mode) {
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK,
                                    getString(R.string.repeating_current_song));
                            break;

                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS,
                                    getString(R.string.repeating_all_songs));
                            break;

                        case ALL_TRACKS:
                            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Every handled group returns true, even when nothing was done because the playlist or a
        // service was missing. Unknown groups return the superclass result directly.
        boolean result = false;
        // Items without an ID go to the superclass
        if (item.getItemId() != -1) {
            // Correct for the list offset
            int index = playlistOffset + item.getItemId();
            switch (item.getGroupId()) {
                case CONTEXT_MENU_RINGTONE:
                    // The enable flags are checked again here as well as when the menu was built.
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case CONTEXT_MENU_NOTIFICATION_SOUND:
                    if (notificationEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case CONTEXT_MENU_ALARM_SOUND:
                    if (alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case CONTEXT_MENU_SHARE:
                    if (shareEnabled) {
                        // Share the track name
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item2 = playlist.b(index);
                            if (item2 != null) {
                                String msg = describeTrack(item2);
                                if (msg.length() == 0) {
                                    msg = getString(R.string.listening_to,
                                            ActionBarHelper.a(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, msg);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case CONTEXT_MENU_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.b(index);
                        if (audioItem != null) {
                            boolean isStream = audioItem.e().b();
                            pendingTrackInfoItem = audioItem;
                            // The item must be stored before showDialog(), because onPrepareDialog
                            // reads pendingTrackInfoItem to start the lookup.
                            showDialog(MENU_TRACK_INFO_PROGRESS);
                        }
                    }
                    break;

                case CONTEXT_MENU_CACHE_PLAY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.b(index);
                        // Cache play and cache download differ only in the last flag: true here,
                        // false for download. The same difference appears in the AUTOPLAY extra of
                        // the intent fallback.
                        if (audioItem != null && audioItem.l()) {
                            if (!audioItem.e().b()) {
                                // A bound cache service is called directly; otherwise the request
                                // goes to AudioCacheService as a DOWNLOAD intent.
                                if (audioCacheService != null) {
                                    // Call the service to add the file to the
                                    // cache
                                    audioCacheService.a(audioItem.b(), false,
                                            true);
                                } else {
                                    // Have to add this indirectly
                                    // Create the request Intent with the URL
                                    Intent intent = new Intent(
                                            "application.khassida.touba.com.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("application.khassida.touba.com.extra.FROM_URI",
                                            audioItem.b());
                                    intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
                                    // Call the service to get the content
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;

                case CONTEXT_MENU_CACHE_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.b(index);
                        if (audioItem != null && audioItem.l()) {
                            if (!audioItem.e().b()) {
                                if (audioCacheService != null) {
                                    // Call the service to add the file to the
                                    // cache
                                    audioCacheService.a(audioItem.b(), false,
                                            false);
                                } else {
                                    // Have to add this indirectly
                                    // Create the request Intent with the URL
                                    Intent intent = new Intent(
                                            "application.khassida.touba.com.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("application.khassida.touba.com.extra.FROM_URI",
                                            audioItem.b());
                                    intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
                                    // Call the service to get the content
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;

                case CONTEXT_MENU_CACHE_DELETE:
                    // Does nothing without a bound cache service. DELETE_FROM_CACHE below falls
                    // back to an intent instead.
                    if (playlist != null && audioCacheService != null) {
                        // Delete the content
                        AudioItem item3 = playlist.b(index);
                        if (item3 != null) {
                            audioCacheService.j(item3.b());
                        }
                    }
                    break;

                case CONTEXT_MENU_PLAY_TRACK:
                    playTrack(index);
                    break;

                case CONTEXT_MENU_PLAY:
                    playTrack(index);
                    break;

                case CONTEXT_MENU_PAUSE:
                    // Pause and stop act only when the service holds this playlist and
                    // playlist.d(index) holds; otherwise the item is consumed with no effect.
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.t();
                        if (playlist.b(servicePlaylist)) {
                            if (playlist.d(index)) {
                                // This is the item playing. Pause it.
                                audioService.b();
                                audioService.c(false);
                                Intent intent = new Intent(audioService.f(), null, this,
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;

                case CONTEXT_MENU_STOP:
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.t();
                        if (playlist.b(servicePlaylist)) {
                            if (playlist.d(index)) {
                                // This is the item playing. Stop it.
                                audioService.b();
                                audioService.c(false);
                                Intent intent = new Intent(audioService.g(), null, this,
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;

                case CONTEXT_MENU_REPEAT:
                    if (audioService != null && playlist != null) {
                        boolean redrawList = false;
                        Playlist servicePlaylist = audioService.t();
                        // Outside the first branch, only the cache service entry for
                        // playlist.a(index) is reset to 0, and only when that service is bound.
                        if (playlist.b(servicePlaylist) && playlist.d(index)) {
                            // This is the items currently playing or paused.
                            // Seek to the beginning.
                            audioService.b();
                            audioService.c(false);
                            audioService.a(0);
                            if (audioCacheService != null) {
                                audioCacheService.a(playlist.a(index), 0);
                            }
                            redrawList = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.a(playlist.a(index), 0);
                            redrawList = true;
                        }
                        if (redrawList) {
                            // Redraw the list to make sure the icon changes
                            BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case CONTEXT_MENU_DELETE_FROM_CACHE:
                    if (playlist != null) {
                        AudioItem item4 = playlist.b(index);
                        if (item4 != null) {
                            if (audioCacheService != null) {
                                // Delete the content
                                audioCacheService.k(item4.b());
                            } else {
                                // Use the service to delete the cached content
                                Intent intent = new Intent(
                                        "application.khassida.touba.com.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("application.khassida.touba.com.extra.FROM_URI", item4.b());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the stub is inflated before the view lookups below so views it adds can
        // be found. The saved state is read before the playlist step, which depends on
        // showingTrackInfo and resumingDialog.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Set up the player bar:
        // 1. Inflate the stub view.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated view gets no id of its own.
            stub.setInflatedId(-1);
            final View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                // Must set the title view's color here so it shows
                // up correctly.
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(ColorParser
                                .a("#ffffff"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default color
                    }
                }
            }
        }

        // Set up the media player buttons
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
        View shuffleButton = (View) findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        View repeatButton = (View) findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // -1 is the "not looked up yet" marker set on the field.
        if (themeId == -1) {
            // First time, look up the theme.
            themeId = ActionBarHelper.a((Context) this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.a(bar, false, sThemeHelper.a(this, "gallery"));
            ActionBarHelper.a(this, bar, themeId);
        }

        ListView listView = getListView();
        // Register the context menus
        registerForContextMenu(listView);

        // Set up the background image and its frosting screen
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.a(backgroundImage, getResources(),
                    R.drawable.audio50276_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // Color of the frosting glass.
            final int COLOR_FROSTING = 0x7f333333; // half-transparent dark gray
            // Alpha 0x7f is 127 of 255, about 50% opacity, over RGB 0x333333.
            frosting.setBackgroundColor(COLOR_FROSTING);
        }

        boolean resumingDialog = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // resumingDialog is set when a lookup was in progress or the info dialog was open.
            // Either way loadPlaylist below is asked with age 0.
            if (pendingTrackInfoItem != null) {
                // Need to show the progress/status dialog.
                resumingDialog = true;
            } else if (showingTrackInfo) {
                // Only need to show the static track info
                resumingDialog = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A null saved title leaves the layout's text as it is.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Cleared on every creation, so a stale sync request is never carried over.
        pendingSync = false;

        // Get the playlist -- this may take some time
        if (!Audio50276_PlaylistManager.isLoading(this)) {
            // Try to find out if the playlist is expandable
            playlistExpandable = Playlist.a(this, R.array.Audio50276_track_types,
                    R.array.Audio50276_track_files);
            if (playlistExpandable) {
                // Load the saved playlist; the refresh action can expand it.
                refreshPending = true;
                // While a track-info dialog is being restored, 0 is passed instead of the one-day
                // limit.
                loadPlaylist(showingTrackInfo || resumingDialog ? 0
                        : PLAYLIST_MAX_AGE_MILLISECS);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // and shown at once, with no manager round trip.
                playlist = new PlaylistBuilder(this)
                        .b("Audio50276/playlist_405191_387549_50276")
                        .a(this, R.array.Audio50276_track_files,
                                R.array.Audio50276_track_titles,
                                R.array.Audio50276_track_descriptions,
                                R.array.Audio50276_track_types)
                        .a(PlaylistLoadMode.AUTOMATIC)
                        .a(getPlaylistMode())
                        .a(getRepeatMode())
                        .a(getClass().getName())
                        .e();
                refreshList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                // The playlist manager is already busy, so only work out
                // whether the playlist is expandable.
                playlistExpandable = Playlist.a(this, R.array.Audio50276_track_types,
                        R.array.Audio50276_track_files);
                refreshPending = playlistExpandable;
            }
            // If we're expanding then the progress item will appear.
            // Otherwise we leave it alone (might be hidden which is OK)
            if (Audio50276_PlaylistManager.isExpanding(this)) {
                // Show the progress indicator.
                showRefreshProgress();
            }
        }

        // Make sure we use the appropriate volume control (e.g. when pressing
        // the side keys).
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.a(this);
        ThemeApplier.a(this);
        // Keep track of the activity orientation
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // menuInfo is cast to AdapterContextMenuInfo, which holds because only the ListView is
        // registered in onCreate. Entries are added only when playlist.e(position) holds, and
        // track info only when an item was found. The ringtone entry also requires
        // isNoPhoneService() to be true.
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Correct for the group header positions
        int position = playlistOffset + info.position;

        if (playlist != null) {
            if (playlist.e(position)) {
                AudioItem item = playlist.b(position);
                if (item != null) {
                    // Found the item at that position. Use its title and
                    // offer the track info.
                    menu.setHeaderTitle(item.c());
                    // info.position, not the offset index, is stored as the item id;
                    // onContextItemSelected adds playlistOffset back.
                    menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && isNoPhoneService()) {
                    menu.add(CONTEXT_MENU_RINGTONE, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(CONTEXT_MENU_ALARM_SOUND, info.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once per id and reused, so content that changes is set in
        // onPrepareDialog, not here.
        Dialog dialog = null;
        switch (id) {
            case MENU_ABOUT:
                dialog = AboutDialog.create2(this);
                break;

            case MENU_TRACK_INFO:
                // Inflated with a null parent; the AlertDialog provides the container.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new TrackInfoOkListener3(this))
                        .setOnCancelListener(new TrackInfoCancelListener4(this))
                        .create();
                break;

            case MENU_TRACK_INFO_PROGRESS:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                dialog.setOnCancelListener(new ProgressCancelListener4(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;

        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The refresh item is looked up only after both menu resources have been inflated.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Add a share menu item. Customize the item using the API.
        if (shareMenuEnabled) {
            // Locate MenuItem with ShareActionProvider
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // The cast requires the share item's action provider to be this
                // ShareActionProvider type. The share text is captured when the menu is created,
                // not when the item is tapped.
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                // Use a custom share history file
                actionProvider.a("share_history.xml");
                // Set the payload for the intent
                actionProvider.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (refreshPending) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Applies progress that was requested before the menu existed.
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            // Remove the refresh button from the menu -- it does nothing.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The task is cancelled with interrupt allowed. The background drawables are cleared so
        // the view no longer refers to the image after destruction.
        ActivityHooks.g(this);
        super.onDestroy();
        positionUpdater.stop();

        // Clean up any spawned asynchronous tasks
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;

        // Release the context objects
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    // When an item in the list is clicked, plays the selected URL.
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Adjust for the list offset
        int mPosition = playlistOffset + position;
        // A negative index is skipped; with playlistOffset at 0, positions are never negative.
        if (mPosition >= 0) {
            playTrack(mPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shuffle items leave result false, so they still reach ActionBarHelper and the
        // superclass. The repeat items are consumed only when a playlist exists.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // Always answers with the same toast, whatever is playing.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;

            case R.id.stop:
                // Call the service's API
                if (audioService != null) {
                    Intent intent = new Intent(audioService.g(), null, this,
                            audioService.getClass());
                    // Stop audio
                    startService(intent);
                }
                result = true;
                break;

            case R.id.refresh:
                // Get a new copy of the playlist
                // Save the current playlist index and list position. Load them
                // next time in refreshList().
                saveListPosition();
                expandPlaylist();
                result = true;
                break;

            case R.id.share:
                Intent sendIntent = createShareIntent();
                // Apply the payload
                startActivity(sendIntent);
                result = true;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                // Let the result get passed to the super-class
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                // Let the result get passed to the super-class
                break;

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


        }
        if (result) {
            // The received item was consumed. Don't pass it on.
        } else if (ActionBarHelper.a(this, item)) {
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        // The list position is saved on every pause, not only when the activity finishes.
        ActivityHooks.e(this);
        super.onPause();

        // Save the playlist, playing state, and current list position
        saveListPosition();
        // Not retaining the instance for a configuration change.
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // MENU_TRACK_INFO is filled only while showingTrackInfo is set. Each optional field hides
        // its heading, line and text together when the value is null or empty.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case MENU_TRACK_INFO:
                if (showingTrackInfo && trackInfoView != null) {
                    // Set the title's text, the other fields' text, the other
                    // fields
                    // visibility.
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    TextView othersText;
                    View othersHeading;
                    View othersLine;
                    othersHeading = trackInfoView.findViewById(R.id.artist_heading);
                    othersLine = trackInfoView.findViewById(R.id.artist_line);
                    othersText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        // Show these items
                        if (othersHeading != null) othersHeading.setVisibility(View.VISIBLE);
                        if (othersLine != null) othersLine.setVisibility(View.VISIBLE);
                        if (othersText != null) {
                            othersText.setText(trackInfoArtist);
                            othersText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Hide these items
                        if (othersHeading != null) othersHeading.setVisibility(View.GONE);
                        if (othersLine != null) othersLine.setVisibility(View.GONE);
                        if (othersText != null) othersText.setVisibility(View.GONE);
                    }

                    othersHeading = trackInfoView.findViewById(R.id.album_heading);
                    othersLine = trackInfoView.findViewById(R.id.album_line);
                    othersText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        // Show these items
                        if (othersHeading != null) othersHeading.setVisibility(View.VISIBLE);
                        if (othersLine != null) othersLine.setVisibility(View.VISIBLE);
                        if (othersText != null) {
                            othersText.setText(trackInfoAlbum);
                            othersText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Hide these items
                        if (othersHeading != null) othersHeading.setVisibility(View.GONE);
                        if (othersLine != null) othersLine.setVisibility(View.GONE);
                        if (othersText != null) othersText.setVisibility(View.GONE);
                    }

                    othersHeading = trackInfoView.findViewById(R.id.year_heading);
                    othersLine = trackInfoView.findViewById(R.id.year_line);
                    othersText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        // Show these items
                        if (othersHeading != null) othersHeading.setVisibility(View.VISIBLE);
                        if (othersLine != null) othersLine.setVisibility(View.VISIBLE);
                        if (othersText != null) {
                            othersText.setText(trackInfoYear);
                            othersText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Hide these items
                        if (othersHeading != null) othersHeading.setVisibility(View.GONE);
                        if (othersLine != null) othersLine.setVisibility(View.GONE);
                        if (othersText != null) othersText.setVisibility(View.GONE);
                    }

                    othersHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    othersLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    othersText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        // Show these items
                        if (othersHeading != null) othersHeading.setVisibility(View.VISIBLE);
                        if (othersLine != null) othersLine.setVisibility(View.VISIBLE);
                        if (othersText != null) {
                            othersText.setText(trackInfoShoutcast);
                            othersText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Hide these items
                        if (othersHeading != null) othersHeading.setVisibility(View.GONE);
                        if (othersLine != null) othersLine.setVisibility(View.GONE);
                        if (othersText != null) othersText.setVisibility(View.GONE);
                    }

                    othersHeading = trackInfoView.findViewById(R.id.description_heading);
                    othersLine = trackInfoView.findViewById(R.id.description_line);
                    othersText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        // Show these items
                        if (othersHeading != null) othersHeading.setVisibility(View.VISIBLE);
                        if (othersLine != null) othersLine.setVisibility(View.VISIBLE);
                        if (othersText != null) {
                            othersText.setText(trackInfoDescription);
                            othersText.setVisibility(View.VISIBLE);
                            // Scroll once the view has been laid out.
                            final ScrollView scrollView = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new ScrollToBottomRunnable(this, scrollView));
                            }
                        }
                    } else {
                        // Hide these items
                        if (othersHeading != null) othersHeading.setVisibility(View.GONE);
                        if (othersLine != null) othersLine.setVisibility(View.GONE);
                        if (othersText != null) othersText.setVisibility(View.GONE);
                    }
                }
                break;

            case MENU_TRACK_INFO_PROGRESS:
                // Picks one of three lookups: stream items use TrackInfoAsyncTask on b(), items
                // with i() true open an asset descriptor for MetadataAsyncTask, and the rest use
                // UrlLoadTask. trackInfoTask always refers to the latest task so onDestroy can
                // cancel it.
                if (pendingTrackInfoItem != null) {
                    AudioItem item = pendingTrackInfoItem;
                    boolean isStream = item.e().b();
                    if (isStream) {
                        // Streaming item, get the stream title
                        pendingTrackInfoItem = item;
                        UrlTrackInfoCallback callback = new UrlTrackInfoCallback(this, item);
                        TrackInfoAsyncTask task = new TrackInfoAsyncTask(callback);
                        trackInfoTask = task;
                        String[] input = new String[1];
                        input[0] = item.b();
                        task.execute(input);
                    } else {
                        // Regular audio item, see if it's bundled or remote
                        pendingTrackInfoItem = item;
                        TrackInfoLoadCallback2 callback = new TrackInfoLoadCallback2(this, item);
                        if (item.i()) {
                            // Bundled asset file
                            MetadataAsyncTask task = new MetadataAsyncTask(callback);
                            trackInfoTask = task;
                            try {
                                String fileName = item.b();
                                String sourceDir = playlist != null ? playlist.getFolder() : null;
                                // Example: folder "audio" and file "a.mp3" open "audio/a.mp3". A
                                // null or empty folder opens the file name alone.
                                if (sourceDir != null && !"".equals(sourceDir)) {
                                    fileName = sourceDir + "/" + fileName;
                                }
                                AssetFileDescriptor fd = null;
                                fd = getAssets().openFd(fileName);
                                AssetFileDescriptor[] input = new AssetFileDescriptor[1];
                                input[0] = fd;
                                task.execute(input);
                            } catch (IOException e) {
                                // On failure the pending state is cleared and the error is posted,
                                // so it runs after onPrepareDialog has returned.
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new TrackInfoErrorRunnable10(this, item));
                                }
                            }
                        } else {
                            // Remote audio item
                            UrlLoadTask task = new UrlLoadTask(callback);
                            trackInfoTask = task;
                            String[] input = new String[1];
                            input[0] = item.b();
                            task.execute(input);
                        }
                    }
                } else {
                    // No item to look up (e.g. lost on screen rotation).
                    if (handler != null) {
                        // Reached when the dialog comes back with no item, as after recreation
                        // without a saved item.
                        handler.post(new NoTrackRunnable(this));
                    }
                }
                break;

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Check the playlist display mode if it's present
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        // Runs each time the menu is shown, so the check marks follow preference changes. Any mode
        // other than SEQUENTIAL checks shuffle_mode_on.
        if (shuffleModeItem != null) {
            SubMenu fileSubMenu = shuffleModeItem.getSubMenu();
            if (fileSubMenu != null) {
                PlaylistMode pm = getPlaylistMode();
                MenuItem item_mode = fileSubMenu
                        .findItem(pm == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
                if (item_mode != null) {
                    item_mode.setChecked(true);
                }
            }
        }
        // And check the repeat mode
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu repeatSubMenu = repeatModeItem.getSubMenu();
            if (repeatSubMenu != null) {
                MenuItem item_check = null;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        item_check = repeatSubMenu.findItem(R.id.repeat_mode_off);
                        break;

                    case ONE_TRACK:
                        item_check = repeatSubMenu.findItem(R.id.repeat_mode_single);
                        break;

                    case ALL_TRACKS:
                        item_check = repeatSubMenu.findItem(R.id.repeat_mode_all);
                        break;

                    default:
                        item_check = repeatSubMenu.findItem(R.id.repeat_mode_off);
                        break;
                }
                if (item_check != null) {
                    item_check.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        // Only an expandable playlist is refreshed. EXPANDED leads to expanding again, SAVED to
        // loading with the one-day limit, and any other status leaves the list alone.
        super.onRestart();
        // Only reload if the playlist is expandable.
        if (playlistExpandable) {
            ActivityHooks.c();
            PlaylistStatus status = Audio50276_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                // Expand the top-level playlists again.
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Reload the saved playlist.
                loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The list state is applied in onResume rather than here.
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once, then dropped so later resumes keep the user's current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            // Drop the reference so we won't call this again
            listState = null;
        }

        ActivityHooks.f(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The superclass result is returned unchanged; only the flag is recorded.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The keys must match what onCreate and onRestoreInstanceState read back. The scroll
        // offset is written only while the info dialog is showing; otherwise "TrackInfoScrollY" is
        // left out.
        super.onSaveInstanceState(savedInstanceState);

        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // Extract the scroll position from the track info view
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", refreshPending);

        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binding starts only when not bound and no bind is pending. Receivers are registered only
        // when their field is null. syncSeekBar runs last so the controls reflect the service once
        // the receivers are in place.
        super.onStart();

        ActivityHooks.c(this);
        ActionBarHelper.a(getSupportActionBar(), themeId);
        playbackSource = PodcastPreferences.a(this);

        // Attach to the service or start one
        if (!serviceBound && !serviceBindRequested) {
            // Wasn't bound to the service, try to attach. This will create the
            // service if needed.
            serviceBindRequested = true;
            Intent intent = new Intent("application.khassida.touba.com.audio.action.START", null, this,
                    AudioService.class);
            // PLAYER_TYPE 0 matches the value the play button sends.
            intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Assigns the broadcast receiver for the service requests
        // This is so we can update the UI and permit the user to pause/play
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("application.khassida.touba.com.broadcast.STATE_CHANGED");
            filter.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
            filter.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
            filter.addAction("application.khassida.touba.com.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio50276$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
            filter.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio50276$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "application.khassida.touba.com.Audio50276.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("application.khassida.touba.com.Audio50276.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("application.khassida.touba.com.Audio50276.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("application.khassida.touba.com.Audio50276.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("application.khassida.touba.com.Audio50276.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio50276$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
            filter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
            cacheReceiver = new Audio50276$AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, filter);
        }
        // Update the transport control buttons to show what is or isn't
        // available.
        syncSeekBar();
    }

    @Override
    protected void onStop() {
        // The playlist is saved only when it is expandable and the manager is not already saving.
        // serviceBindRequested is reset only if a connection had been made.
        super.onStop();

        // If this list was loaded from expanding a playlist, save the state
        // of that playlist so we can load it next time without having to
        // expand the list.
        if (playlistExpandable && !Audio50276_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        // Clean up
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Release the bindings
        if (serviceBound) {
            unbindService(audioConnection);
            // Note if the service was running it'll keep running.
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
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

        // Always null out the objects
        trackTitleView = null;
        seekBar = null;

        // Make sure we don't leave the progress indicator in the action bar.
        hideRefreshProgress();

        ActivityHooks.d(this);
    }

    @Override
    protected void onUserLeaveHint() {
        // Nothing to do when the user leaves the activity.
    }

}
