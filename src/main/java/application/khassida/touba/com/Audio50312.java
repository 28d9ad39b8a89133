/*
 * Drives a playlist screen for one fixed track set and keeps its controls in step with a bound
 * AudioService. onCreate picks where the playlist comes from: a stored file that the playlist
 * manager service loads or expands and then announces by broadcast, which PlaylistManagerReceiver
 * applies, or a playlist built directly from four resource arrays. onStart binds the audio and
 * cache services and registers four receivers, and onStop saves, unbinds and unregisters them, so
 * every callback falls between those two calls. Taps on buttons, list rows, the options menu and
 * the context menu become startService intents whose actions the service supplies. Shuffle and
 * repeat modes are stored in a shared preferences file, and the list scroll position in the
 * activity's own preferences.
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

import java.io.IOException;

/**
 * Playlist screen for one track set: binds to AudioService, mirrors its state in the controls, and
 * keeps the shuffle and repeat modes in shared preferences.
 */
public class Audio50312 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Every playlist this screen builds uses this as its id, in both onCreate and expandPlaylist,
     * so the two construction paths give playlists with the same identity.
     */
    private static final String PLAYLIST_LOCATION = "Audio50312/playlist_405191_387549_50312";

    static boolean enabled = true;

    /**
     * Static, so one helper serves every instance; onCreate reads its "gallery" value when it
     * configures the action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * -1 marks a theme not yet resolved. onCreate fills it once, and it later selects the action
     * bar theme and the app title used in share text.
     */
    int themeIndex = -1;

    private PlaybackMode streamType = PlaybackMode.STREAM;
    /**
     * Null until onCreate builds it or a manager broadcast delivers one, so every reader checks it
     * first. isPlayingThisPlaylist compares it with the service's playlist to decide whether
     * service state belongs to this screen.
     */
    Playlist playlist;
    /**
     * Created lazily by showToast and reused after that.
     */
    private Toast toast = null;
    /**
     * Null until the service connection supplies it, and null again after onDestroy. Most callers
     * check it, but finishConnect reads it unchecked, so that method must run only once it is set.
     */
    AudioService audioService;
    /**
     * The bind in onStart, the bind in playTrack and the unbindService in onStop all use this one
     * connection.
     */
    private ServiceConnection serviceConnection = new PlaybackServiceConnection50312(this);
    /**
     * Started when the player pauses. Stopped on Preparing, Stopped and Playing broadcasts and in
     * onDestroy.
     */
    ProgressTicker playbackTicker = new ProgressTicker(new PlaybackTickListener50312(this));
    /**
     * Kept separate from serviceConnection because the cache service is bound and unbound under
     * its own flag, cacheServiceBound.
     */
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection50312(this);
    /**
     * Cached title view. Setting it to null, as playTrack and onStop do, makes the next
     * updateSeekBar fetch the title from the service again.
     */
    private TextView trackTitleView;
    /**
     * Looked up lazily by setCurrentTime. The state handlers change its visibility only after it
     * has been found.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Replaced on every updateSeekBar and nulled in onStop, so POSITION_CHANGED broadcasts are
     * dropped until the next lookup.
     */
    SeekBar seekBar;
    /**
     * onStop unbinds only when this is true, and then clears it together with serviceBinding.
     */
    boolean serviceBound = false;
    /**
     * True from bindService until the binding is undone in onStop.
     */
    private boolean serviceBinding = false;
    /**
     * Receives the five playback broadcasts that onStart lists in its filter.
     */
    private AudioServiceReceiver audioReceiver;
    /**
     * These four flags control the ringtone, notification, alarm and share context entries. Both
     * onCreateContextMenu and onContextItemSelected test them, so clearing one hides the entry and
     * also ignores any selection of it.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Decides whether onCreateOptionsMenu wires up the share action provider or removes the share
     * item.
     */
    private boolean shareMenuEnabled = true;
    /**
     * Receives RINGTONE_SET and ERROR from SetRingtoneService.
     */
    private SetRingtoneReceiver ringtoneReceiver;
    boolean playbackRequested;
    /**
     * Holds the background drawable. onDestroy clears its drawables and then the reference.
     */
    private ImageView backgroundImage;
    /**
     * Cached after the first lookup; updatePlayPauseButtons looks it up again while it is null.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * A Handler created with no Looper argument is tied to the thread that creates the activity.
     * The notices posted from onPrepareDialog therefore run on that thread.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    RingtoneTask pendingPlaylistTask;
    /**
     * The item whose track info is being fetched. Context group 6 sets it before dialog 3 opens,
     * and onPrepareDialog reads it. It is saved as "GettingTrackInfo" and cleared by
     * resetTrackInfo, by a failed asset open and by onDestroy.
     */
    AudioItem pendingItem;
    /**
     * True when the track arrays must be expanded through the playlist manager. Only then is the
     * playlist loaded through the manager, saved on stop and refreshed on restart.
     */
    private boolean playlistExpandable;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and left null when refreshPending is
     * false. showProgressAction and hideProgressAction both depend on it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Receives the manager's loaded, not-loaded, saved, expanded and error broadcasts.
     */
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Set by both onSaveInstanceState and onRestoreInstanceState. onResume applies it once and
     * clears it, so a save followed by a plain resume also puts the list back where it was.
     */
    private Parcelable listState;
    /**
     * The running track-info task. onDestroy cancels it with interruption allowed.
     */
    TrackInfoTask currentTask;
    /**
     * Inflated with dialog 2 and reused by onPrepareDialog and onSaveInstanceState. It is null
     * before that dialog has been created.
     */
    private View trackInfoView;
    /**
     * Taken from the dialog's scroll view in onSaveInstanceState and read back from the bundle,
     * defaulting to 0.
     */
    int trackInfoScrollY;
    /**
     * These six strings hold the last fetched track info. They travel through the saved state
     * bundle, so the info dialog can be filled again after the activity is recreated.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while dialog 2 is on screen. It is saved in the bundle and makes onCreate reload the
     * playlist with a maximum age of 0.
     */
    boolean showingTrackInfo;
    private boolean retainingInstance;
    /**
     * True for expandable playlists; decides whether the options menu keeps the refresh item.
     */
    private boolean refreshPending;
    /**
     * A spinner request made before the refresh item existed. onCreateOptionsMenu acts on it, and
     * the saved state bundle preserves it.
     */
    private boolean progressPending;
    boolean selectionPending;
    /**
     * Added to a list position to get the playlist index.
     */
    private int trackOffset;
    /**
     * onStop and clearCacheState cancel and drop it.
     */
    private CacheSyncTask50312 trackInfoLoader;
    /**
     * onStart binds the cache service only while this is false, and onStop unbinds only while it
     * is true.
     */
    boolean cacheServiceBound;
    private AudioCacheServiceReceiver cacheReceiver;
    boolean autoPlayPending = false;
    /**
     * The last text passed to setTrackTitle, kept even when no title view exists. It is saved as
     * "StatusText", and the stop handling compares it with the no_track text.
     */
    String statusText;
    /**
     * Posted on the seek bar one second after updateSeekBar, and only while the service is
     * playing.
     */
    Runnable progressUpdater = new ProgressRunnable50312(this);
    /**
     * May be null. Download and delete then fall back to startService intents, while remove and
     * resetState are skipped.
     */
    AudioCacheService cacheService;

    /**
     * Builds "title (artist, album, year)", leaving out empty parts. For example title "T", artist
     * empty, album "B", year "Y" gives "T (B, Y)"; with all three empty it is just "T". An item
     * with no title falls back to its URI, a null item to an empty label, and the result is always
     * passed through the listening_to format.
     */
    private String getTrackLabel(AudioItem item) {
        
        // Stays empty for a null item, or for an item with neither a title nor a URI.
        String trackLabel = "";
        
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
                if (haveArtist || haveAlbum || haveYear) {
                    trackLabel = title + " (";
                    // When an artist exists, album and year follow it: title "T", artist "A",
                    // album "B" and year "Y" give "T (A, B, Y)".
                    if (haveArtist) {
                        trackLabel += artist;
                        if (haveAlbum) {
                            trackLabel += ", " + album;
                        }
                        if (haveYear) {
                            trackLabel += ", " + year;
                        }
                    } else if (haveAlbum) {
                        trackLabel += album;
                        if (haveYear) {
                            trackLabel += ", " + year;
                        }
                    } else if (haveYear) {
                        trackLabel += year;
                    }
                    trackLabel += ")";
                } else {
                    trackLabel = title;
                }
                // The URI is appended, space-separated, only for items that show it and only when
                // a title exists.
                if (item.isRemote()) {
                    if (trackLabel.length() > 0) {
                        trackLabel += " ";
                    }
                    trackLabel += item.getUri();
                }
            } else {
                // Without a title the URI stands alone. The remote-URI suffix is not added in this
                // branch, so the URI appears only once.
                title = item.getUri();
                if (title != null && title.length() > 0) {
                    trackLabel = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, trackLabel);
    }

    /**
     * Refuses when external storage is not mounted, there is no playlist, the position has no
     * item, or the item is a live stream. Setting a ringtone also needs telephony; notification
     * and alarm sounds do not.
     */
    private void setAsRingtone(int position, int type) {
        
        // External storage is checked before anything else, so the missing-storage toast takes
        // priority over every other failure.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                // isValidIndex keeps getItem from seeing an out-of-range position. Such a position
                // ends in the could-not-get-item toast.
                if (playlist.isValidIndex(position)) {
                  item = playlist.getItem(position);
                }
                if (item != null) {
                    // Live items are refused before the telephony check, so a live stream always
                    // gets the live-stream toast, whatever the type.
                    if (item.getType().isLive()) {
                        Toast.makeText(Audio50312.this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                        
                        // The service is started, not bound. Its outcome comes back as a
                        // RINGTONE_SET or ERROR broadcast to SetRingtoneReceiver.
                        Intent setRingtoneIntent = new Intent(Audio50312.this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtoneIntent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        setRingtoneIntent.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtoneIntent);
                    } else {
                        Toast.makeText(Audio50312.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audio50312.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeName throws for any type other than the three RingtoneManager ones,
            // so every caller must pass one of those.
            Toast.makeText(Audio50312.this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The manager accepts a saved playlist no older than maxAgeMillis; the result arrives as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {

        // An explicit component intent, so only Audio50312_PlaylistManager receives the LOAD
        // action.
        Intent loadIntent =
                new Intent("application.khassida.touba.com.Audio50312.PlaylistManager.action.LOAD",
                        null, Audio50312.this, Audio50312_PlaylistManager.class);
        // savePlaylist and expandPlaylist use the same file name, so all three address one stored
        // playlist.
        loadIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio50312_playlist.json");
        // Callers pass 86,400,000, which is 24 × 60 × 60 × 1000 ms. onCreate passes 0 instead when
        // track info is being shown or fetched.
        loadIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
        
    }

    /**
     * The adapter is created on the first call and afterwards only given the new playlist. The
     * scroll position saved by savePlaylistPosition is restored, defaulting to the top.
     */
    void updatePlaylistView(ListView list) {
        
        // A null list does nothing at all, and selectionPending is left untouched too.
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Audio50312.this, playlist, R.layout.audio_list_row_audio50312));
            } else {
                // Reusing the adapter keeps the ListView's existing rows and only swaps their data
                // source.
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Reads the activity's own preferences, written by savePlaylistPosition, not the
            // shared AudioActivity file that holds the modes.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                // For example, listIndex 5 and listTop -20 show row 5 with its top 20 pixels above
                // the list's top edge. With nothing stored, the list goes to row 0.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            
            // selectionPending is one-shot. It starts track 0 when the service is idle, or active
            // on a different playlist, and is cleared either way.
            if (selectionPending && playlist != null && audioService != null) {
                boolean needNew = (!playlist.isSameAs(audioService.getPlaylist()));
                if (audioService.isIdle() || ((audioService.isActive() && needNew))) {
                    playTrack(0);
                }
                selectionPending = false;
            }
        }
    }

    /**
     * Only SHUFFLE shows the on image; SEQUENTIAL and any other mode show the off image.
     */
    private void updateShuffleIndicator(PlaylistMode playlistMode) {
        
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playlistMode) {
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * The activity's playlist is reshuffled first. The service's playlist is reshuffled only when
     * its order differs from the activity's, so a playlist already in the new order, such as the
     * same object, is not shuffled twice.
     */
    private void setShuffleMode(PlaylistMode playlistMode, String toastText) {
        
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        
        Playlist currentPlaylist = null;
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }
        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                if (playlist == null) {
                    currentPlaylist.shuffle();
                } else if (!(currentPlaylist.hasSameOrder(playlist))) {
                    currentPlaylist.shuffle();
                }
            }
        }
            
        // The indicator, the stored mode and the toast are updated even when neither playlist
        // exists. Playlists built later then pick the mode up through getShuffleMode.
        updateShuffleIndicator(playlistMode);
        // The mode is stored by enum name in the shared AudioActivity file; renaming a
        // PlaylistMode constant makes getShuffleMode throw on the old stored value.
        SharedPreferences prefs = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes to storage before it returns, so the choice is kept even if the
                // process ends right after the toggle.
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
        
    }
    
    /**
     * Each mode has its own image, and any value not listed shows the off image.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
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
            }
        }
    }

    /**
     * Unlike shuffle, the service receives the mode directly and nothing is reordered. The
     * playlist gets it as well, so a later handover to the service carries it.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {

        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        // Stored by enum name, like the shuffle mode; getRepeatMode reads it back with valueOf.
        SharedPreferences prefs = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }

        
    }
    
    /**
     * One Toast is reused so quick repeated toggles replace its text instead of queueing separate
     * toasts.
     */
    private void showToast(String message) {
        
        // Null or empty text shows nothing. This is how the options menu changes modes without a
        // toast.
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

    /**
     * Pause is shown only while playing this playlist; otherwise play is shown. Exactly one of the
     * two is visible when both exist.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        // A service playing another playlist counts as not playing here, so this screen then
        // offers play.
        boolean play = (isPlaying && isPlayingThisPlaylist());
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (play) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (play) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The current index is set before the playlist is handed over so the service starts from the
     * chosen track. Clearing trackTitleView makes the next updateSeekBar refresh the title from
     * the service.
     */
    private void playTrack(int trackIndex) {
        
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // getListAdapter is dereferenced, so the adapter must already be set. The playlist's
        // current index has already moved even if this lookup returns null.
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.synchronizeWithPlaylist();
                audioService.setAutoPlay(false);
                // The action string comes from the service, so the intent targets whatever class
                // the bound service is and uses that class's play action.
                Intent intent = new Intent(audioService.getPlayAction(),
                      null, Audio50312.this, audioService.getClass());
                intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX",
                      trackIndex);
                startService(intent);
                trackTitleView = null;
                // Binding happens here only when not already bound. A bound service gets its seek
                // bar refreshed straight away.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, serviceConnection,
                          Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    // Hands the given playlist to the audio service, keeping the service's current track where possible
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                // Tests against the activity's playlist field, not newPlaylist. When they match,
                // the index search is skipped and only the player state is copied.
                if (!currentPlaylist.matches(playlist)) {
                    if (!currentPlaylist.isSameAs(newPlaylist)) {
                        // Some other playlist that is not related - do nothing
                        return;
                    }
                    int index = currentPlaylist.getCurrentIndex();
                    // An index of -1, or one whose item differs from what the service is actually
                    // playing, cannot be trusted, so the track is looked up in the new playlist
                    // instead.
                    if (index == -1 || currentPlaylist.getItem(index) == null || !currentPlaylist.getItem(index).isSameAs(audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            // For example, if the service plays item X and newPlaylist holds an
                            // equal item at 3, index becomes 3. Failing that, the first item with
                            // X's URI is used, and otherwise -1.
                            index = newPlaylist.indexOf(currentTrack);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 fails isValidIndex, so newPlaylist keeps its own current
                    // index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service had a playlist, including when
                // the index was left alone.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // The service receives newPlaylist even when it had no playlist before.
            audioService.setPlaylist(newPlaylist);
            audioService.synchronizeWithPlaylist();
        }
    }

    /**
     * Looked up once and cached. A layout without the view makes this call do nothing.
     */
    private void setTotalTime(String timeStr) {
        
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeStr);
        }
    }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String typeName;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Cached after the first lookup, as in setTotalTime. Callers are updateSeekBar and the
     * position and state broadcasts.
     */
    void setCurrentTime(String timeStr) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeStr);
        }
    }

    /**
     * statusText is set before the view check, so the saved state keeps the latest title even when
     * no title view exists.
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
     * Registered only between onStart and onStop. A manager result that arrives while the screen
     * is stopped is therefore missed, and onRestart asks for the playlist again.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        
        private final Audio50312 activity;
        
        public PlaylistManagerReceiver(Audio50312 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts true and is cleared in each branch; only the loaded and expanded branches use
            // it.
            boolean needPlay = true;

            String action = intent.getAction();
            if ("application.khassida.touba.com.Audio50312.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // needPlay stays true only when a service exists and it either has no playlist or
                // is already on this one, so a service busy with another playlist is never
                // switched over. Because a null service forces needPlay false, the dereference
                // below runs only with a live service.
                if (activity.audioService == null || (activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
                    needPlay = false;
                }
                // Modes are read before the playlist is replaced. Both getters read preferences
                // first, so the new playlist inherits the user's stored modes rather than whatever
                // the loaded file held.
                RepeatMode oldRepeatMode = activity.getRepeatMode();
                PlaylistMode oldPlaylistMode = activity.getShuffleMode();
                // The playlist is read from the manager's static current playlist, not from the
                // intent.
                Playlist playlist = Audio50312_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(oldRepeatMode);
                    activity.playlist.setPlaylistMode(oldPlaylistMode);
                    // The service sync runs before the view update, so the playlist the adapter
                    // shows already carries the service's current track.
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updatePlaylistView(activity.getListView());
                    activity.updateShuffleIndicator(activity.getShuffleMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    // A freshly loaded playlist is written back at once. The expanded branch below
                    // skips this because expandPlaylist asks the manager to save after expanding.
                    activity.savePlaylist();
                    if (needPlay) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.synchronizeWithPlaylist();
                    }
                    // Refreshes the seek bar against the newly installed playlist.
                    activity.updateSeekBar();
                    // A paused player gets its ticker restarted, the same as the Paused state
                    // broadcast does.
                    if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
                        if (activity.audioService.getState() == PlayerState.Paused) {
                            if (activity.playbackTicker != null) {
                                activity.playbackTicker.start();
                            }
                        }
                    }
                }
            } else if ("application.khassida.touba.com.Audio50312.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // Nothing usable was saved, so the playlist is rebuilt from the track resource
                // arrays.
                activity.expandPlaylist();
            } else if ("application.khassida.touba.com.Audio50312.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // The same rule as for PLAYLIST_LOADED decides whether the service is switched to
                // the expanded playlist.
                if (activity.audioService == null || (activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
                    needPlay = false;
                }
                RepeatMode oldRepeatMode = activity.getRepeatMode();
                PlaylistMode oldPlaylistMode = activity.getShuffleMode();
                Playlist playlist = Audio50312_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(oldRepeatMode);
                    activity.playlist.setPlaylistMode(oldPlaylistMode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updatePlaylistView(activity.getListView());
                    activity.updateShuffleIndicator(activity.getShuffleMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    if (needPlay) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.synchronizeWithPlaylist();
                    }
                }
                // Runs even when no playlist came back, so the spinner started by expandPlaylist
                // always stops here.
                activity.hideProgressAction();
            } else if ("application.khassida.touba.com.Audio50312.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("application.khassida.touba.com.Audio50312.PlaylistManager.broadcast.ERROR".equals(action)) {

                // The STATUS extra names a PlaylistStatus constant.
                String statusStr = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    // valueOf throws IllegalArgumentException for a name outside PlaylistStatus.
                    // Only ERROR_EXPANDING clears the spinner; other errors leave it as it is.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideProgressAction();
                            break;
                    }
                }
            }
        }

    }

    /**
     * Builds an empty playlist holding only location and modes, publishes it through the manager's
     * static current playlist, and has the manager fill it from the four resource arrays. The
     * manager saves the result and the spinner stays up until PLAYLIST_EXPANDED or an expansion
     * error arrives.
     */
    final void expandPlaylist() {

        // Built with the application context, unlike loadPlaylist and savePlaylist, which use the
        // activity.
        Intent expandIntent =
                new Intent("application.khassida.touba.com.Audio50312.PlaylistManager.action.EXPAND",
                        null, getApplicationContext(), Audio50312_PlaylistManager.class);

        // Modes come from preferences, so the fresh playlist starts with the user's stored shuffle
        // and repeat settings.
        RepeatMode oldRepeatMode = getRepeatMode();
        PlaylistMode oldPlaylistMode = getShuffleMode();
        Playlist playlist = new PlaylistBuilder(this)
        .setId(PLAYLIST_LOCATION)
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlaylistMode(oldPlaylistMode)
        .setRepeatMode(oldRepeatMode)
        .setOwner(getClass().getName())
        .build();

        if (playlist != null) {
            // Published before startService because the manager reads the static current playlist,
            // not an extra.
            Audio50312_PlaylistManager.setCurrentPlaylist(playlist);
            // The four resource ids name the file, title, description and type arrays that the
            // manager expands.
            expandIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio50312_track_files);
            expandIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio50312_track_titles);
            expandIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio50312_track_descriptions);
            expandIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio50312_track_types);
            expandIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME",
                    "Audio50312_playlist.json");
            expandIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            // If the menu is not built yet, the spinner is deferred into progressPending.
            showProgressAction();
        } else {
            // With no playlist built, the view is refreshed with whatever playlist the activity
            // already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updatePlaylistView(getListView());
        }
        
    }

    /**
     * Preferences always win: getString falls back to OFF's name and valueOf never returns null,
     * so the playlist and service are consulted only when prefs itself is null. A stored name that
     * is no longer a constant makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // With nothing stored, getString returns OFF's name and valueOf turns it back into
            // OFF.
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Same rules as getRepeatMode: the stored name wins, SEQUENTIAL is the default, and an unknown
     * stored name throws.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences prefs = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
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

    /**
     * Registered in onStart for the state, position, now-playing text, track change and error
     * broadcasts.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        
        final Audio50312 activity;
        
        public AudioServiceReceiver(Audio50312 activity) {
            
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            
            String action = intent.getAction();
        
            // Every service broadcast is ignored unless the service is playing this activity's
            // playlist.
            if (isPlayingThisPlaylist()) {
                if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action)) {
                    // valueOf throws if the STATE extra is missing or is not a PlayerState name.
                    PlayerState playerState =
                            PlayerState.valueOf(intent.getStringExtra("application.khassida.touba.com.extra.STATE"));
                    int playerType = intent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
                    switch (playerState) {
                        // A new track is being prepared. The title comes from the service, pause
                        // is shown, and the time and seek bar go back to zero.
                        case Preparing:
                            if (audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }
                            updatePlayPauseButtons(true);
                            if (playbackTicker != null && currentTimeView != null) {
                                playbackTicker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTime("0:00");
                            break;
                        case Stopped:
                            // The seek bar is looked up again here because onStop clears the
                            // cached one.
                            if (seekBar == null) {
                                seekBar = (SeekBar) findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTime("0:00");
                            updatePlayPauseButtons(false);
                            if (playbackTicker != null && currentTimeView != null) {
                                playbackTicker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            // Stopping clears the title unless it already shows the no_track text,
                            // which is kept.
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                            break;
                        // updateSeekBar rereads duration and position and schedules the next
                        // progress update.
                        case Playing:
                            updateSeekBar();
                            updatePlayPauseButtons(true);
                            if (playbackTicker != null && currentTimeView != null) {
                                playbackTicker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;
                        // While paused the ticker runs, just as in showPausedState.
                        case Paused:
                            updatePlayPauseButtons(false);
                            if (playbackTicker != null) {
                                playbackTicker.start();
                            }
                            break;
                    }
                    // List rows are redrawn on every state change so the current track's row
                    // reflects the new state.
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(action)) {
                    
                    // The position is used both as the seek bar progress and, formatted, as the
                    // current time. It is in the same unit as the duration that updateSeekBar sets
                    // as the bar's maximum.
                    if (seekBar != null) {
                        int pos = intent.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    }
                } else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String statusStr = intent.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
                    // Empty text shows no_track. Non-empty text is blanked while the player is
                    // stopped, unless the title currently reads no_track.
                    if (statusStr == null || statusStr.length() == 0) {
                        statusStr = getString(R.string.no_track);
                    } else {
                        if (audioService != null && audioService.getState() == PlayerState.Stopped && statusText != null) {
                            if (!statusText.equals(getString(R.string.no_track))) {
                                statusStr = "";
                            }
                        }
                    }
                    setTrackTitle(statusStr);
                } else if ("application.khassida.touba.com.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("application.khassida.touba.com.broadcast.ERROR".equals(action)) {
                    // A missing message leaves the title as it is.
                    String statusStr = intent.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");
                    if (statusStr != null) {
                        setTrackTitle(statusStr);
                    }
                }
            }
        }
    }

    /**
     * Has no constructor argument; onStart assigns its activity field after creating it.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        
        Audio50312 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cache broadcasts need no handling on this screen
        }

    }

    /**
     * Created with the activity in onStart and unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        final Audio50312 activity;

        public SetRingtoneReceiver(Audio50312 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Neither result needs any action on this screen
            if ("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("application.khassida.touba.com.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * The hook runs before the superclass call, which by default finishes the activity.
     */
    @Override public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Prev and next go to the service only while it plays this playlist; otherwise they just move
     * the local selection and redraw the list.
     */
    @Override public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play needs the service. The activity's playlist is installed first so that the
                // index below refers to it.
                if (audioService != null) {
                    // Make sure playlist is set
                    audioService.setPlaylist(playlist);
                    audioService.synchronizeWithPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, Audio50312.this, audioService.getClass());
                    // Without a playlist, track 0 is requested.
                    intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                // Pause and stop carry no extras and do not check the playlist, so they act on
                // whatever the service is playing.
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, Audio50312.this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, Audio50312.this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // isPlayingThisPlaylist is true only with a non-null audioService, so the call
                // below always has a service.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, Audio50312.this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        // The local move only changes the playlist's current track and redraws the
                        // rows; nothing starts playing.
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, Audio50312.this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlaylistMode oldMode = getShuffleMode();
                // Anything other than SEQUENTIAL is treated as shuffle and switched off.
                if (oldMode == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else { // SHUFFLE
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode oldMode = getRepeatMode();
                // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF.
                switch (oldMode) {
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
     * Context items carry the list position as their id; trackOffset is added back to turn it into
     * a playlist index. Group ids 1 and 2 equal RingtoneManager.TYPE_RINGTONE and
     * TYPE_NOTIFICATION, but group 3 means alarm and 4 means share, matching the groups added in
     * onCreateContextMenu. Items with id -1 go straight to the superclass.
     */
    @Override public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean ret = false;
        
        int id = menuItem.getItemId();
        
        if (id != -1) {
            ret = true;
            // For example, list position 2 with trackOffset 0 becomes playlist index 2.
            id += trackOffset;
            switch (menuItem.getGroupId()) {
                case RingtoneManager.TYPE_RINGTONE:
                    if (ringtoneEnabled) {
                        setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    if (notificationEnabled) {
                        setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(id, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        // No intent is built when the item or the playlist is missing, so only a
                        // toast appears.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(id);
                            if (item != null) {
                                String trackLabel = getTrackLabel(item);
                                // An empty label falls back to the app title in the same
                                // listening_to format.
                                if (trackLabel.length() == 0) {
                                    trackLabel = getString(R.string.listening_to,
                                            ActionBarHelper.getAppTitle(Audio50312.this, themeIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Audio50312.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                // Group 6 stores the item and opens dialog 3; onPrepareDialog then starts the
                // fetch for pendingItem.
                case 6:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(id);
                        if (item != null) {
                            item.getType().isLive();
                            pendingItem = item;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        // Download the selected track and play it
                        AudioItem item = playlist.getItem(id);
                        if (item != null) {
                            // Live or non-cacheable items are ignored without any message.
                            if (item.isCacheable() && !item.getType().isLive()) {
                                if (cacheService != null) {
                                    cacheService.download(item.getUri(), false, true);
                                } else {
                                    // Without a bound cache service, the request goes out as a
                                    // DOWNLOAD intent carrying the URI and AUTOPLAY true.
                                    Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("application.khassida.touba.com.extra.FROM_URI", item.getUri());
                                    intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        // Download the selected track without playing it
                        AudioItem item = playlist.getItem(id);
                        if (item != null) {
                            if (item.isCacheable() && !item.getType().isLive()) {
                                if (cacheService != null) {
                                    cacheService.download(item.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("application.khassida.touba.com.extra.FROM_URI", item.getUri());
                                    intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Removing needs a bound cache service. There is no intent fallback, so
                    // nothing happens until the service connects.
                    if (playlist != null && cacheService != null) {
                        AudioItem item = playlist.getItem(id);
                        if (item != null) {
                            cacheService.remove(item.getUri());
                        }
                    }
                    break;
                case 14:
                    // Play from track identified in context menu
                    playTrack(id);
                    break;
                // Group 15 behaves the same as group 14.
                case 15:
                    playTrack(id);
                    break;
                case 16:
                    // Pause applies only when the chosen row is the current track of the playlist
                    // the service is playing.
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(id)) {
                        audioService.synchronizeWithPlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(),
                                null, Audio50312.this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17:
                    // Stop follows the same rule as pause.
                    if (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(id)) {
                        audioService.synchronizeWithPlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(),
                                null, Audio50312.this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                // For the current track of the service's playlist, the player also seeks to 0. For
                // any other row only the cached state is reset, which needs the cache service.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean modified = false;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                            audioService.synchronizeWithPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.resetState(playlist.getItem(id).getUri(), 0);
                            }
                            modified = true;
                        } else if (cacheService != null) {
                            cacheService.resetState(playlist.getItem(id).getUri(), 0);
                            modified = true;
                        }
                        // Rows are redrawn only when something was actually reset.
                        if (modified) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(id);
                        if (item != null) {
                            if (cacheService != null) {
                                // Deleting goes straight to the bound service, or as a DELETE
                                // intent when there is none.
                                cacheService.delete(item.getUri());
                            } else {
                                Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("application.khassida.touba.com.extra.FROM_URI",
                                        item.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Unknown groups go to the superclass, and its answer becomes the return value.
                default:
                    ret = super.onContextItemSelected(menuItem);
                    break;
            }
        } else {
            ret = super.onContextItemSelected(menuItem);
        }
        
        return ret;
    }
    
    /**
     * Inflates the control bar, wires the buttons, and then chooses how to get the playlist: load
     * the saved one, build it from resources, or wait for a load already in progress.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // The controls come from a stub, so their layout can be chosen here before inflation.
        ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id given in their own layout.
            controlStub.setInflatedId(-1);
            View controlView = controlStub.inflate();
            // If inflation gives no view, the stub is hidden.
            if (controlView == null) {
                controlStub.setVisibility(View.GONE);
            } else {
                TextView control = (TextView)controlView.findViewById(R.id.track_title);
                if (control != null) {
                    try {
                        control.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the default text color
                    }
                }
            }
        }
        
        // The play and pause buttons are cached in their fields; prev and next only get the
        // listener.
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
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
       
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        // Resolved once; a value already present is kept.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false,
                    themeHelper.getValue(this, "gallery"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
        boolean haveTrackInfo = false;
        
        ListView list = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(list);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadInto(backgroundImage, getResources(), 
                    (int)R.drawable.audio50312_background_image);
        }
        View frosting = (View) findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB: alpha 0x7f, about half opacity, over gray 0x333333.
            frosting.setBackgroundColor(0x7f333333);
        }
        if (savedInstanceState != null) {
            // Restores the dialog and spinner state written by onSaveInstanceState.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as present when a fetch was pending or the dialog was on screen.
            haveTrackInfo = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // A saved title is shown at once, before the service connects.
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // No automatic first-track playback is requested from this screen.
        selectionPending = false;
        // When the manager is already loading, its broadcasts deliver the playlist, so no second
        // load is started.
        if (!Audio50312_PlaylistManager.isLoading(this)) {
            // Decided from the track type and file arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio50312_track_types, R.array.Audio50312_track_files);
            if (playlistExpandable) {
                refreshPending = true;
                // A saved playlist up to 24 hours old is accepted
                long maxAge = 24L * 60L * 60L * 1000L;
                // Reload immediately when track info is being shown or fetched
                if (showingTrackInfo || haveTrackInfo) {
                    maxAge = 0L;
                }
                // The playlist arrives later in a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
                // broadcast, which PlaylistManagerReceiver handles.
                loadPlaylist(maxAge);
            } else {
                // Without expandable tracks the playlist is built directly from the resource
                // arrays, and no refresh action is offered.
                playlist = new PlaylistBuilder(this)
                    .setId(PLAYLIST_LOCATION)
                    .setTracks(this, R.array.Audio50312_track_files,
                            R.array.Audio50312_track_titles,
                            R.array.Audio50312_track_descriptions,
                            R.array.Audio50312_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                // This path has a playlist at once, so the list is filled immediately.
                updatePlaylistView(list);
            }
        } else {
            // On a restore the expandable and refresh flags already came from the bundle; they are
            // computed only on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio50312_track_types,
                        R.array.Audio50312_track_files);
                if (playlistExpandable) {
                    refreshPending = true;
                }
            }
            // An expansion that is still running gets its spinner back.
            if (Audio50312_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }
        
        // The volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this);
        ThemeApplier.apply(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // The cast assumes the menu was opened from the list registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Positions outside the playlist get no entries at all.
        int itemNumber = info.position + trackOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(itemNumber)) {
                AudioItem item = playlist.getItem(itemNumber);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    // The item id is the list position, not the playlist index;
                    // onContextItemSelected adds trackOffset to it. Group 6 opens track info
                    // through dialog 3.
                    menu.add(6, info.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                
                // The ringtone entry appears only on devices with telephony, matching the check in
                // setAsRingtone.
                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(RingtoneManager.TYPE_RINGTONE, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(RingtoneManager.TYPE_NOTIFICATION, info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    // Alarm uses group 3 and share uses group 4; onContextItemSelected maps both
                    // back.
                    menu.add(3, info.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, info.position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dialog ids: 0 about, 2 track info, 3 progress while track info is fetched. Fetching starts
     * in onPrepareDialog for id 3.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialogRet = null;
        switch (id) {
        case 0:
            dialogRet = AboutDialog.create(this);
            break;
         case 2:
             LayoutInflater factory = LayoutInflater.from(this);
             // Kept in a field for onPrepareDialog and onSaveInstanceState.
             trackInfoView = factory.inflate(R.layout.audio_track_info, null);
             dialogRet = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new TrackInfoOkListener50312(this))
                .setOnCancelListener(new TrackInfoCancelListener50312(this))
                .create();
            break;
        case 3:
            ProgressDialog progress = new ProgressDialog(this);
            dialogRet = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new ProgressCancelListener50312(this));
            break;
        default:
            dialogRet = super.onCreateDialog(id);
            break;
        }
        return dialogRet;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider gets its intent once, when the menu is created.
        if (shareMenuEnabled) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                // The provider is cast to ShareActionProvider. Its intent reflects the state at
                // menu creation, while the share menu action builds a fresh one.
                ShareActionProvider provider =
                        (ShareActionProvider) share.getActionProvider();
                // Share choices are recorded in share_history.xml.
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default menu is inflated after this screen's own, so its items come after.
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only for expandable playlists. A spinner requested before the
        // menu existed is shown now through progressPending.
        if (refreshPending) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * The running track info task is cancelled, and the background drawables are cleared so the
     * image can be released.
     */
    @Override protected void onDestroy() {
       // The hook runs before the superclass.
       ActivityHooks.onDestroy(this);
       super.onDestroy();
       // Stopping the ticker here leaves nothing ticking after destruction.
       playbackTicker.stop();
       AudioService service = audioService;
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        // Clearing the reference makes any later callback see no service.
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    /**
     * A negative index after adding trackOffset is ignored.
     */
    @Override protected void onListItemClick(ListView l, View v, int position, long id) {
        
        int trackIndex = position + trackOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
       super.onListItemClick(l, v, position, id);

    }
    
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemSelected = false;
        switch (item.getItemId()) {
        // Stop acts on the service whatever it is playing, and the item counts as handled even
        // with no service.
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(),
                        null, Audio50312.this, audioService.getClass());
                startService(intent);
            }
            itemSelected = true;
            break;
        case R.id.refresh:
            // The scroll position is saved first so updatePlaylistView can restore it after
            // expanding.
            savePlaylistPosition();
            expandPlaylist();
            itemSelected = true;
            break;
        case R.id.share:
            // A fresh intent reflects the current track at the moment of the tap.
            startActivity(buildShareIntent());
            itemSelected = true;
            break;
        // The shuffle items leave itemSelected false, so ActionBarHelper and the superclass also
        // see them.
        case R.id.shuffle_mode_on:
            setShuffleMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(PlaylistMode.SEQUENTIAL, null);
            break;
        // The repeat items do nothing without a playlist and then fall through to the other
        // handlers.
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                itemSelected = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                itemSelected = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                itemSelected = true;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            itemSelected = true;
            break;
        }
        // A handled item skips both the helper and the superclass.
        return itemSelected || ActionBarHelper.handleMenuItem(this, item) ||
                super.onOptionsItemSelected(item);
    }
    
    @Override protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        
        // Saved on every pause so the next updatePlaylistView restores the list position.
        savePlaylistPosition();
        retainingInstance = false;
    }

    @Override protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each section (artist, album, year, shoutcast, description) shows its heading, line and
        // text only when its value is non-empty. A missing title shows track_has_no_title instead.
        if (id == 2) {
            // Without an info view or the showing flag, the dialog keeps whatever content it had
            // before.
            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView subtitle = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (subtitle != null) {
                        subtitle.setText(trackInfoArtist);
                        subtitle.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (subtitle != null) {
                        subtitle.setVisibility(View.GONE);
                    }
                }

                // The album, year, shoutcast and description sections below follow the same
                // pattern as the artist section.
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                subtitle = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (subtitle != null) {
                        subtitle.setText(trackInfoAlbum);
                        subtitle.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (subtitle != null) {
                        subtitle.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                subtitle = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (subtitle != null) {
                        subtitle.setText(trackInfoYear);
                        subtitle.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (subtitle != null) {
                        subtitle.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                subtitle = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (subtitle != null) {
                        subtitle.setText(trackInfoShoutcast);
                        subtitle.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (subtitle != null) {
                        subtitle.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                subtitle = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (subtitle != null) {
                        subtitle.setText(trackInfoDescription);
                        subtitle.setVisibility(View.VISIBLE);
                        
                        // The scroll is posted so it runs once the description text has been laid
                        // out.
                        ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            scroller.post(new ScrollToEndRunnable50312(this, scroller));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (subtitle != null) {
                        subtitle.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Live items are fetched by URI through a LoadCallback50312. Assets are opened from the
            // playlist folder, for example folder "a" and URI "b.mp3" give "a/b.mp3". Other items
            // are loaded from their URI.
            if (pendingItem != null) {
                // A local copy is taken so that clearing pendingItem later, for example in
                // resetTrackInfo, does not affect this fetch.
                final AudioItem itemCopy = pendingItem;
                if (itemCopy.getType().isLive()) {
                    LoadCallback50312 callback = new LoadCallback50312(this, itemCopy);
                    TrackInfoAsyncTask task = new TrackInfoAsyncTask(callback);
                    currentTask = task;
                    task.execute( new String[] { itemCopy.getUri() } );
                } else {
                    TrackInfoCallback50312 callback2 = new TrackInfoCallback50312(this, itemCopy);
                    
                    if (itemCopy.isAsset()) {
                        MetadataAsyncTask task = new MetadataAsyncTask(callback2);
                        currentTask = task;
                        try {
                            String path = itemCopy.getUri();
                            String location = (playlist != null) ? playlist.getFolder() : null;
                            // A null or empty folder leaves the URI unchanged.
                            if (location != null && !"".equals(location)) {
                                path = location + "/" + path;
                            }
                            // openFd throws IOException when the asset is missing, which lands in
                            // the catch.
                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The state is cleared before the error is posted, so no fetch still
                            // looks pending.
                            currentTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                // Posted rather than run directly, so the notice comes after
                                // onPrepareDialog returns.
                                handler.post(new ErrorPoster50312(Audio50312.this, itemCopy) );
                            }
                        }
                    } else {
                        // Items that are neither live nor assets are loaded from their URI by a
                        // UrlLoadTask.
                        UrlLoadTask task = new UrlLoadTask(callback2);
                        currentTask = task;
                        task.execute( new String[] { itemCopy.getUri() } );
                    }
                }
            } else {
                // Dialog 3 with no pending item only posts the no-track notice.
                if (handler != null) {
                    handler.post(new NoTrackPoster50312(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null) {
            SubMenu sm = shuffleMode.getSubMenu();
            if (sm != null) {
                PlaylistMode oldMode = getShuffleMode();
                // For example, a stored SEQUENTIAL checks shuffle_mode_off, while SHUFFLE or any
                // other mode checks shuffle_mode_on.
                MenuItem item = sm.findItem((oldMode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null) {
            SubMenu sm = repeatMode.getSubMenu();
            if (sm != null) {
                RepeatMode oldMode = getRepeatMode();
                // Stays on off if the switch matches nothing.
                int id = R.id.repeat_mode_off;
                switch (oldMode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                MenuItem item = sm.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Only expandable playlists are refreshed on restart: an expanded one is expanded again, a
     * saved one is reloaded with the 24-hour limit.
     */
    @Override protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            // The hook hears only about restarts of expandable playlists.
            ActivityHooks.onRestart();
            // The manager's last status decides whether to expand again or to reload; any other
            // status does nothing.
            PlaylistStatus status = Audio50312_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24L * 60L * 60L * 1000L); // 24 hours
            }
        }
    }

    /**
     * The list state is kept until onResume, applied once, and then cleared.
     */
    @Override protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        listState = bundle.getParcelable("listState");
        
    }
    
    @Override protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        // The hook runs after the list state has been applied.
        ActivityHooks.onResume(this);
    }

    @Override public Object onRetainNonConfigurationInstance() {
        // Marks that an instance is being retained; onPause clears the flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        
        // Also kept in the field, so a resume without recreation applies it again in onResume.
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        // With no pending item the key is absent, and onCreate reads back null.
        if (pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        }
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is stored only while the info dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady",
                progressPending);
        bundle.putBoolean("NeedRefreshAction", refreshPending);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        // Restored in onCreate and shown as the title.
        bundle.putString("StatusText", statusText);
        
    }
    
    @Override protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        // The action bar theme is applied again on every start.
        ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeIndex);
        
        // serviceBinding guards against a second bind before the connection callback has arrived;
        // onStop clears both flags.
        streamType = PodcastPreferences.getPlaybackMode(Audio50312.this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            // The START action with PLAYER_TYPE 0 is the intent used for the bind;
            // BIND_AUTO_CREATE creates the service if needed.
            Intent intent = new Intent("application.khassida.touba.com.audio.action.START", null, Audio50312.this,
                    AudioService.class);
            intent.putExtra(
                    "application.khassida.touba.com.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            // The cache service is bound with a plain component intent that has no action.
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
            filter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
            // The cache receiver gets its activity after construction, unlike the other receivers.
            cacheReceiver = new AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, filter);
        }
        // Each receiver is registered at most once per start and unregistered and nulled in
        // onStop, so the null checks keep them paired.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("application.khassida.touba.com.broadcast.STATE_CHANGED");
            filter.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
            filter.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
            filter.addAction("application.khassida.touba.com.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to the playback, ringtone and playlist filters, but not to
            // the cache filter.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
            filter.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "application.khassida.touba.com.Audio50312.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("application.khassida.touba.com.Audio50312.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("application.khassida.touba.com.Audio50312.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("application.khassida.touba.com.Audio50312.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("application.khassida.touba.com.Audio50312.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // If the service is not bound yet, this leaves the seek bar disabled until a later update.
        updateSeekBar();
    }
    
    /**
     * The playlist is saved unless the manager is already saving. Bindings and receivers are
     * released, and the cached title and seek bar views are dropped so they are looked up again.
     */
    @Override protected void onStop() {
        super.onStop();

        // Only expandable playlists are saved, and a save already in progress is not repeated.
        if (playlistExpandable) {
            if (!Audio50312_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        // serviceBinding is cleared only together with serviceBound.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBinding = false;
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
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // The dropped views are looked up again by setTrackTitle and updateSeekBar.
        trackTitleView = null;
        seekBar = null;
        // Clears any spinner and any deferred spinner request.
        hideProgressAction();
        
        // The hook runs last, after everything has been released.
        ActivityHooks.onStop(this);
    }

    /**
     * A static wrapper around TimeFormatter.format for callers without an instance.
     */
    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * The paused service's controls: play shown, the current time blinking.
     */
    void showPausedState() {
        updatePlayPauseButtons(false);
        playbackTicker.start();
    }

    /**
     * Controls follow the service.
     */
    void finishConnect() {
        // audioService must already be set when this is called.
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Cancels any cache sync in progress, as onStop also does.
     */
    void clearCacheState() {
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
    }

    /**
     * Whether the key is the URI of this playlist's current track.
     */
    boolean isItemActive(String key) {
        // No playlist or no current item gives false.
        AudioItem current = playlist != null ? playlist.getCurrentItem() : null;
        return current != null && current.getUri().equals(key);
    }

    /**
     * The lookup has ended: nothing is pending to restore.
     */
    void resetTrackInfo() {
        currentTask = null;
        pendingItem = null;
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
        
    }

    /**
     * Stores the first visible row and its top offset in pixels, which is negative when that row
     * is partly scrolled off, along with the player state and current index.
     */
    private void savePlaylistPosition() {
        // For example, when row 4 is first visible and scrolled 12 pixels up, listIndex is 4 and
        // listTop is -12.
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child, so the offset is stored as 0.
        int listTop = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    // The player state is stored by enum name, alongside the current index.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False when either the service or the playlist is null.
     */
    final boolean isPlayingThisPlaylist() {
        boolean ret = false;
        if (audioService != null && playlist != null) {
            // The comparison uses isSameAs, so a service playing another screen's playlist gives
            // false.
            ret = playlist.isSameAs(audioService.getPlaylist());
        }
        return ret;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only an explicit PHONE_TYPE_NONE
     * counts as none.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Prefers the service's now-playing text unless it is the no_track text, adding the URI for
     * items that show it. Otherwise it uses the playlist's current item, and finally the app
     * title.
     */
    private Intent buildShareIntent() {
        String nowPlaying = "";
        // The service is consulted only when it has a track; otherwise the playlist's current item
        // is used.
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, title);
            }
            // The URI is added even when the title was missing or was the no_track text, so the
            // shared text can be just the URI.
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isRemote()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            }
        } else {
            if (playlist != null) {
                // An index of -1 means there is no current track, and the app title fallback is
                // used.
                if (playlist.getCurrentIndex() != -1) {
                    AudioItem track = playlist.getCurrentItem();
                    nowPlaying = getTrackLabel(track);
                }
            }
        }
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to,
                    ActionBarHelper.getAppTitle(Audio50312.this, themeIndex));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return shareIntent;
    }
    
    /**
     * Until the refresh item exists the request is remembered in progressPending, which
     * onCreateOptionsMenu and the saved state honour.
     */
    private void showProgressAction() {
        if (refreshMenuItem != null) {
            // Replaces the refresh icon with an indeterminate progress view.
            refreshMenuItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Also drops a deferred request, so a spinner asked for before the menu existed will not
     * appear later.
     */
    final void hideProgressAction() {
        
        if (refreshMenuItem != null) {
            // Removing the action view brings back the item's icon.
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * The seek bar is looked up on every call and enabled only while the service plays this
     * playlist. Position or duration -1 shows 0:00. A fresh listener is attached each time, and
     * while playing the updater runs after 1000 ms.
     */
    final void updateSeekBar() {
        
        // Looked up fresh because onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The bar's maximum is the track duration, so progress uses the same units as
                    // getPosition.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        // The title is refreshed only when the cached title view was cleared, as
                        // playTrack and onStop do.
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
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
                    if (audioService.isPlaying()) {
                        // The updater is scheduled only while a track is actually playing.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // Each call attaches a new SeekListener50312, replacing any earlier one.
                seekBar.setOnSeekBarChangeListener(new SeekListener50312(Audio50312.this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The manager reads the playlist from its static current playlist, so it must be set before
     * the service is started; the intent carries only the file name.
     */
    final void savePlaylist() {

        Intent saveIntent =
                new Intent("application.khassida.touba.com.Audio50312.PlaylistManager.action.SAVE",
                        null, Audio50312.this, Audio50312_PlaylistManager.class);

        saveIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio50312_playlist.json");
        Audio50312_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
        
    }

    /**
     * Only forwards to the superclass.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
}
