/*
 * Screen that lists one playlist's tracks and drives playback through a bound audio service and a
 * bound cache service. The playlist is either built directly from four array resources or, when it
 * is expandable, loaded and expanded by the playlist manager service. The manager's results come
 * back as broadcasts to the playlist manager receiver, and the playlist object itself passes
 * through the manager's static setCurrentPlaylist and getCurrentPlaylist rather than through the
 * Intent. Button presses, list taps and menu choices become intents sent to the audio or cache
 * service, and the service's state broadcasts come back through the audio service receiver to
 * update the title, seek bar and buttons. onStart binds both services and registers four
 * receivers, and onStop saves the playlist, unbinds the services and unregisters the receivers.
 * Shuffle and repeat modes are kept in a private preference file and applied to both the
 * activity's playlist and the service's playlist.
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
import android.view.ViewGroup;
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

public class Audio55088 extends SherlockListActivity implements View.OnClickListener {
    /**
     * The same file name goes with the LOAD, SAVE and EXPAND requests, so the manager reads and
     * writes one saved copy of this playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audio55088_playlist.json";
    /**
     * Path handed to PlaylistBuilder both for the empty list that expansion fills and for the list
     * built locally from resources.
     */
    private static final String PLAYLIST = "Audio55088/playlist_405191_387549_55088";
    
    /**
     * These resource ids go to the manager when expanding and to loadFromResources when building
     * locally; the types and files arrays also decide through Playlist.isExpandable which of those
     * two paths onCreate takes.
     */
    private static final int PLAYLIST_FILES_ARRAY_RESOURCE = R.array.Audio55088_track_files;
    private static final int PLAYLIST_TITLES_ARRAY_RESOURCE = R.array.Audio55088_track_titles;
    private static final int PLAYLIST_DESCRIPTIONS_ARRAY_RESOURCE = R.array.Audio55088_track_descriptions;
    private static final int PLAYLIST_TYPES_ARRAY_RESOURCE = R.array.Audio55088_track_types;

    // Global themes
    private static ThemeHelper themeResolver;
    /**
     * Set by the static initializer and read from outside the class through access$3900.
     */
    private static boolean initialized;

    // The action bar theme
    private int themeId = -1;
    
    // The playback source taken from the podcast preferences
    private PlaybackMode playbackSource = PlaybackMode.STREAM;
    
    // For showing status
    private Toast statusToast = null;
    /**
     * Last text passed to setTrackTitle, kept even when the title view cannot be found. The
     * receivers compare it with the no-track string to decide whether to blank the title while
     * stopped, and it is saved as "StatusText" so the title survives recreation.
     */
    String statusText;
    
    // The current playlist
    Playlist playlist;
    
    // The audio service
    AudioService audioService;

    // The download/caching service
    AudioCacheService audioCacheService;
    
    // Service receiver
    private Audio55088$AudioServiceReceiver audioServiceReceiver;
    
    // Ringtone setter
    private Audio55088$SetRingtoneReceiver setRingtoneReceiver;
    
    // For broadcasts from the playlist manager
    private Audio55088$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio55088$AudioCacheServiceReceiver cacheServiceReceiver;
    /**
     * Guards the cache service bind in onStart; onStop unbinds and clears it.
     */
    boolean cacheServiceBound;
    
    // AudioService binders we keep up with
    boolean serviceBound = false;
    /**
     * onStart skips binding while either this flag or serviceBound is set, which keeps a bind that
     * is still connecting from being repeated; playTrack checks only serviceBound. onStop clears
     * both flags.
     */
    private boolean serviceBinding = false;
    boolean serviceBindPending;
    
    // Features
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    
    /**
     * Decides whether the options menu keeps the refresh item; it is set for expandable playlists
     * and survives recreation as "NeedRefreshAction".
     */
    private boolean needsRefresh;
    /**
     * Records a request to show expansion progress made before the refresh menu item existed;
     * onCreateOptionsMenu replays it once the item is created.
     */
    private boolean progressPending;
    /**
     * Chooses loading through the playlist manager over a local build, and enables the save in
     * onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;

    // Whether to start the first track once the list has been shown
    boolean restoreSelection;
    
    boolean blinkVisible = false;
    
    // For threading
    private final Handler handler = new Handler();
    
    // For the track info dialog
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog's scroll view: it is saved while the dialog shows,
     * restored after recreation and reset to 0 through access$4800.
     */
    int trackInfoScrollY;
    /**
     * These strings fill the track info dialog in onPrepareDialog; a null or empty value hides
     * that field's heading, divider and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    
    // A pending track info fetch
    AudioItem pendingTrackInfoItem;
    
    // A track info task async task
    TrackInfoTask trackInfoTask;
    
    // A ringtone task
    RingtoneTask ringtoneTask;
    
    // A background task that is cancelled when the activity stops
    private AltCacheSyncTask2 loadTask;
    
    // For tracking orientation changes
    private int displayRotation = -1;
    
    // Widgets cached at run time
    TextView currentTimeView;
    /**
     * These views are found lazily when their field is null; trackTitleView and seekBar are set
     * back to null elsewhere so that the next use looks them up again.
     */
    private TextView totalTimeView;
    private TextView trackTitleView;
    SeekBar seekBar;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    
    // ActionBar items
    private MenuItem refreshMenuItem;
    /**
     * Marks the track info dialog as shown. It is saved as "ShowingTrackInfo", and when set it
     * makes onCreate request the saved playlist with a maximum age of 0.
     */
    boolean showingTrackInfo;
    
    /**
     * Set when the activity hands over a non-configuration instance and reset in onPause.
     */
    private boolean configurationChanging;
    
    // List state
    private Parcelable listState;
    
    /**
     * Added to every list position before indexing the playlist, both in the context menu code and
     * for row taps, so list rows and playlist indexes stay in step.
     */
    private int listOffset;
    
    // A connection to the audio service
    private ServiceConnection audioConnection = new PlayerServiceConnection11(this);

    // A connection to the audio cache service
    private ServiceConnection audioCacheConnection = new CacheServiceConnection20(this);
    
    // Indeterminate progress shown while the player is preparing. After
    // stopping it, the caller makes the current time view visible again.
    ProgressTicker indeterminateProgress = new ProgressTicker(new BlinkRunnable12(this));
            
    // Static setup
    static {
        // One ThemeHelper serves all instances; onCreate uses it to resolve the action bar theme
        // for "gallery".
        themeResolver = new ThemeHelper();
        initialized = true;
    }
    
    // Return the track label to show in the media controller.
    private String buildTrackLabel(AudioItem item) {
        // Starts empty, so a null item still yields the listening_to string with an empty label.
        String label = "";
        if (item != null) {
            label = item.getTitle();
            if (label != null && label.length() > 0) {
                // Add details
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                
                // Details go in parentheses after the title, in album, artist, year order,
                // separated by commas. For example, title "Song", album "Live" and year "Y" give
                // "Song (Live, Y)"; artist "Band" alone gives "Song (Band)".
                if (haveAlbum || haveArtist || haveYear) {
                    label = label + " (";
                    if (haveAlbum) {
                        label = label + album;
                        if (haveArtist) {
                            label = label + ", " + artist;
                        }
                        if (haveYear) {
                            label = label + ", " + year;
                        }
                    } else if (haveArtist) {
                        label = label + artist;
                        if (haveYear) {
                            label = label + ", " + year;
                        }
                    } else {
                        label = label + year;
                    }                    
                    label = label + ")";
                }

                // Append the track's URI if the item asks for it
                if (item.showsUri()) {
                    if (label.length() > 0) {
                        label = label + " ";
                    }
                    label = label + item.getUri();
                }
            } else {
                // Without a title, the URI alone becomes the label, with no details and no
                // parentheses.
                String file = item.getUri();
                if (file != null && file.length() > 0 ) {
                    label = item.getUri();
                } else {
                    label = "";
                }
            }
        }
        
        // Return the label
        return getString(R.string.listening_to, label);
    }
    
    // Set the ringtone to one of the items from the adapter.
    private void setRingtone(int position, int type) {
        // Checks run in this order: external storage mounted, playlist present, valid index, not a
        // live stream, and phone service for the ringtone type. The first check that fails shows a
        // long toast and stops. Otherwise SetRingtoneService receives the item, the playlist
        // folder and the type, and its outcome returns as a broadcast to the ringtone receiver.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        // Can't set a stream as a ringtone
                        String message = getString(R.string.unable_to_set_live_stream, 
                                getRingtoneTypeName(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        String message = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        Intent serviceIntent = 
                                new Intent(Audio55088.this, SetRingtoneService.class);
                        serviceIntent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        serviceIntent.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(serviceIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, 
                    getRingtoneTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }
    
    // Load the saved playlist through the playlist manager
    private void loadPlaylist(long maxAgeMillis) {
        // The result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the
        // playlist manager receiver answers the second by calling expandPlaylist.
        Intent intent = new Intent("application.khassida.touba.com.Audio55088.PlaylistManager.action.LOAD", null,
                Audio55088.this, Audio55088_PlaylistManager.class);
        intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(intent);
    }
    
    // Update the list adapter with the current playlist 
    void updateListAdapter(ListView listView) {
        // The adapter is created on the first call; later calls only swap in the current playlist,
        // which keeps the adapter the list already has.
        if (listView != null) {
            // Create or update the list adapter
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Audio55088.this, playlist,
                        R.layout.audio_list_row_audio55088));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            // Keep the previous list position
            SharedPreferences preferences = getPreferences(0); 
            if (preferences != null) {
                // These are the first visible row and its pixel offset that saveListPosition
                // stored; the defaults of 0 put the list at its top.
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                ListView view = getListView();
                view.setSelectionFromTop(index, top);
            }
            
            // Start the first track if that was requested
            if (restoreSelection && playlist != null && audioService != null) {
                // Playback of track 0 starts if the service asks to start, or if it is idle with a
                // different playlist. For example, an idle service already holding this playlist
                // is not restarted unless shouldStartPlayback says so.
                boolean sameAsService = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.shouldStartPlayback() || 
                        (audioService.isIdle() && !sameAsService)) {
                    int position = 0;   // with a new playlist, track index is 0
                    playTrack(position);
                }
                // The flag is cleared after one check, so later adapter updates never restart
                // playback; it stays set while the playlist or the service is still null.
                restoreSelection = false;
            }
        }
    }

    // Update the shuffle mode indicator
    void updateShuffleIndicator(PlaylistMode playlistMode) {
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            // Every mode other than SHUFFLE, including the default branch, shows the shuffle-off
            // icon.
            switch (playlistMode) {
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
    
            case SHUFFLE:
                shuffleIndicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
                
            default:
                shuffleIndicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    // Set the playlist mode
    private void setPlaylistMode(PlaylistMode playlistMode, String statusText) {
        // Apply to the activity's playlist
        if (playlist != null) {
            // Switching to shuffle reorders the activity's list at once; switching back to
            // sequential only changes the mode and leaves the current order as it is.
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // Apply to the service's playlist
        Playlist serviceList = (audioService != null) ? audioService.getPlaylist() : null;
        if (serviceList != null) {
            serviceList.setPlaylistMode(playlistMode);
            // The service's list is shuffled only when its order differs from the activity's list,
            // so the two share one order instead of being shuffled independently.
            if (playlistMode == PlaylistMode.SHUFFLE) {
                // Shuffle unless the service's list already matches the activity's playlist
                if (playlist == null || !serviceList.hasSameOrder(playlist)) {
                    serviceList.shuffle();
                }
            }
        }

        // Update the shuffle mode indicator
        updateShuffleIndicator(playlistMode);
        
        // Save it as a preference
        SharedPreferences preferences = 
                getSharedPreferences("application.khassida.touba.com.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // The enum name is stored so getPlaylistMode can turn it back with valueOf; a
                // value that is not a constant name would make that call throw.
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        
        // Show status
        if (statusText != null && statusText.length() > 0) {
            // The shuffle box in onClick passes a message here; the menu items pass null and so
            // change the mode without a toast.
            showToast(statusText);
        }
    }
    
    // Update the repeat indicator.
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
            case OFF:
                repeatIndicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
    
            case ONE_TRACK:
                repeatIndicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
                
            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
                
            default:
                repeatIndicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    // Set the repeat mode
    private void setRepeatMode(RepeatMode repeatMode, String statusText) {
        // Apply to the service
        if (audioService != null) {
            // Unlike shuffle, the repeat mode reorders nothing; it is set on the service and on
            // the activity's playlist.
            audioService.setRepeatMode(repeatMode);
        }

        // Apply to the activity's playlist
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        // Update the repeat mode indicator
        updateRepeatIndicator(repeatMode);
        
        // Save it as a preference
        SharedPreferences preferences = 
                getSharedPreferences("application.khassida.touba.com.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        
        // Show status
        if (statusText != null && statusText.length() > 0) {
            showToast(statusText);
        }
    }
    
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // One Toast is created and then reused, so rapid toggles replace the shown text
            // instead of queuing several toasts.
            if (statusToast == null) {
                statusToast = Toast.makeText(Audio55088.this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }
    
    // Update the play and pause buttons according to whether the service
    // is playing
    void updatePlayPauseButtons(boolean loading) {
        // Pause shows only when the argument is true and the service is playing this screen's
        // playlist, and play shows otherwise. For example, with loading true but the service
        // holding another playlist, the play button is visible.
        boolean isPlaying = loading && isPlayingCurrentPlaylist();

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
    
    // Whether the cache service holds a file for the given URI
    boolean isTrackCached(String uri) {
        // Cached means the cache service is bound, the URI is non-empty and the file at the
        // service's cache path exists on disk.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }
    
    void playTrack(int position) {
        if (playlist != null) {
            // The index is set before the play intent so the service is handed a playlist whose
            // current item is the chosen row.
            playlist.setCurrentIndex(position);
        }
        
        // The item comes from the list adapter, so the adapter has to be set already;
        // updateListAdapter sets it.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            // The service receives the activity's playlist object before the play intent, so the
            // TRACK_INDEX below refers to this list.
            audioService.setPlaylist(playlist);
            audioService.refresh();

            audioService.setPausedByUser(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    Audio55088.this, audioService.getClass());
            intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", position);
            startService(intent);
            
            // Proactively make sure we reset the track label before our receiver
            // is running
            trackTitleView = null;
            
            // Bind to the player service
            if (!serviceBound) {
                // The bind reuses the play intent; while already bound, the seek bar is refreshed
                // right away instead.
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }
    
    // Hand a newly loaded playlist to the service, keeping the service's current track
    void syncServicePlaylist(Playlist newPlaylist) {
        // The new playlist is first aligned with whatever the service is playing, so a reload or
        // expansion does not change the track under the listener.
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.prepare();
                // When the service's list is identical to the activity's current playlist, the
                // index search is skipped and only the player state is copied. When it is not even
                // the same as the new list, the method returns without handing anything to the
                // service.
                if (!serviceList.isIdentical(playlist)) {
                    if (!serviceList.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = serviceList.getCurrentIndex();
                    // The service's index is kept when it still points at the item being played;
                    // otherwise that item is searched in the new list first by identity and then
                    // by URI. For example, a service playing item X at index 3, where X sits at
                    // index 5 of the new list, leaves the new list on index 5.
                    if (index == -1 || !AudioItem.isSame(serviceList.getItem(index),
                            audioService.getCurrentItem())) {
                        // Find the service's current track in the new playlist
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one outside the new list, leaves the new list's current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied so the new list reports the same playing, paused or
                // stopped state; with no service list, the new list is handed over without this.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    
    private void setTotalTimeText(String timeString) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeString);
        }
    }
    
    private String getRingtoneTypeName(int ringtoneType) {
        String result;
        switch (ringtoneType) {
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
            // Only the three RingtoneManager types have names; setRingtone's callers pass exactly
            // those three.
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return result;
    }
    
    void setCurrentTimeText(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }
    
    void setTrackTitle(String title) {
        // statusText is updated before the view lookup, so it matches the intended title even when
        // the view cannot be found.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    void expandPlaylist() {
        Intent intent = 
                new Intent("application.khassida.touba.com.Audio55088.PlaylistManager.action.EXPAND", null,
                        getApplicationContext(), Audio55088_PlaylistManager.class);
        
        // Create an empty playlist to hold the expanded playlist
        Playlist builtList = new PlaylistBuilder(this)
        .setPath(PLAYLIST)
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())   // get current
        .setRepeatMode(getRepeatMode())     // get current
        .setInvoker(getClass().getName()).build();
        
        // The built list is empty and carries the current shuffle and repeat modes; the manager
        // fills it from the resource ids and, with SAVE_AFTER_EXPANDING, writes it to the playlist
        // file.
        if (builtList != null) {
            // Hand the new playlist to the manager directly instead of through the Intent
            Audio55088_PlaylistManager.setCurrentPlaylist(builtList);
            
            // Add the expansion parameters to the Intent
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID",
                    PLAYLIST_FILES_ARRAY_RESOURCE);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID",
                    PLAYLIST_TITLES_ARRAY_RESOURCE);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    PLAYLIST_DESCRIPTIONS_ARRAY_RESOURCE);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    PLAYLIST_TYPES_ARRAY_RESOURCE);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The progress shown here is hidden again by the playlist manager receiver on
            // PLAYLIST_EXPANDED or on an ERROR_EXPANDING status.
            showExpandingProgress();
        } else {
            // When no list can be built, the adapter is refreshed with the existing playlist so
            // the screen still shows its previous contents.
            Toast.makeText(Audio55088.this, R.string.unable_to_expand_playlist, 
                    Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }
    
    RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        
        // Try to get it from the preferences
        SharedPreferences preferences = 
                getSharedPreferences("application.khassida.touba.com.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            // A missing preference reads as OFF. Because valueOf either returns a constant or
            // throws, the fallbacks below run only when no preferences object is returned.
            repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
        }
        
        if (repeatMode == null) {
            // Get it from the playlist
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else {
                // Get it from the service
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                } else {
                    // Default to off
                    repeatMode = RepeatMode.OFF;
                }
            }
        }

        return repeatMode;
    }

    PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        
        // Try to get it from the preferences
        SharedPreferences preferences = 
                getSharedPreferences("application.khassida.touba.com.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            // The default is SEQUENTIAL, and the same valueOf rule applies: the playlist and
            // service fallbacks run only without a preferences object.
            playlistMode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE",
                    PlaylistMode.SEQUENTIAL.name()));
        }
        
        if (playlistMode == null) {
            // Get it from the playlist if we have one
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else {
                // Get it from the service
                if (audioService != null) {
                    playlistMode = audioService.getPlaylistMode();
                } else {
                    // Default to sequential
                    playlistMode = PlaylistMode.SEQUENTIAL;
                }
            }
        }

        return playlistMode;
    }
    
    private void saveListPosition() {
        ListView listView = getListView();
        // The first visible row and its top in pixels are saved so that updateListAdapter can
        // restore the exact scroll, not only the row; an empty list saves a top of 0.
        int index = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(0);
        int top = (view == null) ? 0 : (view.getTop());
        // Save the list position
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                
                // Save the playlist state as well
                if (playlist != null) {
                    // The player state name and current index are stored next to the list
                    // position.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                
                editor.commit();
            }
        }
    }
    
    // Query whether the service is playing the user's current playlist
    boolean isPlayingCurrentPlaylist() {
        // True only when both the service and the playlist exist and the service's list is the
        // same as this one. Every receiver update and the seek bar depend on this test.
        return (audioService != null && playlist != null &&
                playlist.isSameAs(audioService.getPlaylist()));
    }
    
    // Result will be true only if device has phone service. False for wifi or no phone service.
    private boolean hasPhoneService() {
    	TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	// A TelephonyManager that cannot be obtained counts as having phone service; only a phone
    	// type of NONE returns false.
    	return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    
    // Return a share Intent
    private Intent createShareIntent() {
        String shareText = "";
        // The text comes first from the service's now-playing title, skipping the no-track text,
        // with the URI added when the item shows it. Without a service track, the label of the
        // playlist's current item is used. If that yields nothing, the text names the app.
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && 
                    !trackTitle.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, trackTitle);
            }
            
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            String trackLabel = buildTrackLabel(playlist.getCurrentItem());
            shareText = trackLabel;
        }
        
        if (shareText.length() == 0) {
            String appName = ActionBarHelper.getAppName(this, themeId);
            shareText = getString(R.string.listening_to, appName);
        }
        
        Intent result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, shareText);
        return result;
    }
    
    private void showExpandingProgress() {
        // Without the menu item the request is deferred through progressPending, and
        // onCreateOptionsMenu calls this method again once the item exists.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    void hideExpandingProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Cleared in every case, so a deferred request is dropped even when the menu item does not
        // exist yet.
        progressPending = false;
    }
        
    // A Runnable that periodically updates the media track state
    Runnable seekUpdater = new ProgressUpdater4(this);
    
    void updateSeekBar() {
        // The bar is always looked up again, because onStop sets the field to null.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is enabled only while the service plays this screen's playlist; otherwise it
            // is disabled but keeps its last position.
            if (audioService != null && isPlayingCurrentPlaylist()) {
                // Reset the seek bar length and enable
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        // Show the service's title
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    
                    // Update the track time
                    int time = audioService.getPosition();
                    // A position of -1 means none is known: the bar goes to 0 with "0:00", and a
                    // duration of -1 likewise shows "0:00" as the total.
                    if (time != -1) {
                        seekBar.setProgress(time);
                        setCurrentTimeText(TimeFormatter.format(time));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    time = audioService.getDuration();
                    if (time != -1) {
                        setTotalTimeText(TimeFormatter.format(time));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    // Use a delayed handler to fire the action at a fixed rate
                    if (audioService.isPlaying()) {
                        // The updater is posted once, one second ahead, and only while the service
                        // is actually playing.
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    // Reset the seek bar
                    seekBar.setProgress(0);
                }
                
                // Set the seek bar listener
                seekBar.setOnSeekBarChangeListener(new SeekBarListener11(this));
                
                // Passing isPlaying as the loading flag shows pause only while this playlist is
                // really playing.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Disable the seek bar if we're not playing this playlist
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * The manager receives the playlist through its static setter, since the Intent carries only
     * the file name.
     */
    void savePlaylist() {
        Intent intent = 
                new Intent("application.khassida.touba.com.Audio55088.PlaylistManager.action.SAVE", null, this,
                        Audio55088_PlaylistManager.class);
        intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        
        // Hand the playlist to the manager directly instead of through the Intent
        Audio55088_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    // ==========================================
    // Activity Methods
    // ==========================================
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // The hooks run before the superclass finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // The service receives this playlist before each play, so play always resumes the
                // screen's list and not whatever the service held. The index is the playlist's
                // current one, or 0 without a playlist, and PLAYER_TYPE 0 matches the bind intent
                // from onStart.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent playIntent = new Intent(audioService.getPlayAction(), null,
                            Audio55088.this, audioService.getClass());
                    if (playlist != null) {
                        playIntent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX",
                                playlist.getCurrentIndex());
                    } else {
                        playIntent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", 0);
                    }
                    playIntent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            Audio55088.this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            Audio55088.this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // While this playlist is playing, previous and next go to the service; otherwise
                // they only move the highlighted entry in the local list and redraw the rows,
                // without starting playback.
                if (isPlayingCurrentPlaylist()) {
                    // Go to the previous track in the current playlist
                    startService(new Intent(audioService.getPreviousAction(), null,
                            Audio55088.this, audioService.getClass()));
                } else if (playlist != null) {
                    // Go to the previous track in the user's playlist
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio55088.this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    // Go to the next track in the current playlist
                    startService(new Intent(audioService.getNextAction(), null,
                            Audio55088.this, audioService.getClass()));
                } else if (playlist != null) {
                    // Go to the next track in the user's playlist
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio55088.this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, 
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, 
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap advances the cycle OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with
                // a toast for each step.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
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
                }
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        
        // The menu items carry the list position as their item id
        int itemId = item.getItemId();
        // onCreateContextMenu gives each entry the row position as its item id, and listOffset is
        // added back here; for example, with an offset of 0, row 4 acts on playlist index 4. An id
        // of -1 goes to the superclass.
        if (itemId != -1) {
            int position = listOffset + itemId;
            
            int groupId = item.getGroupId();
            // Group ids select the action: 1 to 3 set a ringtone, notification or alarm sound, 4
            // shares, 6 shows track info, 11 and 12 download with or without autoplay, 13 cancels
            // a download, 14 and 15 play, 16 pauses, 17 stops, 18 resets progress and 19 deletes
            // the download.
            switch (groupId) {
            case 1:
                // The feature flags are tested again here, not only when the menu is built.
                if (ringtoneEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationSoundEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmSoundEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;
                
            case 4:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Create a share intent
                            String shareText = buildTrackLabel(audioItem);
                            if (shareText.length() == 0) {
                                String appName = ActionBarHelper.getAppName(this, themeId);
                                shareText = getString(R.string.listening_to, appName); 
                            }
    
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case 6:     // Track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        boolean isStream = audioItem.getType().isLiveStream();
                        // The item is stored before showDialog(3), because onPrepareDialog for
                        // that id reads it to start the fetch.
                        pendingTrackInfoItem = audioItem;
                        showDialog(3);  // this will complete the process
                    }                    
                }
                break;
                
            case 11:    // download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    // Downloads require a downloadable item that is not a live stream. With the
                    // cache service bound the call goes directly to it; otherwise the same request
                    // is sent as a DOWNLOAD intent. Case 11 asks for autoplay and case 12 does
                    // not.
                    if (audioItem != null && audioItem.isDownloadable() && 
                            !audioItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, true);
                        } else {
                            Intent intent = 
                                    new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("application.khassida.touba.com.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;

            case 12:    // download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && 
                            !audioItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, false);
                        } else {
                            Intent intent = 
                                    new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("application.khassida.touba.com.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY",  false);
                            startService(intent);
                        }
                    }
                }
                break;
                
            case 13:    // cancel download
                // Cancelling needs the bound cache service; there is no Intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
                
            case 14:    // play
                playTrack(position);
                break;

            case 15:    // play
                playTrack(position);
                break;
                
            case 16:    // pause
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service is playing; other rows are ignored.
                if (audioService != null && 
                        playlist != null && 
                        playlist.isSameAs(audioService.getPlaylist()) && 
                        playlist.isCurrentIndex(position)) {
                    audioService.refresh();
                    audioService.setPausedByUser(false);
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                            Audio55088.this, audioService.getClass());
                    startService(pauseIntent);
                }
                break;
                
            case 17:    // stop
                if (audioService != null && 
                        playlist != null && 
                        playlist.isSameAs(audioService.getPlaylist()) && 
                        playlist.isCurrentIndex(position)) {
                    audioService.refresh();
                    audioService.setPausedByUser(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            Audio55088.this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
                
            case 18:    // reset progress
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    // For the track being played, the service seeks to 0 and any cached progress
                    // is cleared. For other rows, only cached progress is cleared, and only with a
                    // bound cache service. The list is redrawn only when one of these applied.
                    if (playlist.isSameAs(audioService.getPlaylist()) && 
                            playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setPausedByUser(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(position), 0);
                        changed = true;
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
                
            case 19:    // delete download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(audioItem.getUri());
                        } else {
                            Intent intent = 
                                    new Intent("application.khassida.touba.com.AudioCache.action.DELETE", null,
                                            getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("application.khassida.touba.com.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
                
            default:
                // Unknown groups go to the superclass, which decides whether the choice was
                // handled.
                handled = super.onContextItemSelected(item);
                break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Set up the UI
        setContentView(R.layout.audio_list);
        // The stub becomes the music controls layout, and NO_ID keeps the inflated layout's own
        // id. If inflation returns null, the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(ViewGroup.NO_ID);
            View musicControls = stub.inflate();
            if (musicControls == null) {
                stub.setVisibility(View.GONE);
            } else {
                // Set the track title's text color
                TextView trackTitleView = 
                        (TextView) musicControls.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    // A parse error keeps the title's default color instead of failing onCreate.
                    try {
                        int textColor = ColorParser.parse("#bebebe");
                        trackTitleView.setTextColor(textColor);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        
        // Play and pause are stored in fields for updatePlayPauseButtons; these views and the
        // shuffle and repeat boxes all route their clicks to onClick.
        playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        
        // Set the theme
        if (themeId == -1) {
            // -1 is the unset value, so the theme is looked up once per instance.
            themeId = ActionBarHelper.getThemeId(this);
        }
        
        // Configure the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, 
                    themeResolver.resolve(this, "gallery"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
        // A ListView without an adapter set
        ListView list = getListView();
        // A long press on a row then reaches onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(list);
        
        // Set the background image
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio55088_background_image);
        }
        
        // A frosting layer painted over the background
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }
        
        // Restore values we need to keep state
        boolean restoringTrackInfo;
        // These keys match the ones onSaveInstanceState writes. restoringTrackInfo is true when a
        // fetch was pending or the dialog was showing.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;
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
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        
        // Load or build the playlist unless the playlist manager is already working
        restoreSelection = false;
        // When the manager is already loading or expanding, no second request is made; its result
        // arrives through the playlist manager receiver that onStart registers.
        if (!Audio55088_PlaylistManager.isLoadingOrExpanding(this)) {
            // Determine if the playlist can be expanded
            playlistExpandable = 
                    Playlist.isExpandable(this, PLAYLIST_TYPES_ARRAY_RESOURCE, PLAYLIST_FILES_ARRAY_RESOURCE);
            if (playlistExpandable) {
                // Load the saved playlist; one day old at most unless track info is being restored
                needsRefresh = true;
                // 86400000 ms is 24 hours. When track info is showing or being restored, a maximum
                // age of 0 is passed instead.
                long maxAge = (!showingTrackInfo && !restoringTrackInfo) 
                        ? 86400000L 
                        : 0;
                loadPlaylist(maxAge);
            } else {
                // Build the list locally
                playlist = new PlaylistBuilder(this)
                        .setPath(PLAYLIST)
                        .loadFromResources(this, PLAYLIST_FILES_ARRAY_RESOURCE, 
                                PLAYLIST_TITLES_ARRAY_RESOURCE, 
                                PLAYLIST_DESCRIPTIONS_ARRAY_RESOURCE,
                                PLAYLIST_TYPES_ARRAY_RESOURCE)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setInvoker(getClass().getName()).build();

                // A local list is ready immediately, so the adapter is filled here without waiting
                // for a broadcast.
                updateListAdapter(list);
            }
        } else {
            // The playlist manager is working. If that's because it's expanding
            // then show the progress indicator.
            if (savedInstanceState == null) {
                // Only a fresh start recomputes these flags; after recreation the values restored
                // from the bundle stand.
                playlistExpandable = Playlist.isExpandable(this, 
                        PLAYLIST_TYPES_ARRAY_RESOURCE, PLAYLIST_FILES_ARRAY_RESOURCE);
                needsRefresh = playlistExpandable;
            }
            // Only an expansion shows progress, and it may be deferred through progressPending
            // until the options menu exists.
            if (Audio55088_PlaylistManager.isExpanding(this)) {
                showExpandingProgress();
            }
        }
        
        // Make sure the phone volume control corresponds to music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Enable application hooks
        ActivityHooks.onCreate(this);

        // Apply dynamic themes
        ThemeApplier.apply(this);

        // Remember the display rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The header and the entries use the playlist index, but each entry's item id stays the
        // row position so that onContextItemSelected can add listOffset itself.
        int position = listOffset + info.position;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Track info uses group 6; groups 1 to 4 below map to the ringtone, notification,
                // alarm and share cases in onContextItemSelected.
                menu.add(6, info.position, 0,                   
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs phone service, the same test setRingtone applies
            // before acting.
            if (ringtoneEnabled && hasPhoneService()) {
            	menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        switch (id) {
        // Dialog ids: 0 is the about box, 2 shows the fetched track info and 3 is the progress
        // shown while it is fetched.
        case 0:
            dialog = AboutDialog.create2(this);
            break;
            
        case 2:
            // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState can
            // reach its fields and scroll view.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, 
                    new DialogClickListener6(this))
                
                // Add the listener to catch the back button
                .setOnCancelListener(
                    new DialogCancelListener7(this))
                .create();
            break;
            
        // The dialog is only built here; onPrepareDialog for id 3 starts the actual fetch.
        case 3:
            // Progress while the track info is fetched
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
            ((ProgressDialog) dialog).setIndeterminate(true);
            dialog.setOnCancelListener(new TrackInfoCancelListener3(this));
            break;
            
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Set up the share menu item 
        if (shareMenuEnabled) {
            // The share provider receives an intent built now, so it reflects the track state at
            // the time the menu is created.
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // Set up the ActionProvider
                ShareActionProvider actionProvider = (ShareActionProvider) 
                        item.getActionProvider();
                actionProvider.a("share_history.xml");
                actionProvider.a(createShareIntent());
            }
        } else {
            // With sharing off, the share item is removed from the menu altogether.
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);

        // Keep up with the refresh item
        if (needsRefresh) {
            // The refresh item is kept only when needsRefresh is set, and a deferred progress
            // request is shown on it right away.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showExpandingProgress();
            }
        } else {
            // With no refresh item the field is null, so hideExpandingProgress changes no view and
            // showExpandingProgress only records progressPending.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);

        super.onDestroy();
        // The ticker is stopped so it no longer works on this activity after destruction.
        indeterminateProgress.stop();
        
        AudioService nullofy = audioService;
        
        // A running track info fetch is cancelled and the pending item dropped, so no result
        // reaches the destroyed screen.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        
        // Clear the service reference
        audioService = null;
        
        // The background drawables are released along with the view reference.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int i = listOffset + position;
        // A tap on a row plays that playlist index; negative indexes are skipped.
        if (i >= 0) {
            playTrack(i);
        }
        
        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;

        switch (item.getItemId()) {
        case R.id.stop:
            // Stop playback
            if (this.audioService != null) {
                startService(new Intent(this.audioService.getStopAction(), null,
                        Audio55088.this, this.audioService.getClass()));
            }
            break;
            
        case R.id.refresh:
            // Refresh the playlist
            saveListPosition();
            // The list position is saved before expanding, so updateListAdapter can restore it
            // when PLAYLIST_EXPANDED delivers the new list.
            expandPlaylist();
            break;
            
        case R.id.share:
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            break;
            
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            // The mode is applied but the item is reported as not consumed, so it still goes
            // through ActionBarHelper and the superclass below.
            consumed = false;
            break;
            
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            consumed = false;
            break;
            
        case R.id.repeat_mode_off:
            // Repeat items apply only with a playlist; without one they fall through to the
            // handlers below.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            } else {
                consumed = false;
            }
            break;
            
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                consumed = false;
            }
            break;
            
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                consumed = false;
            }
            break;
            
        // This item only shows a toast and changes no list selection.
        case R.id.goto_current_track:
            // Show status
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            break;
            
        default:
            consumed = false;
            break;
        }
        
        // Items not consumed here go to ActionBarHelper first and then to the superclass.
        return consumed || ActionBarHelper.handleOptionsItem(this, item) || 
                super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        
        // Save the list position
        saveListPosition();
        
        // Reset in every pause; onRetainNonConfigurationInstance sets it again.
        configurationChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        // Dialog 2 is filled only while showingTrackInfo is set. The title always shows, with a
        // fallback text; artist, album, year, shoutcast and description each show their heading,
        // divider and text when non-empty and hide all three otherwise.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView view = (TextView) 
                            trackInfoView.findViewById(R.id.title_text);
                    if (view != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            view.setText(trackInfoTitle);
                        } else {
                            view.setText(getString(R.string.track_has_no_title));
                        }
                    }
    
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View divider = trackInfoView.findViewById(R.id.artist_line);
                    view = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoArtist);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
    
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    divider = trackInfoView.findViewById(R.id.album_line);
                    view = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoAlbum);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
    
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    divider = trackInfoView.findViewById(R.id.year_line);
                    view = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoYear);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
    
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    divider = trackInfoView.findViewById(R.id.shoutcast_line);
                    view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoShoutcast);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
    
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    divider = trackInfoView.findViewById(R.id.description_line);
                    view = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoDescription);
                            view.setVisibility(View.VISIBLE);
    
                            // Scroll to the last saved position
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the description text has
                                // been laid out; it restores trackInfoScrollY.
                                scrollView.post(new ScrollRunnable4(this, scrollView));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Get the track info from the network or the file
            AudioItem audioItem = pendingTrackInfoItem;
            // The fetch depends on the item: live streams use TrackInfoAsyncTask on the URI,
            // assets use MetadataAsyncTask on an asset file descriptor, and all other items use
            // UrlLoadTask on the URI. Each task is kept in trackInfoTask so onDestroy can cancel
            // it.
            if (audioItem != null) {
                if (audioItem.getType().isLiveStream()) {
                    pendingTrackInfoItem = audioItem;
                    StreamInfoListener3 listener = new StreamInfoListener3(this, audioItem);
                    TrackInfoAsyncTask streamTask = new TrackInfoAsyncTask(listener);
                    trackInfoTask = streamTask;
                    streamTask.execute(new String[] { audioItem.getUri() });
                } else {
                    pendingTrackInfoItem = audioItem;
                    TrackInfoListener5 listener = new TrackInfoListener5(this, audioItem);
                    if (audioItem.isAsset()) {
                        MetadataAsyncTask metadataTask = new MetadataAsyncTask(listener);
                        trackInfoTask = metadataTask;
                        try {
                            String relativePath = audioItem.getUri();
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            // The playlist folder prefixes the asset path; for example, folder
                            // "audio" and URI "t.mp3" open "audio/t.mp3". A null or empty folder
                            // uses the URI as it is.
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                relativePath = audioFolder + "/" + relativePath;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(relativePath);
                            metadataTask.execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException e) {
                            e.printStackTrace();
                            // When the asset cannot be opened, the task and the pending item are
                            // cleared and ShowInfoRunnable2 is posted back to the UI thread with
                            // the item.
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                // Back to UI
                                handler.post(new ShowInfoRunnable2(this, audioItem));
                            }
                        }
                    } else {
                        UrlLoadTask urlTask = new UrlLoadTask(listener);
                        trackInfoTask = urlTask;
                        urlTask.execute(new String[] { audioItem.getUri() });
                    }
                }
            } else {
                // Without a pending item, an error runnable is posted instead of starting a fetch.
                if (handler != null) {
                    // Back to UI
                    handler.post(new ToastErrorRunnable2(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Set up the shuffle mode
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                PlaylistMode playlistMode = getPlaylistMode();
                // Every mode other than SEQUENTIAL checks the shuffle-on item.
                int menuItemId = (playlistMode == PlaylistMode.SEQUENTIAL) 
                        ? R.id.shuffle_mode_off 
                        : R.id.shuffle_mode_on;
                item = submenu.findItem(menuItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        // Set up the repeat mode
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                int menuItemId;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                // Putting default first sends any unknown mode to the same branch as OFF.
                default:
                case OFF:
                    menuItemId = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK:
                    menuItemId = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    menuItemId = R.id.repeat_mode_all;
                    break;
                }
                item = submenu.findItem(menuItemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        
        // Only expandable playlists look at the manager's status. EXPANDED makes the screen expand
        // and save again, and SAVED reloads from disk with a maximum age of one day.
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            // Check how far the playlist manager got with the playlist
            PlaylistStatus status = Audio55088_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                // Expand and save it again
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // We can reload it from disk; one day old at most
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume, which applies it once and then clears it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        // Resume application hooks
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The list state is also kept in the field, besides being written to the bundle.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        
        // The pending item is written only when a fetch is under way, and onCreate treats its
        // presence as a track info restore.
        if (pendingTrackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only while the dialog shows; otherwise no offset is written
        // and a restore reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        // These three flags let onCreate bring back the refresh item, deferred progress and the
        // loading path without asking the manager again.
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needsRefresh);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Get the application hooks
        ActivityHooks.onStart(this);
        
        // Update the action bar
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        
        // Get the current playback source setting
        playbackSource = PodcastPreferences.getPlaybackMode(this);

        // Bind to the service
        if (!serviceBound && !serviceBinding) {
            // The bind uses the START action with PLAYER_TYPE 0; BIND_AUTO_CREATE creates the
            // service for the binding.
            serviceBinding = true;
            Intent intent = new Intent("application.khassida.touba.com.audio.action.START", null, 
                    Audio55088.this, AudioService.class);
            intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
            // Do not call startService() here; playTrack() starts it.
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on each start when not already bound, and onStop unbinds it.
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Register the broadcast receivers
        if (cacheServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
            intentFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
            cacheServiceReceiver = new Audio55088$AudioCacheServiceReceiver();
            // This receiver gets its owner through the field, since it has no constructor taking
            // one.
            cacheServiceReceiver.owner = this;
            registerReceiver(cacheServiceReceiver, intentFilter);
        }
        // Each receiver is registered only while its field is null. onStop unregisters it and sets
        // the field back to null, so every start registers exactly one of each.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = 
                    new IntentFilter("application.khassida.touba.com.broadcast.STATE_CHANGED");
            intentFilter.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
            intentFilter.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
            intentFilter.addAction("application.khassida.touba.com.broadcast.ERROR");
            // The default category is added to the audio, ringtone and playlist manager filters
            // but not to the cache filter.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio55088$AudioServiceReceiver(Audio55088.this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = 
                    new IntentFilter("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio55088$SetRingtoneReceiver(Audio55088.this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = 
                    new IntentFilter("application.khassida.touba.com.Audio55088.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("application.khassida.touba.com.Audio55088.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("application.khassida.touba.com.Audio55088.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("application.khassida.touba.com.Audio55088.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("application.khassida.touba.com.Audio55088.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio55088$PlaylistManagerReceiver(Audio55088.this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        
        // Show the latest playback progress in the service, if any
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist if it is expandable
        if (playlistExpandable) {
            // If the playlist manager is busy, leave it alone
            if (!Audio55088_PlaylistManager.isSavingOrExpanding(this)) {
                // The playlist is saved while the manager is idle; when it is busy saving or
                // expanding, that work is left to finish.
                savePlaylist();
            }
        }
        
        // The background task is cancelled so it does not outlive the visible screen.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinding clears both bind flags, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound) {
            unbindService(audioCacheConnection);
            cacheServiceBound = false;
        }
        // Receivers are unregistered before the cached views are cleared, so no broadcast reaches
        // the screen after it stops.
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
        // The title view and seek bar are cleared so that the next use, after a restart, looks
        // them up again.
        trackTitleView = null;
        seekBar = null;
        
        // Any expansion progress is hidden; onCreate or onRestart shows it again when an expansion
        // is still running.
        hideExpandingProgress();
        
        // Undo application hooks
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /*
     * Package-level helpers for the connection, callback and runnable classes bound to this screen.
     */
    static String access$3000(int position) {
        // Formats a time through TimeFormatter for classes that have no direct access to this
        // screen.
        return TimeFormatter.format(position);
    }

    /**
     * Tells whether the cache service holds a file for the given URI.
     */
    static boolean access$3300(Audio55088 audio, String uri) {
        return audio.isTrackCached(uri);
    }

    /**
     * Exposes the flag that the static initializer sets.
     */
    static boolean access$3900() {
        return initialized;
    }

    /** The tag the audio service logs this screen's errors under. */
    static String access$4600() {
        return "Audio55088";
    }

    /** The lookup is over: no item is waiting for its track info. */
    static void access$4400(Audio55088 audio) {
        audio.pendingTrackInfoItem = null;
    }

    /** A new track info dialog opens at its top. */
    static void access$4800(Audio55088 audio) {
        audio.trackInfoScrollY = 0;
    }

    /**
     * Drops the reference to the finished or cancelled track info task.
     */
    static void access$5100(Audio55088 audio) {
        audio.trackInfoTask = null;
    }

    /**
     * Updates the current-time text through the lazy view lookup.
     */
    static void access$5600(Audio55088 audio, String text) {
        audio.setCurrentTimeText(text);
    }

    /**
     * Starts the indeterminate ticker from outside the class.
     */
    static void access$6400(Audio55088 audio) {
        audio.indeterminateProgress.start();
    }

    /**
     * Redraws both mode indicators from the stored preferences.
     */
    static void access$6700(Audio55088 audio) {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    /**
     * Refreshes the list adapter with the current playlist, applying the same position restore and
     * restoreSelection check as updateListAdapter.
     */
    static void access$7200(Audio55088 audio) {
        audio.updateListAdapter(audio.getListView());
    }

    /**
     * Clears the flag so that the next adapter update starts no track.
     */
    static void access$7300(Audio55088 audio) {
        audio.restoreSelection = false;
    }

    /**
     * Drops the cache service reference, so cached checks return false and downloads go through
     * intents.
     */
    static void access$7400(Audio55088 audio) {
        audio.audioCacheService = null;
    }
}
