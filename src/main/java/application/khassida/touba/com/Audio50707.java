/*
 * Runs a list screen for one fixed audio playlist and drives playback through a bound audio
 * service: taps on rows and on the transport buttons become intents to that service, and its
 * broadcasts come back through AudioServiceReceiver to move the seek bar, the time labels, the
 * title and the play/pause buttons. The playlist comes either straight from four resource arrays
 * or from a playlist manager service that loads, expands and saves it as a JSON file and reports
 * back through PlaylistManagerReceiver. Both paths end in bindListAdapter and attachPlaylist. The
 * screen and the service each hold a playlist object, and most actions first check
 * isPlayingCurrentPlaylist to decide which one to act on. Shuffle and repeat modes are stored in a
 * named preferences file and read back on every query. onStart binds the audio and cache services
 * and registers the receivers; onStop saves, unbinds, unregisters and drops cached views, so the
 * two must stay paired.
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

public class Audio50707 
    extends SherlockListActivity
    implements View.OnClickListener
{

    private static boolean firstLaunch = true;
    /**
     * One helper shared by every instance of the screen; onCreate asks it for the "gallery" value
     * that it passes to the action bar setup.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Registered in onStart only while null, then unregistered and reset to null in onStop, so a
     * start/stop cycle never registers it twice.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    private TrackInfoTask trackInfoTask;
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track info dialog. onSaveInstanceState reads it from the
     * dialog's scroll view and onCreate restores it, so a recreated dialog can reopen where it
     * was.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings hold the metadata shown by dialog 2. onPrepareDialog hides the
     * heading, line and text of each field whose value is null or empty, and all of them travel
     * through the saved bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched. It is non-null while a lookup is pending, and that
     * is why onSaveInstanceState stores it as "GettingTrackInfo".
     */
    AudioItem trackInfoItem;
    /**
     * Async task running the current track info lookup, kept so onDestroy can cancel it with
     * interruption.
     */
    TrackInfoTask trackInfoLoader;
    /**
     * True when the resource arrays describe a playlist that must be expanded by the playlist
     * manager. It chooses between loading and building in onCreate, gates re-expanding in
     * onRestart, and gates saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * One-shot request for bindListAdapter to decide on auto-play once the service is known.
     * onCreate clears it, and bindListAdapter clears it after its check.
     */
    boolean needsInitialSync;
    private boolean retainingInstance;
    /**
     * List view state taken from onRestoreInstanceState and applied once in onResume, after which
     * it is dropped.
     */
    private Parcelable listState;
    /**
     * Refresh item of the options menu, non-null only while refreshNeeded kept that item. The busy
     * spinner is shown as its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that the spinner was requested before the menu existed. onCreateOptionsMenu replays
     * the request, and the flag survives recreation through the bundle.
     */
    private boolean progressStartPending;
    /**
     * Decides whether onCreateOptionsMenu keeps or removes the refresh item. It is set only for
     * playlists that can be expanded.
     */
    private boolean refreshNeeded;
    boolean showingTrackInfo;
    /**
     * Added to a list position to get a playlist index, in row clicks and context menus alike. At
     * its default of 0 the two are the same number.
     */
    private int listOffset;
    /**
     * The screen's own playlist. The service may hold a different object, and isSamePlaylist
     * decides whether they count as one list.
     */
    Playlist playlist;
    AltCacheSyncTask playlistTask;
    /**
     * Seek bar and labels are looked up lazily and nulled in onStop, so the next use finds the
     * views again after the activity comes back.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text given to setTrackTitle. It is kept even when the title view is absent, so
     * onSaveInstanceState can restore it.
     */
    String statusText;
    /**
     * Service reference filled in through audioConnection. It stays null until the bind completes,
     * and onDestroy clears it, so every use checks for null first.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Tracks the cache service binding so onStart does not bind twice and onStop unbinds only when
     * bound.
     */
    boolean cacheServiceConnected;
    AudioCacheService cacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioCacheServiceReceiver cacheServiceReceiver;
    /**
     * -1 means the theme is not resolved yet; onCreate fills it from ActionBarHelper only on that
     * value.
     */
    int themeId = -1;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private SourceType sourceType = SourceType.STREAM;
    /**
     * One Toast reused by showToast, so quick mode changes replace the shown text instead of
     * queueing a toast per tap.
     */
    private Toast toast = null;
    boolean serviceConnected = false;
    /**
     * Set as soon as a bind is issued, so onStart does not issue a second one while the first is
     * pending. onStop clears it together with serviceConnected.
     */
    private boolean bindRequested = false;
    /**
     * These four flags gate the ringtone, notification, alarm and share entries of the row context
     * menu; shareMenuEnabled gates the share item of the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean skipResume = false;
    /**
     * Handler created with the activity. onPrepareDialog posts runnables through it so that dialog
     * changes happen after the current dialog call returns.
     */
    private final Handler mHandler = new Handler();
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int rotation = -1;
    private boolean retainedRotation;
    /**
     * Connection objects built with this screen. audioConnection is used both by onStart and by
     * playTrack's fallback bind, so unbindService in onStop needs the same instance.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection3(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection5(this);
    /**
     * Ticker resumed and paused from the service's state broadcasts, and stopped in onDestroy.
     */
    ProgressTicker progressTicker = new ProgressTicker(new ToggleVisibilityRunnable(this));
    Runnable progressRunnable = new ProgressUpdateRunnable3(this);

    /**
     * Builds the text used to share one track. A non-empty title gets its non-empty details in
     * parentheses, remote items add their URI, and an untitled item falls back to its URI alone.
     * Example: title "A", no artist, album "B", year "1990" gives "A (B, 1990)". The text is then
     * passed as the argument of the listening_to string.
     */
    private String describeItem(AudioItem audioitem)
    {
        String text;
        if(audioitem != null)
        {
            text = audioitem.getTitle();
            if(text != null && text.length() > 0)
            {
                String artist = audioitem.getArtist();
                String album = audioitem.getAlbum();
                String year = audioitem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one detail exists, so a bare title
                // stays bare. Within them the details are joined with ", " in artist, album, year
                // order, and absent ones are skipped.
                if(hasArtist || hasAlbum || hasYear)
                {
                    String withDetails = text + " (";
                    if(hasArtist)
                    {
                        withDetails = withDetails + artist;
                        if(hasAlbum)
                        {
                            withDetails = withDetails + ", " + album;
                        }
                        if(hasYear)
                        {
                            withDetails = withDetails + ", " + year;
                        }
                    } else
                    if(hasAlbum)
                    {
                        withDetails = withDetails + album;
                        if(hasYear)
                        {
                            withDetails = withDetails + ", " + year;
                        }
                    } else
                    if(hasYear)
                    {
                        withDetails = withDetails + year;
                    }
                    text = withDetails + ")";
                }
                // The URI follows the title after one space. This happens only in the titled
                // branch; an untitled item already uses its URI as the whole text.
                if(audioitem.isRemote())
                {
                    if(text.length() > 0)
                    {
                        text = text + " ";
                    }
                    text = text + audioitem.getUri();
                }
            } else
            {
                // With neither title nor URI the argument is the empty string, but it still goes
                // through listening_to.
                String uri = audioitem.getUri();
                if(uri != null && uri.length() > 0)
                {
                    text = audioitem.getUri();
                } else
                {
                    text = "";
                }
            }
        } else
        {
            text = "";
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Sets playlist item i as a system sound of type j, where 1, 2 and 4 are the RingtoneManager
     * types for ringtone, notification and alarm. The checks run in order: storage mounted,
     * playlist present, index valid, not a live stream, and phone service for type 1. The first
     * failing check shows a long toast and stops; only when all pass is SetRingtoneService
     * started.
     */
    private void setAsRingtone(int i, int j)
    {
        // "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state ends here.
        if(!"mounted".equals(Environment.getExternalStorageState()))
        {
            // getRingtoneTypeName throws for any type other than 1, 2 or 4. The context menu
            // handler passes only those three.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(j)), 1).show();
        } else
        if(playlist == null)
        {
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
        } else
        {
            AudioItem audioitem;
            // An out-of-range index becomes a null item, so it reports the same error as an empty
            // slot.
            if(playlist.isValidIndex(i))
            {
                audioitem = playlist.getItem(i);
            } else
            {
                audioitem = null;
            }
            if(audioitem == null)
            {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
            } else
            if(audioitem.getType().isLiveStream())
            {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(j)), 1).show();
            } else
            if(!hasPhoneService() && j == 1)
            {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
            } else
            {
                // The service gets the item, the playlist folder and the type. Its result comes
                // back as the RINGTONE_SET or ERROR broadcasts that onStart registers for.
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", audioitem);
                intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                intent.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE", j);
                startService(intent);
            }
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing l as the maximum age in
     * milliseconds. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter
     * makes the receiver call expandPlaylist.
     */
    private void loadPlaylist(long l)
    {
        Intent intent = new Intent("application.khassida.touba.com.Audio50707.PlaylistManager.action.LOAD", null, this, Audio50707_PlaylistManager.class);
        intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio50707_playlist.json");
        intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }

    /**
     * Shows the current playlist in the list. It creates the adapter on first use and afterwards
     * swaps the playlist into the existing one, restores the scroll position written by
     * savePlaybackPosition, and then runs the one-time auto-play check.
     */
    private void bindListAdapter(ListView listview)
    {
        if(listview != null)
        {
            if(getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio50707));
            } else
            {
                PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
                if(playlistadapter != null)
                {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            // getPreferences(0) is the activity's private preferences file, the same one
            // savePlaybackPosition writes listIndex and listTop to.
            SharedPreferences sharedpreferences = getPreferences(0);
            if(sharedpreferences != null)
            {
                int i = sharedpreferences.getInt("listIndex", 0);
                int j = sharedpreferences.getInt("listTop", 0);
                // setSelectionFromTop puts row listIndex at listTop pixels from the top, so a
                // saved -12 shows that row scrolled 12 pixels past the edge.
                getListView().setSelectionFromTop(i, j);
            }
            // The check waits until playlist and service both exist. Callers that run before the
            // bind completes leave needsInitialSync set for a later call.
            if(needsInitialSync && playlist != null && audioService != null)
            {
                boolean flag = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so this reads shouldAutoPlay OR (auto-play enabled AND
                // the service holds another playlist). With auto-play on and the same playlist
                // already in the service, nothing restarts.
                if(audioService.shouldAutoPlay() || audioService.isAutoPlayEnabled() && !flag)
                {
                    playTrack(0);
                }
                // Cleared whether or not a track started, so later rebinds after a load or expand
                // never auto-play again.
                needsInitialSync = false;
            }
        }
    }

    /**
     * Any mode other than SHUFFLE shows the shuffle-off icon, including modes the switch does not
     * name.
     */
    private void updatePlaylistModeIndicator(PlaylistMode playlistmode)
    {
        ImageView imageview = (ImageView)findViewById(R.id.indicator_shuffle);
        if(imageview != null)
        {
            switch(playlistmode)
            {
            case SEQUENTIAL:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;

            case SHUFFLE:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;

            default:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies a playlist mode to both the screen's playlist and the service's playlist, persists
     * it, and shows s as a toast when it is non-empty. Menu callers pass null and stay silent.
     */
    private void setPlaylistMode(PlaylistMode playlistmode, String s)
    {
        if(playlist != null)
        {
            playlist.setPlaylistMode(playlistmode);
            // Switching to shuffle reorders the screen's playlist right away; switching back only
            // changes the mode and leaves any reordering to Playlist.
            if(playlistmode == PlaylistMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        Playlist playlist1;
        if(audioService != null)
        {
            playlist1 = audioService.getPlaylist();
        } else
        {
            playlist1 = null;
        }
        if(playlist1 != null)
        {
            playlist1.setPlaylistMode(playlistmode);
            // The service's copy is reshuffled only when it does not already share the screen
            // playlist's shuffle order, so one list held in both places ends up in a single order.
            if(playlistmode == PlaylistMode.SHUFFLE && (playlist == null || !playlist1.sharesShuffleOrder(playlist)))
            {
                playlist1.shuffle();
            }
        }
        updatePlaylistModeIndicator(playlistmode);
        // A named preferences file rather than getPreferences, so the mode is not bound to this
        // activity class. getPlaylistMode and getRepeatMode read the same file and keys.
        SharedPreferences sharedpreferences = getSharedPreferences("application.khassida.touba.com.AudioActivity", 0);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString("PLAYLIST_MODE", playlistmode.name());
                // commit writes synchronously, so a getPlaylistMode call right after returns the
                // new value.
                editor.commit();
            }
        }
        if(s != null && s.length() > 0)
        {
            showToast(s);
        }
    }

    /**
     * Unknown repeat modes fall back to the repeat-off icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatmode)
    {
        ImageView imageview = (ImageView)findViewById(R.id.indicator_repeat);
        if(imageview != null)
        {
            switch(repeatmode)
            {
            case OFF:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;

            case ONE_TRACK:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;

            case ALL_TRACKS:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;

            default:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Same pattern as setPlaylistMode but with nothing to reshuffle: the service, then the
     * screen's playlist, then the icon, the preference and an optional toast.
     */
    private void setRepeatMode(RepeatMode repeatmode, String s)
    {
        if(audioService != null)
        {
            audioService.setRepeatMode(repeatmode);
        }
        if(playlist != null)
        {
            playlist.setRepeatMode(repeatmode);
        }
        updateRepeatIndicator(repeatmode);
        SharedPreferences sharedpreferences = getSharedPreferences("application.khassida.touba.com.AudioActivity", 0);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if(s != null && s.length() > 0)
        {
            showToast(s);
        }
    }

    /**
     * Null or empty text is ignored. The single Toast is created once with empty text and short
     * duration, then gets its text replaced and is shown again.
     */
    private void showToast(String s)
    {
        if(s != null && s.length() > 0)
        {
            if(toast == null)
            {
                toast = Toast.makeText(this, "", 0);
            }
            if(toast != null)
            {
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of the play and pause buttons ends up visible. Pause is shown only when flag is
     * true and the service holds this screen's playlist, so a playing service on another playlist
     * still leaves play visible here.
     */
    private void updatePlayPauseButtons(boolean flag)
    {
        boolean flag1 = false;
        if(flag && isPlayingCurrentPlaylist())
        {
            flag1 = true;
        }
        if(playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null)
        {
            if(flag1)
            {
                // 8 and 0 are View.GONE and View.VISIBLE.
                playButton.setVisibility(8);
            } else
            {
                playButton.setVisibility(0);
            }
        }
        if(pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null)
        {
            if(flag1)
            {
                pauseButton.setVisibility(0);
            } else
            {
                pauseButton.setVisibility(8);
            }
        }
    }

    // Returns whether the given URI already has a file in the audio cache.
    boolean isCached(String s)
    {
        // The conditions short-circuit: an unbound cache service or a null or empty URI gives
        // false without touching the file system.
        return cacheService != null && s != null && s.length() > 0 && new File(cacheService.getCachedFilePath(s)).exists();
    }

    /**
     * Makes track i current on the screen's playlist, hands that playlist to the service with
     * auto-resume off, and starts playback through a play intent carrying TRACK_INDEX.
     */
    private void playTrack(int i)
    {
        if(playlist != null)
        {
            // The index is set even when the service is missing, so the list can show the chosen
            // row as current before anything plays.
            playlist.setCurrentIndex(i);
        }
        if((AudioItem)getListAdapter().getItem(i) != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.syncState();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", i);
            startService(intent);
            // Nulling the title view makes refreshPlaybackUi take the new now-playing text, since
            // it only writes the title when that view is not cached.
            trackTitleView = null;
            if(!serviceConnected)
            {
                bindRequested = true;
                // When not yet connected, the same intent is used to bind, and the UI refresh
                // waits until the connection is made.
                bindService(intent, audioConnection, 1);
            } else
            {
                refreshPlaybackUi();
            }
        }
    }

    // Hands a freshly loaded playlist to the service, keeping the track it is currently on.
    void attachPlaylist(Playlist newPlaylist)
    {
        // Moves the service to newPlaylist while keeping its position. If the service holds no
        // playlist, it simply takes the new one. If it holds the screen's own playlist object,
        // only the player state is copied over. If it holds a different list that isSamePlaylist
        // rejects, the method returns early and leaves the service alone.
        if(audioService != null && newPlaylist != null)
        {
            Playlist current = audioService.getPlaylist();
            if(current != null)
            {
                Playlist.isDebugEnabled();
                if(!current.isIdentical(playlist))
                {
                    if(!current.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    // The service's index is kept when its item there still equals the service's
                    // current item. Otherwise the current item is found in the new list by
                    // equality, then by URI, giving -1 when neither matches. Example: index -1 and
                    // current URI u at position 2 of the new list gives 2.
                    int index = current.getCurrentIndex();
                    if(index == -1 || !AudioItem.areEqual(current.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem audioitem = audioService.getCurrentItem();
                        if(audioitem != null)
                        {
                            index = newPlaylist.indexOf(audioitem);
                            if(index == -1)
                            {
                                index = newPlaylist.indexOfUri(audioitem.getUri());
                            }
                        } else
                        {
                            index = -1;
                        }
                    }
                    // Only a valid index is applied. A failed lookup leaves newPlaylist's own
                    // current index as it was.
                    if(newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service had a playlist, so the new list
                // shows playing or paused the same way.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            // Reached both after a match and when the service had no playlist, followed by
            // syncState.
            audioService.setPlaylist(newPlaylist);
            audioService.syncState();
        }
    }

    /**
     * The label is looked up lazily and cached; without the view the text is dropped.
     */
    private void setTotalTime(String s)
    {
        if(totalTimeView == null)
        {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if(totalTimeView != null)
        {
            totalTimeView.setText(s);
        }
    }

    /**
     * Maps the RingtoneManager type constants 1, 2 and 4 to display names for messages. Any other
     * value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int i)
    {
        switch(i)
        {
        case 1:
            return getString(R.string.ringtone);

        case 2:
            return getString(R.string.notification_sound);

        case 4:
            return getString(R.string.alarm_sound);

        default:
            throw new IllegalArgumentException("Invalid type: " + i);
        }
    }

    private void setCurrentTime(String s)
    {
        if(currentTimeView == null)
        {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if(currentTimeView != null)
        {
            currentTimeView.setText(s);
        }
    }

    /**
     * statusText is updated even when no title view exists, so the last text survives into
     * onSaveInstanceState.
     */
    final void setTrackTitle(String s)
    {
        statusText = s;
        if(trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if(trackTitleView != null)
        {
            trackTitleView.setText(s);
        }
    }

    /**
     * Starts an asynchronous expansion. It builds a playlist shell with this screen's id, modes
     * and owner, sets it as the manager's current playlist, and sends EXPAND with the four track
     * resource arrays and the JSON file name, asking for a save afterwards. The spinner stays
     * until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("application.khassida.touba.com.Audio50707.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio50707_PlaylistManager.class);
        // The id is the same one onCreate uses when it builds the playlist directly from the
        // arrays.
        Playlist playlist1 = new PlaylistBuilder(this)
                .setId("Audio50707/playlist_405191_387549_50707")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        if(playlist1 != null)
        {
            // The shell must be set on the manager before startService; the EXPAND action works on
            // that current playlist.
            Audio50707_PlaylistManager.setCurrentPlaylist(playlist1);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID", R.array.Audio50707_track_files);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio50707_track_titles);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio50707_track_descriptions);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio50707_track_types);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio50707_playlist.json");
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressIndicator();
        } else
        {
            // If the shell cannot be built, the user is told and the existing playlist is bound
            // again so the list is not left empty.
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * Returns the stored repeat mode, OFF when none is stored. valueOf returns a constant or
     * throws IllegalArgumentException for an unmatched name, so the fallback chain below runs only
     * when no preferences object is returned.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatmode = null;
        SharedPreferences sharedpreferences = getSharedPreferences("application.khassida.touba.com.AudioActivity", 0);
        if(sharedpreferences != null)
        {
            repeatmode = RepeatMode.valueOf(sharedpreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if(repeatmode == null)
        {
            if(playlist != null)
            {
                repeatmode = playlist.getRepeatMode();
            } else
            if(audioService != null)
            {
                repeatmode = audioService.getRepeatMode();
            } else
            {
                repeatmode = RepeatMode.OFF;
            }
        }
        return repeatmode;
    }

    /**
     * Same lookup for the playlist mode, defaulting to SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode playlistmode = null;
        SharedPreferences sharedpreferences = getSharedPreferences("application.khassida.touba.com.AudioActivity", 0);
        if(sharedpreferences != null)
        {
            playlistmode = PlaylistMode.valueOf(sharedpreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if(playlistmode == null)
        {
            if(playlist != null)
            {
                playlistmode = playlist.getPlaylistMode();
            } else
            if(audioService != null)
            {
                playlistmode = audioService.getPlaylistMode();
            } else
            {
                playlistmode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistmode;
    }

    /**
     * Stores the list's first visible row and that row's top offset in pixels, plus the player
     * state and current track when a playlist exists. Example: row 7 first with its top at -12
     * stores listIndex 7 and listTop -12, which bindListAdapter hands back to setSelectionFromTop.
     */
    private void savePlaybackPosition()
    {
        int i = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int j = 0;
        // An empty list has no child view, so the offset stays 0.
        if(view != null)
        {
            j = view.getTop();
        }
        SharedPreferences sharedpreferences = getPreferences(0);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", j);
                if(playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Means the service holds this screen's playlist, whether or not audio is sounding. Callers
     * read audio state separately through isPlaying or getPlayerState.
     */
    final boolean isPlayingCurrentPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Nothing happens until the current-time label has been looked up, because the label is made
     * visible together with the ticker.
     */
    void resumeProgressTicker()
    {
        if(progressTicker != null && currentTimeView != null)
        {
            progressTicker.resume();
            currentTimeView.setVisibility(0);
        }
    }

    private boolean hasPhoneService()
    {
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
        // 0 is TelephonyManager.PHONE_TYPE_NONE. A null manager counts as having phone service.
        return telephonymanager == null || telephonymanager.getPhoneType() != 0;
    }

    /**
     * Builds the ACTION_SEND text. When the service has a track, it uses the now-playing text
     * (unless it is the no_track placeholder) plus the URI of a remote item. Otherwise it
     * describes the playlist's current item, and if the text is still empty it falls back to the
     * action bar title.
     */
    private Intent createShareIntent()
    {
        String s = "";
        if(audioService != null && audioService.hasTrack())
        {
            String s1 = audioService.getNowPlayingText();
            if(s1 != null && s1.length() > 0 && !s1.equals(getString(R.string.no_track)))
            {
                s = getString(R.string.listening_to, s1);
            }
            AudioItem audioitem = audioService.getCurrentItem();
            if(audioitem != null && audioitem.isRemote())
            {
                // If the now-playing text was empty or the placeholder, the shared text is the
                // remote URI alone, with no leading space.
                if(s.length() > 0)
                {
                    s = s + " ";
                }
                s = s + audioitem.getUri();
            }
        } else
        if(playlist != null && playlist.getCurrentIndex() != -1)
        {
            s = describeItem(playlist.getCurrentItem());
        }
        String s3;
        if(s.length() == 0)
        {
            s3 = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        } else
        {
            s3 = s;
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s3);
        return intent;
    }

    /**
     * Until the options menu exists there is no item to hold the spinner, so the request is
     * recorded and onCreateOptionsMenu shows it later.
     */
    private void showProgressIndicator()
    {
        if(refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressStartPending = false;
        } else
        {
            progressStartPending = true;
        }
    }

    /**
     * Puts the seek bar at 0 and the label at "0:00" after the service reports a stop.
     */
    void resetSeekBar()
    {
        if(seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if(seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Also clears the pending flag, so a menu created later does not bring the spinner back.
     */
    final void hideProgressIndicator()
    {
        if(refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        progressStartPending = false;
    }

    /**
     * Brings the seek bar, the time labels, the title and the buttons in line with the service.
     * The bar is enabled only when the service holds this playlist, and it is looked up again on
     * every call because onStop drops it.
     */
    final void refreshPlaybackUi()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null)
        {
            if(audioService != null && isPlayingCurrentPlaylist())
            {
                seekBar.setEnabled(true);
                if(audioService.hasTrack())
                {
                    // The bar's maximum is the duration, so progress is set in the same units that
                    // getCurrentPosition and the POSITION_CHANGED extra use.
                    seekBar.setMax(audioService.getDuration());
                    if(trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int i = audioService.getCurrentPosition();
                    // -1 is treated as an unknown position or duration and shown as "0:00".
                    if(i != -1)
                    {
                        seekBar.setProgress(i);
                        setCurrentTime(TimeFormatter.format(i));
                    } else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int j = audioService.getDuration();
                    if(j != -1)
                    {
                        setTotalTime(TimeFormatter.format(j));
                    } else
                    {
                        setTotalTime("0:00");
                    }
                    if(audioService.isPlaying())
                    {
                        // While audio plays, progressRunnable is posted on the seek bar one second
                        // later to keep the bar moving between broadcasts.
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else
                {
                    seekBar.setProgress(0);
                }
                // A new seek listener is attached on each refresh, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new AltSeekProgressListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else
            {
                // When another playlist or no service is active, the bar is disabled and the
                // buttons are left as they are.
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Sets the screen's playlist as the manager's current one before starting SAVE, because the
     * action writes that current playlist to the JSON file. The result arrives as PLAYLIST_SAVED.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("application.khassida.touba.com.Audio50707.PlaylistManager.action.SAVE", null, this, Audio50707_PlaylistManager.class);
        intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio50707_playlist.json");
        Audio50707_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void pauseProgressTicker()
    {
        if(progressTicker != null)
        {
            progressTicker.pause();
        }
    }

    /**
     * Reads the persisted modes, not the playlist objects, so the icons match what the preferences
     * hold.
     */
    void updateModeIndicators()
    {
        updatePlaylistModeIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
    }

    @Override
    public void onBackPressed()
    {
        // The hook runs before super, while the activity has not yet started finishing.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the two mode boxes. Play hands the screen's playlist to
     * the service and plays its current index, or 0 without a playlist. Pause and stop send only
     * the service action. Prev and next go to the service only when it holds this playlist;
     * otherwise they move the local cursor and redraw the list without starting audio.
     */
    @Override
    public void onClick(View view)
    {
        if(view != null)
        {
            int i = view.getId();
            if(i == R.id.play)
            {
                if(audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.syncState();
                    Intent intent3 = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int j = 0;
                    if(playlist != null)
                    {
                        j = playlist.getCurrentIndex();
                    }
                    intent3.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", j);
                    intent3.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
                    startService(intent3);
                }
            } else
            if(i == R.id.pause)
            {
                if(audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else
            if(i == R.id.stop)
            {
                if(audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else
            if(i == R.id.prev)
            {
                if(isPlayingCurrentPlaylist())
                {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else
                if(playlist != null)
                {
                    playlist.previous();
                    BaseAdapter baseadapter3 = (BaseAdapter)getListAdapter();
                    if(baseadapter3 != null)
                    {
                        baseadapter3.notifyDataSetChanged();
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else
            if(i == R.id.next)
            {
                if(isPlayingCurrentPlaylist())
                {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else
                if(playlist != null)
                {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter baseadapter2 = (BaseAdapter)getListAdapter();
                    if(baseadapter2 != null)
                    {
                        baseadapter2.notifyDataSetChanged();
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else
            if(i == R.id.indicator_shuffle_box)
            {
                // The shuffle box toggles between the two modes and shows a toast naming the new
                // state.
                if(getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else
                {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else
            if(i == R.id.indicator_repeat_box)
            {
                // The repeat box cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. Each step shows its
                // own message.
                switch(getRepeatMode())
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

                default:
                    break;
                }
            }
        }
    }

    /**
     * The menu item id carries the row's list position and the group id picks the action.
     * listOffset is added to map the position to a playlist index. Each handled group returns true
     * even when its enabled flag or a null check skipped the action; unknown groups and id -1 go
     * to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        boolean flag;
        int i = menuitem.getItemId();
        if(i != -1)
        {
            int index = listOffset + i;
            switch(menuitem.getGroupId())
            {
                // Groups 1, 2 and 3 become ringtone types 1, 2 and 4 for setAsRingtone.
                case 1:
                    if(ringtoneEnabled)
                    {
                        setAsRingtone(index, 1);
                    }
                    flag = true;
                    break;
                case 2:
                    if(notificationEnabled)
                    {
                        setAsRingtone(index, 2);
                    }
                    flag = true;
                    break;
                case 3:
                    if(alarmEnabled)
                    {
                        setAsRingtone(index, 4);
                    }
                    flag = true;
                    break;
                // Shares one row's item through describeItem, without consulting the service. If
                // the description is empty, the app title is used instead.
                case 4:
                    if(shareEnabled)
                    {
                        Intent intent0 = null;
                        if(playlist == null)
                        {
                            Toast.makeText(this, R.string.error_no_playlist, 1).show();
                        } else
                        {
                            AudioItem audioitem = playlist.getItem(index);
                            if(audioitem == null)
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                            } else
                            {
                                String s = describeItem(audioitem);
                                if(s.length() == 0)
                                {
                                    s = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                intent0 = new Intent("android.intent.action.SEND");
                                intent0.setType("text/plain");
                                intent0.putExtra("android.intent.extra.TEXT", s);
                            }
                        }
                        if(intent0 != null)
                        {
                            startActivity(intent0);
                        }
                    }
                    flag = true;
                    break;
                // Remembers the item and opens the progress dialog. onPrepareDialog for dialog 3
                // then starts the lookup that fits the item.
                case 6:
                    if(playlist != null)
                    {
                        AudioItem audioitem1 = playlist.getItem(index);
                        if(audioitem1 != null)
                        {
                            audioitem1.getType().isLiveStream();
                            trackInfoItem = audioitem1;
                            showDialog(3);
                        }
                    }
                    flag = true;
                    break;
                // Groups 11 and 12 download the track with and without auto-play. The bound cache
                // service is called directly when available; otherwise an intent starts
                // AudioCacheService with the same URI and flag. Only downloadable items that are
                // not live streams qualify.
                case 11:
                    if(playlist != null)
                    {
                        AudioItem audioItem4 = playlist.getItem(index);
                        if(audioItem4 != null && audioItem4.isDownloadable() && !audioItem4.getType().isLiveStream())
                        {
                            if(cacheService != null)
                            {
                                cacheService.download(audioItem4.getUri(), false, true);
                            } else
                            {
                                Intent intent3 = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent3.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem4.getUri());
                                intent3.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
                                startService(intent3);
                            }
                        }
                    }
                    flag = true;
                    break;
                case 12:
                    if(playlist != null)
                    {
                        AudioItem audioItem3 = playlist.getItem(index);
                        if(audioItem3 != null && audioItem3.isDownloadable() && !audioItem3.getType().isLiveStream())
                        {
                            if(cacheService != null)
                            {
                                cacheService.download(audioItem3.getUri(), false, false);
                            } else
                            {
                                Intent intent2 = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem3.getUri());
                                intent2.putExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
                                startService(intent2);
                            }
                        }
                    }
                    flag = true;
                    break;
                // Cancelling needs the bound cache service; there is no intent fallback here.
                case 13:
                    if(playlist != null && cacheService != null)
                    {
                        AudioItem audioItem2 = playlist.getItem(index);
                        if(audioItem2 != null)
                        {
                            cacheService.cancelDownload(audioItem2.getUri());
                        }
                    }
                    flag = true;
                    break;
                case 14:
                    playTrack(index);
                    flag = true;
                    break;
                case 15:
                    playTrack(index);
                    flag = true;
                    break;
                // Pause and stop apply only when the row is the current track of the playlist the
                // service is playing, so acting on another row does nothing.
                case 16:
                    if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.syncState();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    flag = true;
                    break;
                case 17:
                    if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.syncState();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    flag = true;
                    break;
                // Rewinds to the start. On the current row of the playing list it seeks to 0 and
                // clears the saved position. On any other row it only clears the saved position,
                // which needs the cache service. The list redraws only when something changed.
                case 18:
                    if(audioService != null && playlist != null)
                    {
                        boolean flag7;
                        if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                        {
                            audioService.syncState();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if(cacheService != null)
                            {
                                cacheService.setSavedPosition(playlist.getItemKey(index), 0);
                            }
                            flag7 = true;
                        } else
                        if(cacheService != null)
                        {
                            cacheService.setSavedPosition(playlist.getItemKey(index), 0);
                            flag7 = true;
                        } else
                        {
                            flag7 = false;
                        }
                        if(flag7)
                        {
                            BaseAdapter baseadapter3 = (BaseAdapter)getListAdapter();
                            if(baseadapter3 != null)
                            {
                                baseadapter3.notifyDataSetChanged();
                            }
                        }
                    }
                    flag = true;
                    break;
                // Deleting goes to the bound cache service, or else to an AudioCacheService DELETE
                // intent with the item's URI.
                case 19:
                    if(playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);
                        if(audioItem != null)
                        {
                            if(cacheService != null)
                            {
                                cacheService.deleteCachedFile(audioItem.getUri());
                            } else
                            {
                                Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    flag = true;
                    break;
                default:
                    return super.onContextItemSelected(menuitem);
            }
        } else
        {
            flag = super.onContextItemSelected(menuitem);
        }
        return flag;
    }

    /**
     * Sets up the screen: controls, listeners, theme and background. It then restores dialog and
     * menu state from the bundle and obtains the playlist in one of three ways. If the manager is
     * idle and the list can be expanded, it loads the list. If the manager is idle and it cannot,
     * it builds the list from the arrays and binds it. If the manager is busy, it only restores
     * flags and the spinner.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
        if(viewstub != null)
        {
            viewstub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep their own id instead of taking the
            // stub's.
            viewstub.setInflatedId(-1);
            View view = viewstub.inflate();
            if(view == null)
            {
                viewstub.setVisibility(8);
            } else
            {
                TextView textview = (TextView)view.findViewById(R.id.track_title);
                if(textview != null)
                {
                    try
                    {
                        // A parse failure is ignored and the title keeps its layout colour.
                        textview.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch(IllegalArgumentException _ex) { }
                }
            }
        }
        if(playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if(pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        ImageButton imagebutton = (ImageButton)findViewById(R.id.prev);
        if(imagebutton != null)
        {
            imagebutton.setOnClickListener(this);
        }
        ImageButton imagebutton1 = (ImageButton)findViewById(R.id.next);
        if(imagebutton1 != null)
        {
            imagebutton1.setOnClickListener(this);
        }
        View view1 = findViewById(R.id.indicator_shuffle_box);
        if(view1 != null)
        {
            view1.setOnClickListener(this);
        }
        View view2 = findViewById(R.id.indicator_repeat_box);
        if(view2 != null)
        {
            view2.setOnClickListener(this);
        }
        if(themeId == -1)
        {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null)
        {
            ActionBarHelper.setup(actionbar, false, themeHelper.get(this, "gallery"));
            ActionBarHelper.applyTheme(this, actionbar, themeId);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if(backgroundImage != null)
        {
            ImageLoader.loadInto(backgroundImage, getResources(), R.drawable.audio50707_background_image);
        }
        View view3 = findViewById(R.id.background_frosting);
        if(view3 != null)
        {
            // An ARGB colour with its alpha at 0x7f, so the background image shows through the
            // frosting layer.
            view3.setBackgroundColor(0x7f333333);
        }
        boolean flag = false;
        if(bundle != null)
        {
            boolean flag1 = bundle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = flag1;
            trackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            // True when a lookup was pending or the info dialog was open. In that case the
            // playlist is loaded with a maximum age of 0 instead of one day.
            boolean flag3;
            if(trackInfoItem != null)
            {
                flag3 = true;
            } else
            {
                flag3 = flag1;
            }
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if(statusText != null)
            {
                setTrackTitle(statusText);
            }
            progressStartPending = bundle.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
            flag = flag3;
        }
        needsInitialSync = false;
        if(!Audio50707_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio50707_track_types, R.array.Audio50707_track_files);
            if(playlistExpandable)
            {
                refreshNeeded = true;
                long timeout;
                // 86400000 ms is one day. A normal start accepts a saved playlist up to a day old;
                // a start that restores track info passes 0.
                if(!showingTrackInfo && !flag)
                {
                    timeout = 86400000L;
                } else
                {
                    timeout = 0L;
                }
                loadPlaylist(timeout);
            } else
            {
                // A list that cannot be expanded is built synchronously from the four resource
                // arrays and bound right away, without the manager.
                playlist = new PlaylistBuilder(this).setId("Audio50707/playlist_405191_387549_50707")
                        .setTracks(this, R.array.Audio50707_track_files, R.array.Audio50707_track_titles,
                                R.array.Audio50707_track_descriptions, R.array.Audio50707_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();
                bindListAdapter(listview);
            }
        } else
        {
            // While the manager is busy its broadcast will deliver the playlist. On a fresh start
            // the expandability is computed here, because no bundle holds it.
            if(bundle == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio50707_track_types, R.array.Audio50707_track_files);
                refreshNeeded = playlistExpandable;
            }
            if(Audio50707_PlaylistManager.isExpanding(this))
            {
                showProgressIndicator();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this screen.
        setVolumeControlStream(3);
        ActivityHooks.onCreate(this);
        ThemeApplier.apply(this);
        Display defaultDisplay = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if(defaultDisplay != null)
        {
            rotation = defaultDisplay.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        // Items are added with the raw list position as their id and the action as their group;
        // onContextItemSelected adds listOffset again to get the index. Only rows with a valid
        // playlist index get a menu.
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        int i = listOffset + adaptercontextmenuinfo.position;
        if(playlist != null && playlist.isValidIndex(i))
        {
            AudioItem audioitem = playlist.getItem(i);
            if(audioitem != null)
            {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The call ringtone entry also needs phone service, matching the check setAsRingtone
            // makes.
            if(ringtoneEnabled && hasPhoneService())
            {
                contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if(notificationEnabled)
            {
                contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if(alarmEnabled)
            {
                contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if(shareEnabled)
            {
                contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about box, 2 the track info view, and 3 an indeterminate progress dialog
     * whose cancel listener stops the lookup. Managed dialogs are created once per id, so per-show
     * content is set in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int i)
    {
        Dialog obj;
        switch(i)
        {
            case 0:
                obj = AboutDialog.create(this);
                break;

            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields and scroll view. OK and cancel both go
                // through listeners that reset the dialog state.
                obj = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new AltClickResetListener(this)).setOnCancelListener(new AltCancelResetListener(this)).create();
                break;

            case 3:
                ProgressDialog progressdialog = new ProgressDialog(this);
                progressdialog.setMessage(getString(R.string.getting_track_info));
                progressdialog.setIndeterminate(true);
                progressdialog.setOnCancelListener(new AltCancelStopListener(this));
                obj = progressdialog;
                break;

            default:
                obj = super.onCreateDialog(i);
                break;
        }
        return obj;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater supportMenuInflater = getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if(shareMenuEnabled)
        {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if(shareMenuItem != null)
            {
                ShareActionProvider actionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                actionProvider.a("share_history.xml");
                actionProvider.a(createShareIntent());
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        // The default menu is inflated after the share setup, so its refresh item exists for the
        // check below.
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        if(refreshNeeded)
        {
            // Keeping the item lets showProgressIndicator replace its view; a spinner requested
            // earlier is shown now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(progressStartPending)
            {
                showProgressIndicator();
            }
        } else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops the ticker, cancels a running track info lookup, forgets the item and the service
     * reference, and releases the background image drawables.
     */
    @Override
    protected void onDestroy()
    {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        progressTicker.stop();
        AudioService audioservice = audioService;
        if(trackInfoLoader != null)
        {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        trackInfoItem = null;
        audioService = null;
        if(backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listview, View view, int i, long l)
    {
        // Negative indexes are skipped; super still receives the click.
        int itemIndex = listOffset + i;
        if(itemIndex >= 0)
        {
            playTrack(itemIndex);
        }
        super.onListItemClick(listview, view, i, l);
    }

    /**
     * flag stays true for actions handled here. Items that set it to false, such as the shuffle
     * items and the repeat items without a playlist, still pass on to ActionBarHelper and super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean flag = true;
        switch(menuitem.getItemId())
        {
        case R.id.stop:
            if(audioService != null)
            {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;

        case R.id.refresh:
            // The scroll position is saved before expanding, so the list can return to it when the
            // expanded playlist is bound.
            savePlaybackPosition();
            expandPlaylist();
            break;

        case R.id.share:
            startActivity(createShareIntent());
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            flag = false;
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            flag = false;
            break;

        case R.id.repeat_mode_off:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
            } else
            {
                flag = false;
            }
            break;

        case R.id.repeat_mode_single:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else
            {
                flag = false;
            }
            break;

        case R.id.repeat_mode_all:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else
            {
                flag = false;
            }
            break;

        case R.id.goto_current_track:
            if(playlist != null)
            {
                AudioService audioservice = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, 1).show();
            break;

        default:
            flag = false;
            break;
        }
        return flag || ActionBarHelper.handleMenuItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
    }

    @Override
    protected void onPause()
    {
        ActivityHooks.onPause(this);
        super.onPause();
        // Saved on every pause, so bindListAdapter can restore the scroll after a load or expand
        // even if no state bundle survives.
        savePlaybackPosition();
        retainingInstance = false;
    }

    /**
     * For dialog 2 it fills the fields, hiding each optional field's heading, line and text when
     * its value is empty. For dialog 3 it starts the lookup: live streams by URI, asset items from
     * their file descriptor, and other items by URL. Results come back through the callback
     * objects built with this screen.
     */
    @Override
    protected void onPrepareDialog(int dialogType, Dialog dialog)
    {
        super.onPrepareDialog(dialogType, dialog);
        if(dialogType == 2)
        {
            if(showingTrackInfo && trackInfoView != null)
            {
                TextView textview = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(textview != null)
                {
                    if(trackInfoTitle == null || trackInfoTitle.length() <= 0)
                    {
                        textview.setText(getString(R.string.track_has_no_title));
                    } else
                    {
                        textview.setText(trackInfoTitle);
                    }
                }
                View view3 = trackInfoView.findViewById(R.id.description_heading);
                View view2 = trackInfoView.findViewById(R.id.description_line);
                TextView textview1 = (TextView)trackInfoView.findViewById(R.id.description_text);
                // Title always shows, with a placeholder when empty. The four optional fields
                // follow the same show-or-hide pattern.
                if(trackInfoDescription == null || trackInfoDescription.length() <= 0)
                {
                    if(view3 != null)
                    {
                        view3.setVisibility(8);
                    }
                    if(view2 != null)
                    {
                        view2.setVisibility(8);
                    }
                    if(textview1 != null)
                    {
                        textview1.setVisibility(8);
                    }
                } else
                {
                    if(view3 != null)
                    {
                        view3.setVisibility(0);
                    }
                    if(view2 != null)
                    {
                        view2.setVisibility(0);
                    }
                    if(textview1 != null)
                    {
                        textview1.setText(trackInfoDescription);
                        textview1.setVisibility(0);
                        ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if(scrollview != null)
                        {
                            // The scroll is posted so it runs after the dialog has laid out the
                            // description text it scrolls through.
                            scrollview.post(new AltScrollToPositionRunnable(this, scrollview));
                        }
                    }
                }

                View view5 = trackInfoView.findViewById(R.id.artist_line);
                View view4 = trackInfoView.findViewById(R.id.artist_heading);
                TextView textview2 = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if(trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if(view4 != null)
                    {
                        view4.setVisibility(View.VISIBLE);
                    }
                    if(view5 != null)
                    {
                        view5.setVisibility(View.VISIBLE);
                    }
                    if(textview2 != null)
                    {
                        textview2.setText(trackInfoArtist);
                        textview2.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(view4 != null)
                    {
                        view4.setVisibility(View.GONE);
                    }
                    if(view5 != null)
                    {
                        view5.setVisibility(View.GONE);
                    }
                    if(textview2 != null)
                    {
                        textview2.setVisibility(View.GONE);
                    }
                }

                View view7 = trackInfoView.findViewById(R.id.album_line);
                View view6 = trackInfoView.findViewById(R.id.album_heading);
                TextView textview3 = (TextView) trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if(view6 != null)
                    {
                        view6.setVisibility(View.VISIBLE);
                    }
                    if(view7 != null)
                    {
                        view7.setVisibility(View.VISIBLE);
                    }
                    if(textview3 != null)
                    {
                        textview3.setText(trackInfoAlbum);
                        textview3.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(view6 != null)
                    {
                        view6.setVisibility(View.GONE);
                    }
                    if(view7 != null)
                    {
                        view7.setVisibility(View.GONE);
                    }
                    if(textview3 != null)
                    {
                        textview3.setVisibility(View.GONE);
                    }
                }

                View view9 = trackInfoView.findViewById(R.id.year_line);
                View view8 = trackInfoView.findViewById(R.id.year_heading);
                TextView textview4 = (TextView) trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if(view8 != null)
                    {
                        view8.setVisibility(View.VISIBLE);
                    }
                    if(view9 != null)
                    {
                        view9.setVisibility(View.VISIBLE);
                    }
                    if(textview4 != null)
                    {
                        textview4.setText(trackInfoYear);
                        textview4.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(view8 != null)
                    {
                        view8.setVisibility(View.GONE);
                    }
                    if(view9 != null)
                    {
                        view9.setVisibility(View.GONE);
                    }
                    if(textview4 != null)
                    {
                        textview4.setVisibility(View.GONE);
                    }
                }

                View view11 = trackInfoView.findViewById(R.id.shoutcast_line);
                View view10 = trackInfoView.findViewById(R.id.shoutcast_heading);
                TextView textview5 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if(view10 != null)
                    {
                        view10.setVisibility(View.VISIBLE);
                    }
                    if(view11 != null)
                    {
                        view11.setVisibility(View.VISIBLE);
                    }
                    if(textview5 != null)
                    {
                        textview5.setText(trackInfoShoutcast);
                        textview5.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(view10 != null)
                    {
                        view10.setVisibility(View.GONE);
                    }
                    if(view11 != null)
                    {
                        view11.setVisibility(View.GONE);
                    }
                    if(textview5 != null)
                    {
                        textview5.setVisibility(View.GONE);
                    }
                }
            }
        } else if(dialogType == 3)
        {
            AudioItem audioitem = trackInfoItem;
            if(audioitem != null)
            {
                if(audioitem.getType().isLiveStream())
                {
                    trackInfoItem = audioitem;
                    TrackInfoLoadedCallback streaminfocallback = new TrackInfoLoadedCallback(this, audioitem);
                    TrackInfoAsyncTask mStreamInfoAsyncTask = new TrackInfoAsyncTask(streaminfocallback);
                    trackInfoLoader = mStreamInfoAsyncTask;
                    mStreamInfoAsyncTask.execute(new String[] {
                        audioitem.getUri()
                    });
                } else
                {
                    trackInfoItem = audioitem;
                    StreamInfoCallback streaminfocallback1 = new StreamInfoCallback(this, audioitem);
                    if(audioitem.isAsset())
                    {
                        MetadataAsyncTask metadataTask = new MetadataAsyncTask(streaminfocallback1);
                        trackInfoLoader = metadataTask;
                        try
                        {
                            String uri = audioitem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // An asset path is the playlist folder and URI joined with "/".
                            // Example: folder "audio" and URI "a.mp3" give "audio/a.mp3"; a null
                            // or empty folder leaves the URI alone.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            metadataTask.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(path)
                            });
                        } catch(IOException e)
                        {
                            // If the asset cannot be opened, the pending state is cleared and a
                            // runnable posted through the handler takes over the dialog for that
                            // item.
                            e.printStackTrace();
                            trackInfoLoader = null;
                            trackInfoItem = null;
                            if(mHandler != null)
                            {
                                mHandler.post(new ShowTrackDialogRunnable(this, audioitem));
                            }
                        }
                    } else
                    {
                        UrlLoadTask urlinfoloader = new UrlLoadTask(streaminfocallback1);
                        trackInfoLoader = urlinfoloader;
                        urlinfoloader.execute(new String[] {
                            audioitem.getUri()
                        });
                    }
                }
            } else
            if(mHandler != null)
            {
                // With no item to look up, an error runnable is posted instead of starting a task.
                mHandler.post(new TrackInfoErrorRunnable3(this));
            }
        }
    }

    /**
     * Ticks the shuffle and repeat submenu entries that match the persisted modes each time the
     * menu opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuitem = menu.findItem(R.id.shuffle_mode);
        if(menuitem != null)
        {
            SubMenu submenu = menuitem.getSubMenu();
            if(submenu != null)
            {
                MenuItem menuitem7 = submenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL
                    ? R.id.shuffle_mode_off
                    : R.id.shuffle_mode_on);
                if(menuitem7 != null)
                {
                    menuitem7.setChecked(true);
                }
            }
        }
        MenuItem menuitem1 = menu.findItem(R.id.repeat_mode);
        if(menuitem1 != null)
        {
            SubMenu submenu = menuitem1.getSubMenu();
            if(submenu != null)
            {
                int id;
                switch(getRepeatMode())
                {
                case OFF:
                    id = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK:
                    id = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    id = R.id.repeat_mode_all;
                    break;

                default:
                    id = R.id.repeat_mode_off;
                    break;
                }
                MenuItem menuitem5 = submenu.findItem(id);
                if(menuitem5 != null)
                {
                    menuitem5.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reacts only to expandable playlists. An EXPANDED status expands again, a SAVED status loads
     * the file with a one-day maximum age, and any other status changes nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if(playlistExpandable)
        {
            ActivityHooks.onRestart();
            PlaylistStatus playliststatus = Audio50707_PlaylistManager.getStatus(this);
            if(playliststatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            } else
            if(playliststatus == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        // Only stored here; the list view gets it in onResume.
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(listState != null)
        {
            // Applied once and then cleared, so a later resume does not jump the list back.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // onPause resets this flag, so it is true only between this call and the next pause.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every key onCreate reads back. The dialog's scroll offset is refreshed from its
     * scroll view only while the dialog is showing; otherwise the last value is stored.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if(trackInfoItem != null)
        {
            bundle.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null)
        {
            View scrollview = trackInfoView.findViewById(R.id.scrollview);
            if(scrollview != null)
            {
                trackInfoScrollY = scrollview.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressStartPending);
        bundle.putBoolean("NeedRefreshAction", refreshNeeded);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless it is connected or a bind is pending, binds the cache
     * service, registers the four receivers once each, and refreshes the playback UI. Until the
     * bind completes that refresh finds no service and leaves the seek bar disabled.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        sourceType = PodcastPreferences.getSourceType(this);
        if(!serviceConnected && !bindRequested)
        {
            bindRequested = true;
            Intent intent = new Intent("application.khassida.touba.com.audio.action.START", null, this, AudioService.class);
            intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, 1);
        }
        if(!cacheServiceConnected)
        {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, 1);
        }
        if(audioServiceReceiver == null)
        {
            IntentFilter intentfilter2 = new IntentFilter("application.khassida.touba.com.broadcast.STATE_CHANGED");
            intentfilter2.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter2.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
            intentfilter2.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
            intentfilter2.addAction("application.khassida.touba.com.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, intentfilter2);
            }
        }
        if(setRingtoneReceiver == null)
        {
            IntentFilter intentfilter1 = new IntentFilter("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
            intentfilter1.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if(setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, intentfilter1);
            }
        }
        if(playlistManagerReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("application.khassida.touba.com.Audio50707.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter.addAction("application.khassida.touba.com.Audio50707.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter.addAction("application.khassida.touba.com.Audio50707.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter.addAction("application.khassida.touba.com.Audio50707.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter.addAction("application.khassida.touba.com.Audio50707.PlaylistManager.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, intentfilter);
            }
        }
        if(cacheServiceReceiver == null)
        {
            IntentFilter intentfilter3 = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
            intentfilter3.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
            intentfilter3.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
            intentfilter3.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
            // This receiver has no constructor taking the activity, so the field is set right
            // after creation.
            cacheServiceReceiver = new AudioCacheServiceReceiver();
            cacheServiceReceiver.activity = this;
            registerReceiver(cacheServiceReceiver, intentfilter3);
        }
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * lookup task, unbinds both services, and unregisters every receiver. It clears bindRequested
     * so the next onStart binds again, and drops cached views because they are looked up again
     * later.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if(playlistExpandable && !Audio50707_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }
        if(trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        if(serviceConnected)
        {
            unbindService(audioConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if(cacheServiceConnected)
        {
            unbindService(cacheConnection);
            cacheServiceConnected = false;
        }
        if(cacheServiceReceiver != null)
        {
            unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }
        if(audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if(playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        // Hiding the spinner also clears the pending flag, so a stop during an expansion does not
        // bring the spinner back by itself.
        hideProgressIndicator();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioservice = audioService;
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        Audio50707 activity;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Cache broadcasts currently trigger no UI update.
        }
    }

    public static class AudioServiceReceiver extends BroadcastReceiver
    {
        /**
         * Every broadcast is ignored unless the service holds the activity's playlist, so a
         * service playing another list leaves this screen untouched.
         */
        final Audio50707 activity;

        public AudioServiceReceiver(Audio50707 audio50707)
        {
            activity = audio50707;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String s = intent.getAction();
            if(activity.isPlayingCurrentPlaylist())
            {
                if("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(s))
                {
                    String s1 = intent.getStringExtra("application.khassida.touba.com.extra.STATE");
                    intent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
                    switch(PlayerState.valueOf(s1))
                    {
                    // Preparing shows the new title, the pause button and a zeroed bar before the
                    // duration is known.
                    case Preparing:
                        if(activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.resumeProgressTicker();
                        if(activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;

                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.resumeProgressTicker();
                        // Stopping blanks the title unless it already shows the no_track text.
                        if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;

                    // Playing needs a full refresh because the duration and position are first
                    // known now.
                    case Playing:
                        activity.refreshPlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        activity.resumeProgressTicker();
                        break;

                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.pauseProgressTicker();
                        break;

                    default:
                        break;
                    }
                    // The list redraws after any state change, so rows that depend on the player
                    // state are up to date.
                    BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
                    if(baseadapter != null)
                    {
                        baseadapter.notifyDataSetChanged();
                    }
                } else
                if("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(s))
                {
                    if(activity.seekBar != null)
                    {
                        // Position arrives in the same units as the bar's maximum; a missing extra
                        // reads as 0.
                        int i = intent.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(i);
                        activity.setCurrentTime(TimeFormatter.format(i));
                    }
                } else
                if("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
                {
                    String s3 = intent.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes no_track. While stopped, any other text is blanked,
                    // unless the title already shows no_track.
                    if(s3 == null || s3.length() == 0)
                    {
                        s3 = activity.getString(R.string.no_track);
                    } else
                    if(activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        s3 = "";
                    }
                    activity.setTrackTitle(s3);
                } else
                if(!"application.khassida.touba.com.broadcast.TRACK_CHANGED".equals(s)
                        && "application.khassida.touba.com.broadcast.ERROR".equals(s))
                {
                    // TRACK_CHANGED gets no handling here. An error message replaces the title
                    // only when the extra is present.
                    String s4 = intent.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");
                    if(s4 != null)
                    {
                        activity.setTrackTitle(s4);
                    }
                }
            }
        }
    }

    public static class PlaylistManagerReceiver extends BroadcastReceiver
    {
        /**
         * Applies the playlist manager's results to the activity. Both the loaded and the expanded
         * paths take the manager's current playlist, apply the persisted modes, attach and bind
         * it, and update the indicators; only the loaded path saves it again.
         */
        final Audio50707 activity;

        public PlaylistManagerReceiver(Audio50707 a48)
        {
            activity = a48;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            boolean reattach = true;
            String s = intent.getAction();
            if("application.khassida.touba.com.Audio50707.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
            {
                // reattach is decided against the activity's old playlist before it is replaced.
                // It is false with no service, or when the service already holds a different
                // playlist, so that playback is not moved onto this list. When true, audioService
                // is non-null.
                if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
                {
                    reattach = false;
                }
                RepeatMode repeatmode = activity.getRepeatMode();
                PlaylistMode playlistmode = activity.getPlaylistMode();
                Playlist loaded = Audio50707_PlaylistManager.getCurrentPlaylist();
                if(loaded != null)
                {
                    activity.playlist = loaded;
                    activity.playlist.setRepeatMode(repeatmode);
                    activity.playlist.setPlaylistMode(playlistmode);
                    activity.attachPlaylist(activity.playlist);
                    activity.bindListAdapter(activity.getListView());
                    activity.updateModeIndicators();
                    activity.savePlaylist();
                    if(reattach)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.syncState();
                    }
                    activity.refreshPlaybackUi();
                    // After a refresh a paused service still needs its ticker paused, since
                    // refreshPlaybackUi only handles the playing case.
                    if(activity.audioService != null && activity.isPlayingCurrentPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused)
                    {
                        activity.pauseProgressTicker();
                    }
                }
            } else
            if("application.khassida.touba.com.Audio50707.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
            {
                // A saved copy that cannot be loaded falls back to expanding from the resource
                // arrays.
                activity.expandPlaylist();
            } else
            if("application.khassida.touba.com.Audio50707.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
            {
                if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
                {
                    reattach = false;
                }
                RepeatMode repeatmode2 = activity.getRepeatMode();
                PlaylistMode playlistmode2 = activity.getPlaylistMode();
                Playlist expanded = Audio50707_PlaylistManager.getCurrentPlaylist();
                if(expanded != null)
                {
                    activity.playlist = expanded;
                    activity.playlist.setRepeatMode(repeatmode2);
                    activity.playlist.setPlaylistMode(playlistmode2);
                    activity.attachPlaylist(activity.playlist);
                    activity.bindListAdapter(activity.getListView());
                    activity.updateModeIndicators();
                    if(reattach)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.syncState();
                    }
                }
                // The spinner is hidden even when the manager had no playlist to hand over.
                activity.hideProgressIndicator();
            } else
            if(!"application.khassida.touba.com.Audio50707.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s)
                    && "application.khassida.touba.com.Audio50707.PlaylistManager.broadcast.ERROR".equals(s))
            {
                String s1 = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");
                if(s1 != null)
                {
                    // Only ERROR_EXPANDING changes the UI; other error statuses leave the spinner
                    // as it is.
                    switch(PlaylistStatus.valueOf(s1))
                    {
                    case ERROR_EXPANDING:
                        activity.hideProgressIndicator();
                        break;

                    default:
                        break;
                    }
                }
            }
        }
    }

    public static class SetRingtoneReceiver extends BroadcastReceiver
    {
        final Audio50707 activity;

        public SetRingtoneReceiver(Audio50707 audio50707)
        {
            activity = audio50707;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String s = intent.getAction();
            if(!"application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".equals(s))
            {
                "application.khassida.touba.com.SetRingtoneService.ERROR".equals(s);
            }
        }
    }

    /*
     * Package-level helpers for the connection, callback and runnable classes bound to this screen.
     */

    /** The track the audio service is put on when this screen connects: none, so it keeps its own. */
    static int getPlaylistPosition()
    {
        return -1;
    }

    /** Without the seek bar there is nothing to update; refreshPlaybackUi looks it up again. */
    static void refreshState()
    {
    }

    static void setCurrentTime(Audio50707 audio, String s)
    {
        // Gives package classes a way to set the private current-time label, which also looks up
        // the label if it is not cached.
        audio.setCurrentTime(s);
    }

    static void syncPlaylist(Audio50707 audio)
    {
        // Rebinds through the private bindListAdapter, so the one-time auto-play check runs if
        // needsInitialSync is still set.
        audio.bindListAdapter(audio.getListView());
    }

    static void syncCache(Audio50707 audio)
    {
        // Clearing the flag means no later bindListAdapter call will auto-play.
        audio.needsInitialSync = false;
    }

    static void clearCacheState(Audio50707 audio)
    {
        // With no cache service, isCached returns false for every URI and the context actions use
        // their intent fallbacks.
        audio.cacheService = null;
    }

    /** The lookup is over: no item is waiting for its track info. */
    static void clearTrackInfoLoading(Audio50707 audio)
    {
        // With no pending item, onSaveInstanceState writes no "GettingTrackInfo", so a recreated
        // screen does not reload the playlist with a maximum age of 0 for it.
        audio.trackInfoItem = null;
    }

    static void resetTrackInfoDialog(Audio50707 audio)
    {
        // Once cleared, onDestroy has no lookup task left to cancel.
        audio.trackInfoLoader = null;
    }

    /** A new track info dialog opens at its top. */
    static void refreshTrackInfo(Audio50707 audio)
    {
        audio.trackInfoScrollY = 0;
    }
}
