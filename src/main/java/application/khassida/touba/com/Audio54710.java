/*
 * Runs a list screen that shows one fixed playlist built from resource arrays and drives an
 * AudioService that plays it and an AudioCacheService that downloads tracks. onCreate either asks
 * the Audio54710_PlaylistManager service to load the saved playlist or builds it directly; results
 * come back through the receiver classes, which call refreshList, applyPlaylist and
 * refreshPlayerState here. onStart binds both services and registers the four receivers, and
 * onStop saves the playlist, unbinds and unregisters them, so service callbacks arrive only
 * between those calls. Shuffle and repeat modes are stored in the AudioActivity shared preferences
 * and copied onto the visible playlist and the service whenever they change. Track info is looked
 * up while dialog 3 shows and displayed in dialog 2, with its fields kept across recreation in the
 * saved instance state.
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
 * Lists the audio tracks and controls their playback.
 */
public class Audio54710 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance; refreshDisplay returns it.
     */
    private static boolean isActive = true;
    /**
     * Static, so one ThemeHelper is shared by every instance of this activity and outlives
     * recreation on rotation.
     */
    private static ThemeHelper resourceLoader = new ThemeHelper();

    /**
     * -1 means not yet resolved; onCreate fills it once from ActionBarHelper, and it is then used
     * to theme the action bar and to get the app title for share text.
     */
    int themeId = -1;
    /**
     * Reread from PodcastPreferences in each onStart; STREAM until the first start.
     */
    private PlaybackMode sourceType = PlaybackMode.STREAM;
    /**
     * Created lazily by showToast and then reused, so each mode change updates one toast instead
     * of creating a new one.
     */
    private Toast toast = null;

    /**
     * Null until the playlist is built or a receiver delivers it; when the playlist is expandable
     * onCreate does not build it, so most methods null-check it.
     */
    Playlist playlist; // pending or current playlist
    private TextView totalTimeView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Package-visible so the service receiver can drive it; refreshPlayerState looks it up again
     * on each call and onStop nulls it.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily by setCurrentTime; the receivers also toggle its visibility around the
     * pause blink.
     */
    TextView currentTimeView;
    /**
     * Looked up lazily by setTrackTitle; playTrack and onStop reset it to null, and
     * refreshPlayerState takes the title from the service only while it is null.
     */
    private TextView trackTitleView;
    /**
     * Cancelled with interruption and cleared in onStop when set.
     */
    private CacheRefreshTask13 refreshTask;
    /**
     * The four receivers are created and registered in onStart only while null and unregistered
     * and nulled in onStop, so each is registered at most once per start.
     */
    private Audio54710$PlaylistManagerReceiver playlistReceiver;
    private Audio54710$AudioServiceReceiver audioReceiver;
    private Audio54710$SetRingtoneReceiver ringtoneReceiver;
    private Audio54710$AudioCacheServiceReceiver cacheReceiver;

    /**
     * playTrack and onStart test it before binding; onStop unbinds only when it is true, then
     * clears it together with bindRequested.
     */
    boolean serviceBound = false;
    /**
     * Set as soon as bindService is called, before the connection reports back, so onStart does
     * not issue a second bind while the first is still pending.
     */
    private boolean bindRequested = false;
    /**
     * Context menu switches: onCreateContextMenu adds only the enabled items and
     * onContextItemSelected checks them again before acting; only sharing is on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Null until the service is connected and again after onDestroy; code here either null-checks
     * it or relies on isPlaylistPlaying, which is false while it is null.
     */
    AudioService audioService;
    /**
     * While null, download and delete requests fall back to starting AudioCacheService with an
     * intent, and cancel and cache-status changes are skipped.
     */
    AudioCacheService cacheService;
    /**
     * Guards the cache-service binding: onStart binds only while it is false, and onStop unbinds
     * and clears it only when it is true.
     */
    boolean pendingAction;
    Intent pendingRequest;
    /**
     * Posted on the seek bar one second after refreshPlayerState finds the service playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnableLegacy(this);

    /**
     * Whether the options menu keeps the refresh action; true for an expandable playlist and saved
     * across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Records a progress request made before the refresh item existed, so onCreateOptionsMenu can
     * show the progress once the item is created.
     */
    private boolean showProgress;
    /**
     * ListView state from onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable listState;
    /**
     * Added to list positions to get playlist indexes in the click and context-menu handlers;
     * nothing here assigns it, so it stays 0.
     */
    private int listOffset; // list offset
    /**
     * Non-null only while the options menu keeps the refresh action; showExpandingProgress and
     * hideExpandingProgress swap its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Last text passed to setTrackTitle; the receivers compare it with the no-track string and it
     * is saved across recreation.
     */
    String statusText;
    private boolean playlistExpandable; // true if playlist is maintained by PlaylistManager service
    boolean autoPlayPending; // true if autoplay was requested while the playlist was loading
    /**
     * Set by onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;

    boolean busyFlag = false;
    /**
     * Used by onPrepareDialog to post runnables, which run on the main thread after the dialog
     * preparation has returned.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Default display rotation recorded at the end of onCreate; stays -1 when no display is
     * returned.
     */
    private int displayRotation = -1;

    /**
     * Connection objects passed to bindService and unbindService; the same instances must be used
     * for both calls.
     */
    private ServiceConnection playerConnection = new PlayerServiceConnectionLegacy(this);
    private ServiceConnection controlConnection = new CacheServiceConnectionLegacy(this);

    // for displaying song info
    String infoTitle;
    String infoDescription;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    private View trackInfoView;
    /**
     * The running info lookup, if any; onDestroy cancels it with interruption.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Item whose info is being looked up; saved across recreation so onCreate can tell that a
     * lookup was in progress.
     */
    AudioItem infoItem;
    /**
     * Scroll offset of the track-info text, saved in onSaveInstanceState while the info dialog
     * shows, read back in onCreate and reset to 0 by refreshInfoFields.
     */
    int trackInfoScrollY;
    /**
     * While true, onPrepareDialog fills dialog 2 and onCreate loads the saved playlist with a max
     * age of 0 instead of a day.
     */
    boolean showingTrackInfo;

    /**
     * Drives the blinking of the current time while paused; stopped in onDestroy.
     */
    ProgressTicker progressTimer = new ProgressTicker(new BlinkRunnableLegacy(this));

    static String formatTime(final int time) {
        return TimeFormatter.format(time);
    }

    static void setCurrentTimeText(final Audio54710 player, final String text) {
        player.setCurrentTime(text);
    }

    static boolean isTrackPlaying(final Audio54710 player, final String uri) {
        // Reports whether the track's file exists in the cache, by delegating to isTrackCached.
        return player.isTrackCached(uri);
    }

    static boolean refreshDisplay() {
        return isActive;
    }

    /**
     * The connections pass this to the service as the track to select; -1 selects none, so the
     * playlist keeps its own current track.
     */
    static int getSavedPosition() {
        return -1;
    }

    static void restorePausedState(final Audio54710 player) {
        if (player.progressTimer != null) {
            player.progressTimer.start();
        }
    }

    static void applyPendingPlaylist(final Audio54710 player) {
        player.autoPlayPending = false;
    }

    static void startPendingPlayback(final Audio54710 player) {
        // Always starts from the first track, index 0.
        player.playTrack(0);
    }

    static void onServiceReady(final Audio54710 player) {
        player.supportInvalidateOptionsMenu();
    }

    static void handleServiceLost(final Audio54710 player) {
        player.cacheService = null;
    }

    void resetTrackInfo() {
        infoItem = null;
    }

    void refreshInfoFields() {
        trackInfoScrollY = 0;
    }

    void updateInfoText() {
        trackInfoTask = null;
    }

    // build a detailed description of the given audio item
    private String buildNowPlayingText(final AudioItem item) {
        // Starts empty, so a null item, or an item with neither title nor URI, yields the
        // listening_to text with an empty argument.
        String description = "";

        if (item != null) {
            String title = item.getTitle();
            // A title is needed before album, artist and year are used at all.
            if (title != null && title.length() > 0) {
                description = title;

                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Parentheses are added only when at least one detail exists, e.g. title T with
                // album A and year Y gives "T (A, Y)", artist R alone gives "T (R)", and none
                // gives just "T".
                if (hasAlbum || hasArtist || hasYear) {
                    description += " (";
                    if (hasAlbum) {
                        description += album;
                        if (hasArtist) {
                            description += ", " + artist;
                        }
                        if (hasYear) {
                            description += ", " + year;
                        }
                    } else if (hasArtist) {
                        description += artist;
                        if (hasYear) {
                            description += ", " + year;
                        }
                    } else if (hasYear) {
                        description += year;
                    }
                    description += ")";
                }

                // The URI follows after one space when the item asks for it, e.g. "T (A) uri".
                if (item.shouldAppendUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUri();
                }
            } else {
                // Without a title only the URI is used; album, artist and year are ignored even if
                // set.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    description = item.getUri();
                }
            }
        }

        // The result is always wrapped in the listening_to format string with the description as
        // its argument.
        return getString(R.string.listening_to, description);
    }

    // set the ringtone, notification, or alarm sound of the selected track
    private void setRingtone(final int index, final int type) {
        // Mounted external storage is checked first; each failure path ends in a toast and sends
        // nothing to the service.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                // An index outside the playlist leaves item null and leads to the
                // could-not-get-selected-item toast.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    // A live stream cannot become a sound; the toast names the sound type through
                    // getSoundTypeName.
                    if (item.getSource().isLiveStream()) {
                        String name = getSoundTypeName(type);
                        Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream, name), Toast.LENGTH_LONG).show();
                    } else {
                        // Type 1, the ringtone, is refused when hasTelephony is false;
                        // notification and alarm sounds are allowed without a phone.
                        if (!hasTelephony() && type == 1) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // SetRingtoneService does the work with the item, the playlist folder
                            // and the type; its result comes back as a broadcast to
                            // SetRingtoneReceiver.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", item);
                            String folderName = playlist.getFolder();
                            intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER", folderName);
                            intent.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String name = getSoundTypeName(type);
            Toast.makeText(this, getString(
                    R.string.unable_to_set_no_external_storage, name), Toast.LENGTH_LONG).show();
        }
    }

    // ask the playlist manager to load the saved playlist
    private void loadPlaylist(final long maxAgeMillis) {
        // The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which the playlist
        // receiver handles.
        Intent intent = new Intent("application.khassida.touba.com.Audio54710.PlaylistManager.action.LOAD",
                null, this, Audio54710_PlaylistManager.class);
        intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio54710_playlist.json");
        // Passed on unchanged: onCreate sends a day (86400000) or 0, and onRestart sends a day.
        intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    // update the displayed list from the current playlist
    void refreshList(final ListView listView) {
        // A null list view skips everything, including the scroll restore and the autoplay check.
        if (listView != null) {
            // ensure that adapter is connected to list view
            if (getListAdapter() == null) {
                // The adapter is created once with the row layout; later calls only swap its
                // playlist, which may still be null.
                int rowId = R.layout.audio_list_row_audio54710;
                setListAdapter(new PlaylistAdapter(this, playlist, rowId));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // restore list scroll position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            // getPreferences is this activity's own file, separate from the AudioActivity
            // preferences holding the modes; saveListState writes these two keys, and both default
            // to the top of the list.
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // if autoplay is pending, start playing the first track
            if (autoPlayPending && playlist != null && audioService != null) {
                // true if current playlist is the same as the service playlist
                boolean matchedCurrent = playlist.matches(audioService.getPlaylist());
                // Autoplay starts track 0 only when the service has no current track or has one
                // from a different playlist; a service already on this list keeps playing. The
                // flag is cleared in both cases, so it acts at most once.
                if (audioService.hasNoCurrentTrack()
                        || (audioService.hasCurrentTrack() && !matchedCurrent)) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    // update shuffle mode icon
    void updateShuffleIcon(final PlaylistMode playlistMode) {
        ImageView shuffleImageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleImageView != null) {
            // Only SHUFFLE shows the on icon; SEQUENTIAL and any other value show the off icon.
            switch (playlistMode) {
                case SEQUENTIAL:
                    shuffleImageView.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleImageView.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleImageView.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    // change the shuffle mode of the current playlist and audio service
    private void setShuffleMode(
            final PlaylistMode playlistMode, final String message) {
        // set shuffle mode of currently visible playlist
        if (playlist != null) {
            // The visible list is reshuffled every time SHUFFLE is chosen, even if it was already
            // shuffled.
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                // randomize current playlist
                playlist.shuffle();
            }
        }

        // set shuffle mode of currently playing playlist
        Playlist servicePlaylist = null;
        // The service's playlist gets the same mode, whether or not it is the visible one.
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
            // hasSameOrder avoids shuffling a second time when the service's list already has the
            // visible list's order, e.g. when the service holds the very list shuffled above.
            if (playlistMode == PlaylistMode.SHUFFLE) {
                // if current visible playlist is different than service playlist
                // shuffle the service playlist as well
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(playlistMode);

        // save state in shared preferences
        SharedPreferences prefs = getSharedPreferences(
                "application.khassida.touba.com.AudioActivity",
                Context.MODE_PRIVATE);
        // The mode is stored by enum name under PLAYLIST_MODE, where getShuffleMode reads it back.
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", playlistMode.name());
                prefsEditor.commit();
            }
        }

        // Menu callers pass null and change the mode without a toast; the shuffle button passes a
        // message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    // update repeat mode icon
    void updateRepeatIcon(final RepeatMode repeatMode) {
        ImageView repeatImageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatImageView != null) {
            // Each RepeatMode has its own icon; any unexpected value shows the off icon.
            switch (repeatMode) {
                case OFF:
                    repeatImageView.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatImageView.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatImageView.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatImageView.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }
    }

    // change the repeat mode of the audio service
    private void setRepeatMode(
            final RepeatMode repeatMode, final String message) {
        // Unlike shuffle, repeat is set on the service itself and not on the service's playlist,
        // as well as on the visible list.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIcon(repeatMode);

        // save state in shared preferences
        SharedPreferences prefs = getSharedPreferences(
                "application.khassida.touba.com.AudioActivity",
                Context.MODE_PRIVATE);
        // Stored by enum name under REPEAT_MODE, where getRepeatMode reads it back.
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", repeatMode.name());
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            // The toast is created once with empty text and reused; a second call before the first
            // has gone replaces its text.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    // update play/pause buttons
    void updatePlayPauseButtons(final boolean playing) {
        boolean actPlaying = false;
        // Playing counts only when the service is on the visible list, so the play button shows
        // even while another list plays.
        if (playing && isPlaylistPlaying()) {
            actPlaying = true;
        }

        // The buttons are looked up on first use and kept; exactly one of the two is visible
        // afterwards.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (actPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (actPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // true if the given track has been downloaded to the cache
    boolean isTrackCached(final String uri) {
        // False without a cache service or with an empty URI, before any file is touched;
        // otherwise the file at the service's cache path for the URI must exist.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCacheFilePath(uri)).exists();
    }

    void playTrack(final int index) {
        // The index is set on the visible list first, so the service sees it when handed the list
        // below.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The item is read from the adapter at the same index; with no item or no service nothing
        // more happens, but the index change above stays.
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            // The service is switched to the visible list, refreshed and told not to resume before
            // the play intent is sent.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setResume(false);

            // start the audio service to play the track
            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            // TRACK_INDEX tells the service which track to start.
            intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", index);
            startService(intent);

            // Clearing the cached title view makes refreshPlayerState take the new title from the
            // service.
            trackTitleView = null; // reset track title view

            // If not yet bound, the same play intent is used to bind; otherwise the controls are
            // refreshed at once.
            if (!serviceBound) {
                // bind to playback service
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                // reflect earlier service binding
                refreshPlayerState();
            }
        }
    }

    // hand the pending playlist to the audio service
    void applyPlaylist(final Playlist pendingPlaylist) {
        // Needs both a service and a pending list; otherwise the service is left as it is.
        if (audioService != null && pendingPlaylist != null) {
            // get current playlist from the service
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareCompare();
                // The comparison is against the playlist field, which the receivers have already
                // set to the pending list. When the two differ, the pending list is used only if
                // it matches the service's list; otherwise the method returns without touching the
                // service.
                if (!servicePlaylist.isEqualTo((Object) playlist)) {
                    // playlists do not match
                    if (!servicePlaylist.matches(pendingPlaylist)) {
                        // can't use the pending list
                        return;
                    }
                    // The service's selection carries over: its index is kept if it still points
                    // at the service's current item, otherwise that item is searched in the
                    // pending list by object and then by URI. E.g. a track at index 3 that moved
                    // to index 5 after expansion is found at 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        // search for what is selected in the service
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            index = pendingPlaylist.indexOf(serviceItem);
                            if (index == -1) {
                                index = pendingPlaylist.indexOf(
                                        serviceItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // select the matching position in pending list
                    if (pendingPlaylist.isValidIndex(index)) {
                        // Reached only with a valid index; -1 or an out-of-range value leaves the
                        // pending list's own current index.
                        pendingPlaylist.setCurrentIndex(index);
                    }
                }
                // keep the player state of the service
                pendingPlaylist.setPlayerState(audioService.getState());
            }
            // set the service playlist to the pending playlist
            audioService.setPlaylist(pendingPlaylist);
            // Reached whether the lists were equal, matched, or the service had no list; when the
            // service had one, its player state was copied onto the pending list first.
            audioService.refresh();
        }
    }

    private void setTotalTime(final String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    private String getSoundTypeName(final int type) {
        String name;
        // Only 1, 2 and 4 are known, which is what setRingtone receives; any other value throws
        // IllegalArgumentException.
        switch (type) {
            case 1:
                name = getString(R.string.ringtone);
                break;
            case 2:
                name = getString(R.string.notification_sound);
                break;
            case 4:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    void setCurrentTime(final String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    final void setTrackTitle(final String text) {
        // statusText is updated even when no title view is found, so the text is still saved and
        // compared by the receivers.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    // ask the playlist manager to expand the playlist from the resources
    final void expandPlaylist() {
        // The manager answers with PLAYLIST_EXPANDED or an ERROR broadcast, both handled by the
        // playlist receiver.
        Intent intent = new Intent("application.khassida.touba.com.Audio54710.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio54710_PlaylistManager.class);
        // A new playlist without tracks, carrying the stored modes, is registered as the manager's
        // current playlist before the request is sent.
        Playlist newPlaylist = new PlaylistBuilder(this).setId("Audio54710/playlist_405191_387549_54710").
                setLoadMode(PlaylistLoadMode.AUTOMATIC).
                setPlaylistMode(getShuffleMode()).
                setRepeatMode(getRepeatMode()).
                setActivityClassName(getClass().getName()).
                build();
        if (newPlaylist != null) {
            Audio54710_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio54710_track_files);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio54710_track_titles);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio54710_track_descriptions);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio54710_track_types);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio54710_playlist.json");
            // SAVE_AFTER_EXPANDING asks the manager to save the result under the same file name
            // that loadPlaylist and savePlaylist use.
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Progress stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
            showExpandingProgress();
        } else {
            // When the builder returns null the current list is shown again, with no request sent.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(
                "application.khassida.touba.com.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            // The stored name defaults to OFF, so the result is non-null whenever preferences are
            // returned; a stored name that is not a RepeatMode makes valueOf throw.
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        // Fallback when no preferences are returned: visible list, then service, then OFF.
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

    final PlaylistMode getShuffleMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences prefs = getSharedPreferences(
                "application.khassida.touba.com.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            // Defaults to SEQUENTIAL when nothing is stored; the fallbacks below apply only
            // without preferences.
            playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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

    // save the list scroll position and the playlist position
    private void saveListState() {
        // The first visible row and its pixel offset are stored, e.g. index 4 with top -20
        // restores row 4 twenty pixels above the top.
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", firstVisiblePosition);
                prefsEditor.putInt("listTop", top);
                // Without a playlist only the scroll keys are written.
                if (playlist != null) {
                    prefsEditor.putString("playerState", playlist.getPlayerState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefsEditor.commit();
            }
        }
    }

    // true if the audio service is playing the visible playlist
    final boolean isPlaylistPlaying() {
        // False when either side is missing; otherwise matches decides whether the service's list
        // is the visible one, which gates most receiver updates.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a phone, so only a device reporting
        // PHONE_TYPE_NONE is treated as having none.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private Intent createShareIntent() {
        String text = "";
        // A prepared service supplies the text: listening_to around its now-playing text unless
        // that is empty or the no-track string, plus the current item's URI when it asks for one.
        if (audioService != null && audioService.isPrepared()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.shouldAppendUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += currentItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Without a prepared service, the visible list's current item is described instead, if
            // it has one.
            text = buildNowPlayingText(playlist.getCurrentItem());
        }
        // Empty text falls back to listening_to with the app title, so the share body is not
        // empty.
        String shareText = text.length() == 0
                ? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId)) : text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    // show indeterminate progress on the refresh action, or remember to do it once the action exists
    private void showExpandingProgress() {
        // Without the refresh item the request is only recorded in showProgress for
        // onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgress = false;
        } else {
            showProgress = true;
        }
    }

    final void hideExpandingProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Also drops any recorded request, so a pending progress is not shown later.
        showProgress = false;
    }

    // update the seek bar, times and buttons from the audio service
    final void refreshPlayerState() {
        // Always looked up again, because onStop nulls the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The controls are live only for the visible list; otherwise the seek bar is disabled
            // and nothing else changes.
            if (audioService != null && isPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    // Maximum is the duration, the same unit as getPosition and the
                    // POSITION_CHANGED extra.
                    seekBar.setMax(audioService.getDuration());
                    // The title comes from the service only when the view was reset, e.g. by
                    // playTrack or onStop.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // A position or duration of -1 is displayed as 0:00, with the progress at 0.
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
                    // The progress updater is posted once, one second later, and only while
                    // playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new seek listener is attached on each refresh while the controls are live.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener3(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    // ask the playlist manager to save the playlist
    final void savePlaylist() {
        Intent intent = new Intent("application.khassida.touba.com.Audio54710.PlaylistManager.action.SAVE", null, this,
                Audio54710_PlaylistManager.class);
        intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio54710_playlist.json");
        // The manager saves its current playlist, so this activity's playlist is registered with
        // it before the SAVE request.
        Audio54710_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // handle click event from player controls
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            // Play hands the visible list to the service and starts its current index, or 0
            // without a list; PLAYER_TYPE 0 is the value also sent when binding.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    // start the audio service to play
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE",
                            0);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                // Pause and stop only send their actions to the service's class; a missing service
                // makes them do nothing.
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
                // Previous and next go through the service only when it plays this list; otherwise
                // only the visible list's selection moves and the list redraws, without starting
                // playback.
                boolean done = false;
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                    done = true;
                }
                if (!done) {
                    if (playlist != null) {
                        // move to previous record in playlist
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                boolean done = false;
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                    done = true;
                }
                if (!done) {
                    if (playlist != null) {
                        // advance to next record in playlist
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between SEQUENTIAL and SHUFFLE starting from the stored
                // mode, with a toast each way.
                PlaylistMode playlistMode = getShuffleMode();

                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    playlistMode = PlaylistMode.SHUFFLE;
                    setShuffleMode(playlistMode,
                            getString(R.string.audio_shuffle_is_on)
                    );
                } else {
                    playlistMode = PlaylistMode.SEQUENTIAL;
                    setShuffleMode(playlistMode,
                            getString(R.string.audio_shuffle_is_off)
                    );
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();

                // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with
                // its own toast.
                switch (repeatMode) {
                    case OFF:
                        // next: repeat single track
                        repeatMode = RepeatMode.ONE_TRACK;
                        setRepeatMode(repeatMode,
                                getString(R.string.repeating_current_song)
                        );
                        break;
                    case ONE_TRACK:
                        // next: repeat whole playlist
                        repeatMode = RepeatMode.ALL_TRACKS;
                        setRepeatMode(repeatMode,
                                getString(R.string.repeating_all_songs)
                        );
                        break;
                    case ALL_TRACKS:
                        // next: repeat off
                        repeatMode = RepeatMode.OFF;
                        setRepeatMode(repeatMode,
                                getString(R.string.repeat_is_off)
                        );
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        // Items carry their list position as id, so -1 goes straight to the superclass.
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            // Adding listOffset turns the list position into a playlist index.
            int index = listOffset + itemId;
            // The group id picks the action; groups 1 to 3 map to sound types 1, 2 and 4, each
            // checked again against its switch.
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(index, 1);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(index, 2);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(index, 4);
                    }
                    break;
                case 4:
                    // Shares the chosen row, not the playing track; the fallback text matches
                    // createShareIntent.
                    if (shareEnabled) {
                        Intent intent;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(index);
                            if (selectedItem != null) {
                                String text = buildNowPlayingText(selectedItem);
                                String shareText = text.length() == 0
                                        ? getString(R.string.listening_to,
                                        ActionBarHelper.getAppTitle(this, themeId)) : text;
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    // show track info
                    if (playlist != null) {
                        // Remembers the item and shows dialog 3, whose preparation starts the
                        // lookup.
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            selectedItem.getSource().isLiveStream();
                            infoItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    // download and play
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        // Only cacheable items that are not live streams are downloaded; the bound
                        // cache service is called directly, otherwise the service is started with
                        // the URI and AUTOPLAY true.
                        if (selectedItem != null && selectedItem.isCacheable()
                                && !selectedItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selectedItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("application.khassida.touba.com.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    // download only
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        // Same as group 11 but with autoplay off.
                        if (selectedItem != null && selectedItem.isCacheable()
                                && !selectedItem.getSource().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selectedItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("application.khassida.touba.com.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; there is no intent fallback.
                    if (playlist != null && cacheService != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            cacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the chosen row.
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                // Pause applies only when the chosen row is the current track of the service's
                // list; any other row is ignored.
                case 16:
                    // pause the selected track if it is the current one
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                // Stop has the same condition as pause.
                case 17:
                    // stop the selected track if it is the current one
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // For the service's current track the position is set back to 0 and the cache
                // status cleared; for another row only the cache status is cleared, which needs
                // the cache service. The list redraws only when something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setResume(false);
                            audioService.setPosition(0);
                            if (cacheService != null) {
                                cacheService.setCacheStatus(playlist.getUri(index), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setCacheStatus(playlist.getUri(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes through the bound cache service or a DELETE intent to the cache service.
                case 19:
                    // delete the cached copy
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            if (cacheService != null) {
                                cacheService.delete(selectedItem.getUri());
                            } else {
                                Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("application.khassida.touba.com.extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Unknown groups return the superclass result directly and skip handled = true.
                default:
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

        // The layout must be set before any findViewById below.
        setContentView(R.layout.audio_list);

        final String backgroundImageName = "gallery";

        // inflate lazy-loaded view
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The stub is inflated before the control lookups below so they can find views from the
        // music_controls layout.
        if (stub != null) {
            // inflate the layout
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated root's own id instead of giving it a new one.
            stub.setInflatedId(ViewStub.NO_ID);
            final View inflated = stub.inflate();

            if (inflated == null) {
                // remove the layout
                stub.setVisibility(View.GONE);
            } else {
                // set the title text color
                TextView trackTitleView =
                        (TextView)inflated.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        // A color that cannot be parsed is ignored and the default stays.
                        trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException exc) {
                        // ignore
                    }
                }
            }
        }

        // Play and pause are kept in fields for updatePlayPauseButtons; all six controls route
        // their clicks to onClick.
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

        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // The theme is resolved once per instance.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        // The action bar background uses the shared ThemeHelper, then the theme is applied.
        ActionBar compatActionBar = getSupportActionBar();
        if (compatActionBar != null) {
            // set background image for action bar
            ActionBarHelper.setBackground(
                    compatActionBar, false, resourceLoader.getBackground(this, backgroundImageName));

            // apply the theme to the action bar
            ActionBarHelper.applyTheme(this, compatActionBar, themeId);
        }

        // register context menu for the list view
        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio54710_background_image);
        }
        final View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(2134061875);
        }

        // Set when a track-info lookup was in progress at recreation; together with
        // showingTrackInfo it makes loadPlaylist use a max age of 0 instead of a day.
        boolean restoredMusicFiles = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(
                    "ShowingTrackInfo");
            // info of track whose info is being retrieved
            infoItem = savedInstanceState.getParcelable(
                    "GettingTrackInfo");
            if (infoItem != null) {
                restoredMusicFiles= true;
            }
            infoTitle = savedInstanceState.getString(
                    "TrackInfoTitle");
            infoAlbum = savedInstanceState.getString(
                    "TrackInfoAlbum");
            infoArtist = savedInstanceState.getString(
                    "TrackInfoArtist");
            infoYear = savedInstanceState.getString(
                    "TrackInfoYear");
            infoShoutcast = savedInstanceState.getString(
                    "TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString(
                    "TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt(
                    "TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString(
                    "StatusText");
            // A restored title is shown at once, before any service broadcast arrives.
            if (statusText != null) {
                // restore status text
                setTrackTitle(statusText);
            }
            showProgress = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean(
                    "NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean(
                    "PlaylistIsExpandable");
        }

        // Cleared on every create, so autoplay is never carried over from an earlier instance.
        autoPlayPending = false;
        // When the manager is idle the playlist is either loaded from its saved file or built from
        // resources and shown at once; when it is busy only the flags are set and the progress
        // restored, leaving the playlist to the receiver.
        if (!Audio54710_PlaylistManager.isLoadingOrExpanding(this)) {
            // Decided from the track types and files arrays; only an expandable list is handled
            // through the manager.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio54710_track_types,
                    R.array.Audio54710_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                boolean autoExpire = true;
                if (showingTrackInfo || restoredMusicFiles) {
                    autoExpire = false;
                }

                // load the saved playlist
                long maxAgeMilliseconds = 86400000L;
                // 86400000 ms is one day.
                if (!autoExpire) {
                    maxAgeMilliseconds = 0;
                }
                loadPlaylist(maxAgeMilliseconds);
            } else {
                // prepare playlist using data from string array resources
                playlist = new PlaylistBuilder(this).setId("Audio54710/playlist_405191_387549_54710").
                        setTracks(this,
                                R.array.Audio54710_track_files,
                                R.array.Audio54710_track_titles,
                                R.array.Audio54710_track_descriptions,
                                R.array.Audio54710_track_types).
                        setLoadMode(PlaylistLoadMode.AUTOMATIC).
                        setPlaylistMode(getShuffleMode()).
                        setRepeatMode(getRepeatMode()).
                        setActivityClassName(getClass().getName()).
                        build();
                // Shown at once; the service is handed the list later, on play.
                refreshList(listView);
            }
        } else {
            // After recreation these flags were already restored from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this, R.array.Audio54710_track_types, R.array.Audio54710_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion still running shows its progress again.
            if (Audio54710_PlaylistManager.isExpanding(this)) {
                // restore indeterminate progress for refresh
                showExpandingProgress();
            }
        }

        // volume keys control the music volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Runs after the playlist setup above.
        ActivityHooks.onCreate(this);
        ThemeApplier.apply(this);

        WindowManager windowManager =
                (WindowManager)getSystemService(
                        Context.WINDOW_SERVICE);
        final Display defaultDisplay =
                windowManager.getDefaultDisplay();
        if (defaultDisplay != null) {
            // Recorded only when the window manager returns a display.
            displayRotation = defaultDisplay.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The info is cast to AdapterContextMenuInfo, which the list view registered in onCreate
        // supplies.
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;

        AudioItem item = null;

        int position = adapterMenuInfo.position;

        int index = position + listOffset;

        // An index outside the playlist adds nothing, so the menu stays empty.
        if (playlist != null && playlist.isValidIndex(index)) {
            item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Each item's id is the list position so onContextItemSelected can rebuild the
                // index; the info entry appears only for a non-null item.
                menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // only show menu item if have phone
            if (ringtoneEnabled && hasTelephony()) {
                // The ringtone entry also needs hasTelephony, matching the check in setRingtone.
                menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Ids: 0 is the about box, 2 shows the track info, 3 is the progress shown while info
        // loads.
        switch (id) {
            case 0:
                dialog = AboutDialog.create(this);
                break;
            case 2:
                // Kept in trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can
                // read its scroll.
                trackInfoView = LayoutInflater.from(this).
                        inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).
                        setTitle(R.string.track_info_dialog_title).
                        setView(trackInfoView).
                        setPositiveButton(android.R.string.ok, new ClickDismissListener(this)).
                        setOnCancelListener(new PlaybackCancelListener2(this)).
                        create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // The cancel listener receives this activity.
                progressDialog.setOnCancelListener(new TaskCancelListener4(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // add items to the action bar if they are present
        MenuInflater compatInflater = getSupportMenuInflater();
        compatInflater.inflate(R.menu.audio_list_options_menu, menu);

        // With sharing off the share item is removed from the menu.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider =
                        (ShareActionProvider) item.getActionProvider();
                shareProvider.a("share_history.xml");
                Intent shareIntent = createShareIntent();
                shareProvider.a(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // inflate default options menu items only after list menu items are added
        compatInflater.inflate(R.menu.default_options_menu, menu);

        // The refresh action is kept only when needed; a progress request recorded before the menu
        // existed is applied now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showProgress) {
                // set views after action items are created
                showExpandingProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        // Any running lookup is cancelled and the service, item and background references are
        // dropped after the superclass call.
        progressTimer.stop();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        infoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView listView, final View view,
                                   final int position, final long id) {
        // play selected song
        int index = position + listOffset;
        // Position plus listOffset is the playlist index; a negative index is ignored.
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean isConsumed = false;
        // isConsumed records whether an item was handled here; unhandled items go on to the helper
        // and the superclass.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                isConsumed = true;
                break;
            // The scroll position is saved before expanding so refreshList can restore it when the
            // new list arrives.
            case R.id.refresh:
                // save the current list scroll position
                saveListState();
                // refresh the playlist
                expandPlaylist();
                isConsumed = true;
                break;
            // Shares the playing or current track.
            case R.id.share: {
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                isConsumed = true;
                break;
            }
            // isConsumed stays false for the shuffle items, so after the mode change they are also
            // offered to ActionBarHelper and the superclass.
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // Repeat items act only with a playlist; without one they pass on to the helpers.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    isConsumed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    isConsumed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    isConsumed = true;
                }
                break;
            // This item only shows the no-current-track toast.
            case R.id.goto_current_track: {
                Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                isConsumed = true;

                break;
            }
        }

        if (isConsumed) {
            return true;
        }

        // ActionBarHelper gets first chance at unconsumed items, then the superclass.
        if (ActionBarHelper.handleOptionsItem(this, item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();

        // The list position is saved on every pause so refreshList can restore it.
        saveListState();

        // Reset on each pause; onRetainNonConfigurationInstance sets it.
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is filled only while showingTrackInfo is set; each optional field's heading,
        // divider and text are shown together, or hidden together when the value is empty.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    int viewId;
                    TextView textView;

                    viewId = R.id.title_text;
                    textView = (TextView) trackInfoView.findViewById(viewId);
                    if (textView != null) {
                        // A missing title shows the placeholder string instead of hiding the row.
                        if (infoTitle != null && infoTitle.length() > 0) {
                            textView.setText(infoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View heading;
                    View line;

                    viewId = R.id.artist_heading;
                    heading = trackInfoView.findViewById(viewId);

                    viewId = R.id.artist_line;
                    line = trackInfoView.findViewById(viewId);

                    viewId = R.id.artist_text;
                    textView = (TextView) trackInfoView.findViewById(viewId);

                    if (infoArtist != null && infoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(infoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    viewId = R.id.album_heading;
                    heading = trackInfoView.findViewById(viewId);

                    viewId = R.id.album_line;
                    line = trackInfoView.findViewById(viewId);

                    viewId = R.id.album_text;
                    textView = (TextView) trackInfoView.findViewById(viewId);

                    if (infoAlbum != null && infoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(infoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    viewId = R.id.year_heading;
                    heading = trackInfoView.findViewById(viewId);

                    viewId = R.id.year_line;
                    line = trackInfoView.findViewById(viewId);

                    viewId = R.id.year_text;
                    textView = (TextView) trackInfoView.findViewById(viewId);

                    if (infoYear != null && infoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(infoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    viewId = R.id.shoutcast_heading;
                    heading = trackInfoView.findViewById(viewId);

                    viewId = R.id.shoutcast_line;
                    line = trackInfoView.findViewById(viewId);

                    viewId = R.id.shoutcast_text;
                    textView = (TextView) trackInfoView.findViewById(viewId);

                    if (infoShoutcast != null && infoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(infoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    viewId = R.id.description_heading;
                    heading = trackInfoView.findViewById(viewId);

                    viewId = R.id.description_line;
                    line = trackInfoView.findViewById(viewId);

                    viewId = R.id.description_text;
                    textView = (TextView) trackInfoView.findViewById(viewId);

                    // The description is the last field and the only one that also triggers a
                    // scroll.
                    if (infoDescription != null && infoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(infoDescription);
                            textView.setVisibility(View.VISIBLE);

                            viewId = R.id.scrollview;
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(viewId);
                            if (scrollView != null) {
                                // Posted to the scroll view, so it runs on the UI thread after
                                // this preparation returns.
                                scrollView.post(new ScrollToPositionRunnable9(this, scrollView));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // get track info for selected item
            AudioItem item = infoItem;

            // Dialog 3 starts the lookup for infoItem: live streams use TrackInfoAsyncTask on the
            // URI, assets go to MetadataAsyncTask through a file descriptor, and other items use
            // UrlLoadTask.
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    // live stream
                    infoItem = item;
                    StreamInfoListenerLegacy streamInfoListener = new StreamInfoListenerLegacy(this, item);
                    TrackInfoAsyncTask streamInfoTask = new TrackInfoAsyncTask(streamInfoListener);
                    trackInfoTask = streamInfoTask;
                    streamInfoTask.execute(item.getUri());
                } else {
                    infoItem = item;
                    TrackInfoLoadedCallback2 callback =
                            new TrackInfoLoadedCallback2(this, item);
                    // Both non-live paths report to the same callback.
                    if (item.isAsset()) {
                        MetadataAsyncTask metadataTask = new MetadataAsyncTask(callback);
                        trackInfoTask = metadataTask;
                        try {
                            String uri = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // E.g. folder "audio" and URI "a.mp3" open "audio/a.mp3"; a null or
                            // empty folder opens the URI as it is.
                            if (folder == null || "".equals(folder)) {
                                // no folder
                            } else {
                                // use asset folder
                                uri = folder + "/" + uri;
                            }
                            AssetFileDescriptor descriptor = getAssets().openFd(uri);
                            metadataTask.execute(descriptor);
                        } catch (IOException exc) {
                            // the resource was not found
                            exc.printStackTrace();
                            // A missing asset clears the task and item and posts
                            // ClearMetadataRunnable for the item.
                            trackInfoTask = null;
                            infoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new ClearMetadataRunnable(
                                        this, item));
                            }
                        }
                    } else {
                        // Non-asset items are read from their URI.
                        UrlLoadTask urlTask = new UrlLoadTask(callback);
                        trackInfoTask = urlTask;
                        urlTask.execute(item.getUri());
                    }
                }
            } else {
                // No item to look up: an error runnable is posted instead.
                if (mainHandler != null) {
                    mainHandler.post(new TrackInfoErrorRunnable9(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Each time the menu is prepared, the submenu entries matching the stored shuffle and
        // repeat modes are checked.
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                PlaylistMode playlistMode = getShuffleMode();
                int searchId;
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    searchId = R.id.shuffle_mode_off;
                } else {
                    searchId = R.id.shuffle_mode_on;
                }
                menuItem = subMenu.findItem(searchId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int searchId;
                // An unexpected repeat value checks the off entry.
                switch (repeatMode) {
                    case OFF:
                        searchId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        searchId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        searchId = R.id.repeat_mode_all;
                        break;
                    default:
                        searchId = R.id.repeat_mode_off;
                        break;
                }
                menuItem = subMenu.findItem(searchId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only an expandable list is restored from the manager.
        if (playlistExpandable) {
            // expand or restore the playlist if not done already
            ActivityHooks.onRestart();

            PlaylistStatus playlistStatus = Audio54710_PlaylistManager.
                    readStatus(this);
            // EXPANDED expands from resources again, SAVED reloads with a one-day limit, and any
            // other status does nothing.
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
        // Held in the field until onResume applies it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // restore the ListView scroll position
        if (listState != null) {
            // Applied once and then cleared, so a later resume does not scroll again.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the configuration change is being retained, until the next onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under listState for onRestoreInstanceState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Stored only while a lookup item exists; onCreate treats its presence as a lookup in
        // progress.
        if (infoItem != null) {
            outState.putParcelable("GettingTrackInfo", infoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The info text's scroll is captured only while the dialog shows; otherwise onCreate reads
        // the default 0.
        if (showingTrackInfo) {
            View view = null;
            if (trackInfoView != null) {
                view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
                    trackInfoScrollY = view.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);
        // These keys are read back in onCreate.
        outState.putBoolean("StartProgressWhenActionReady", showProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);

        ActionBarHelper.refreshTheme(
                getSupportActionBar(), themeId);

        // Reread on each start.
        sourceType = PodcastPreferences.getPlaybackMode(this);

        // bind to audio service
        if (!serviceBound && !bindRequested) {
            // Binds with the START action and PLAYER_TYPE 0 only when neither bound nor already
            // requested.
            bindRequested = true;
            Intent intent = new Intent("application.khassida.touba.com.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // bind to cache service
        if (!pendingAction) {
            // The cache service is bound on each start while pendingAction is false.
            bindService(new Intent(this, AudioCacheService.class), controlConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // The cache receiver gets the activity through its field; the other three get it through
        // their constructors.
        if (cacheReceiver == null) {
            // prepare to receive cache events
            IntentFilter cacheFilter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Audio54710$AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, cacheFilter);
        }

        if (audioReceiver == null) {
            // prepare to receive audio notifications
            IntentFilter audioIntentFilter = new IntentFilter("application.khassida.touba.com.broadcast.STATE_CHANGED");
            String action = "application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED";
            audioIntentFilter.addAction(action);
            action = "application.khassida.touba.com.broadcast.POSITION_CHANGED";
            audioIntentFilter.addAction(action);
            action = "application.khassida.touba.com.broadcast.TRACK_CHANGED";
            audioIntentFilter.addAction(action);
            action = "application.khassida.touba.com.broadcast.ERROR";
            audioIntentFilter.addAction(action);
            audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // The audio receiver listens for the five actions it handles.
            audioReceiver = new Audio54710$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, audioIntentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            // prepare to receive set ringtone events
            IntentFilter ringtoneFilter = new IntentFilter(
                    "application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
            String action = "application.khassida.touba.com.SetRingtoneService.ERROR";
            ringtoneFilter.addAction(action);
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio54710$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            // prepare to receive playlist manager events
            IntentFilter playlistFilter = new IntentFilter(
                    "application.khassida.touba.com.Audio54710.PlaylistManager.broadcast.PLAYLIST_LOADED");
            String action = "application.khassida.touba.com.Audio54710.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
            playlistFilter.addAction(action);
            action = "application.khassida.touba.com.Audio54710.PlaylistManager.broadcast.PLAYLIST_SAVED";
            playlistFilter.addAction(action);
            action = "application.khassida.touba.com.Audio54710.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
            playlistFilter.addAction(action);
            action = "application.khassida.touba.com.Audio54710.PlaylistManager.broadcast.ERROR";
            playlistFilter.addAction(action);
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio54710$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        // Runs last; if the service is not connected yet the seek bar is disabled until a later
        // refresh.
        refreshPlayerState();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saved only for an expandable list, and only when the manager is not already saving or
        // expanding.
        if (playlistExpandable &&
                    !Audio54710_PlaylistManager.isSavingOrExpanding(this)) {
            // save the current playlist
            savePlaylist();
        }

        // cancel the refresh task if there is one
        if (refreshTask != null) {
            // Cancelled with interruption and cleared when set.
            refreshTask.cancel(true);
            refreshTask = null;
        }

        // Unbinding clears both flags so the next onStart binds again.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        // The cache binding is released only when pendingAction shows it is held.
        if (pendingAction) {
            unbindService(controlConnection);
            pendingAction = false;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Views are dropped so they are looked up again after a restart.
        trackTitleView = null;

        seekBar = null;

        // Also clears any recorded progress request.
        hideExpandingProgress();

        ActivityHooks.onStop(this);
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

    @Override
    protected void onUserLeaveHint() {
    }
}
