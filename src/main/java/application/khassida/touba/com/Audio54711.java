/*
 * Runs the track-list screen of an audio player: the playlist's tracks with play, pause, stop,
 * previous and next controls, a seek bar, shuffle and repeat indicators and per-track context
 * actions. onStart binds the audio and cache services and registers four receivers that feed
 * playback, cache, ringtone and playlist events back into this screen; onStop undoes all of it.
 * The playlist is either built in place from resource arrays or, when Playlist.loadFromResources
 * returns true, loaded or expanded by the playlist manager service, whose broadcasts install the
 * result. Shuffle and repeat modes live in shared preferences and are copied into both the
 * screen's playlist and the service's. Playback commands reach the service as startService intents
 * carrying its own action strings.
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

public class Audio54711 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Created in the static initializer, so it exists before any onCreate resolves the action bar
     * theme through it.
     */
    private static ThemeHelper themeHelper;
    private static boolean logEnabled;
    private PlaybackMode playbackSource = PlaybackMode.STREAM;
    /**
     * -1 means not yet resolved. onCreate fills it from ActionBarHelper.currentTheme; it then
     * styles the bar and supplies the name used in the share fallback text.
     */
    int themeId = -1;
    /**
     * Result of Playlist.loadFromResources. True routes the playlist through the manager service
     * (load, expand, save on stop); false builds it in place. Kept across recreation in the saved
     * state.
     */
    private boolean playlistExpandable;
    /**
     * Set when showProgress runs before the refresh menu item exists; onCreateOptionsMenu shows
     * the spinner once the item is there.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item. Set from playlistExpandable in onCreate or
     * restored from the saved state.
     */
    private boolean needsRefresh;
    /**
     * The refresh item whose action view becomes a spinner; null while the menu isn't built or
     * after the item was removed.
     */
    private MenuItem refreshMenuItem;
    private ImageView backgroundView;
    /**
     * A single Toast reused by showToast, so a new mode message replaces the one on screen instead
     * of queuing behind it.
     */
    private Toast toast = null;
    /**
     * The screen's playlist. It is null until built or loaded, the playlist receiver replaces it
     * wholesale, and it is compared with the service's list to decide whether the controls act on
     * the service.
     */
    Playlist playlist;
    /**
     * The bound audio player. It is null until connected and set back to null in onDestroy, so
     * callers check it before use.
     */
    AudioService audioService;
    /**
     * Guards the cache service binding: onStart binds only while it is false, and onStop unbinds
     * and clears it.
     */
    boolean playerBound;
    AudioCacheService cacheService;
    /**
     * Cleared in onStop. refreshSeekBar looks it up again, and the audio receiver skips position
     * updates while it is null.
     */
    SeekBar seekBar;
    /**
     * List scroll state written by onSaveInstanceState and onRestoreInstanceState, applied once in
     * onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * Added to list row positions to get playlist indexes, as in onListItemClick and the context
     * menu; with 0, row 3 is playlist index 3.
     */
    private int contextMenuOffset;
    /**
     * When true, the next updateList with a bound service and a playlist may start track 0, then
     * clears the flag; restorePlaybackState also clears it.
     */
    boolean needsListRefresh;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private boolean retainingConfig;
    /**
     * Scroll offset of the track-info dialog. It is read from the dialog's scroll view when state
     * is saved and restored with the other track-info fields.
     */
    int trackInfoScrollY;
    /**
     * Text shown by the track-info dialog. Each null or empty field hides its heading, rule and
     * text in onPrepareDialog, and all of them survive recreation through the saved state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Whether the track-info dialog is up. onPrepareDialog fills the dialog only then, and
     * onCreate loads the playlist with max age 0 instead of a day while it is.
     */
    boolean showingTrackInfo;
    /**
     * Item whose track info is being fetched. It is saved so a recreated screen knows a lookup was
     * under way, and onPrepareDialog reads it for dialog 3.
     */
    AudioItem pendingTrack;
    /**
     * The running track-info lookup, set when dialog 3 is prepared and cancelled in onDestroy.
     */
    TrackInfoTask infoTask;
    RingtoneTask scanTask;
    /**
     * Content view of dialog 2, kept for onPrepareDialog and for reading the dialog's scroll
     * position when state is saved.
     */
    private View trackInfoView;
    private CacheSyncTask7 loadTask;
    /**
     * Last text passed to setTrackTitle, kept even when no title view exists. It is saved across
     * recreation and compared with the no-track message by the audio receiver.
     */
    String statusText;
    /**
     * Each receiver field is non-null exactly while its receiver is registered. onStart creates
     * and registers a receiver only when its field is null, and onStop unregisters it and nulls
     * the field, so a repeated onStart never registers twice.
     */
    private Audio54711$AudioServiceReceiver audioReceiver;
    private Audio54711$SetRingtoneReceiver ringtoneReceiver;
    private Audio54711$PlaylistManagerReceiver playlistReceiver;
    private Audio54711$AudioCacheServiceReceiver cacheReceiver;
    /**
     * serviceBinding goes true before bindService, so a second onStart doesn't bind again while
     * the connection is pending; onStop clears both flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Switches for the context menu: the ringtone, notification and alarm entries start off and
     * sharing starts on. onContextItemSelected checks them again before acting.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean resumeFlag = false;
    /**
     * Posts the track-info failure runnables to the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read once in onCreate.
     */
    private int displayRotation = -1;

    /**
     * Builds the share text for one item: the title, then whichever of artist, album and year are
     * non-empty in parentheses, then the URL when the item has a source. An item without a title
     * gives just its URL, and a null item an empty string. For title T, artist A and year Y this
     * gives T (A, Y), which is then wrapped by the listening_to format.
     */
    private String describeTrack(AudioItem item) {
        String songInfo = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                songInfo = title;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean showArtist = artist != null && artist.length() > 0;
                boolean showAlbum = album != null && album.length() > 0;
                boolean showYear = year != null && year.length() > 0;
                // Commas go only between parts that are present, so the parentheses never start
                // with one; album B and year Y alone give (B, Y).
                if (showArtist || showAlbum || showYear) {
                    songInfo = songInfo + " (";
                    if (showArtist) {
                        songInfo = songInfo + artist;
                        if (showAlbum) {
                            songInfo = songInfo + ", " + album;
                        }
                        if (showYear) {
                            songInfo = songInfo + ", " + year;
                        }
                    } else if (showAlbum) {
                        songInfo = songInfo + album;
                        if (showYear) {
                            songInfo = songInfo + ", " + year;
                        }
                    } else if (showYear) {
                        songInfo = songInfo + year;
                    }
                    songInfo = songInfo + ")";
                }

                if (item.hasSource()) {
                    if (songInfo.length() > 0) {
                        songInfo = songInfo + " ";
                    }
                    songInfo = songInfo + item.getUrl();
                }
            } else {
                String url = item.getUrl();
                if (url != null && url.length() > 0) {
                    songInfo = item.getUrl();
                }
            }
        }

        return getString(R.string.listening_to, new Object[]{songInfo});
    }

    /**
     * Hands one playlist item to SetRingtoneService as a ringtone, notification or alarm sound
     * (types 1, 2 and 4). The checks run in this order: mounted external storage, a playlist, a
     * valid index, not a live stream, and, for type 1 only, isPhoneIdle. Each refusal ends in a
     * toast, and the service's results come back to SetRingtoneReceiver.
     */
    private void setRingtone(int position, int type) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }

                if (item != null) {
                    if (item.getPlaybackMode().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getRingtoneTypeName(type)}), 1).show();
                    } else if (!this.isPhoneIdle() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    } else {
                        Intent svc = new Intent(this, SetRingtoneService.class);
                        svc.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", item);
                        svc.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        svc.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(svc);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getRingtoneTypeName(type)}), 1).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The hooks run before the default back handling, which may finish the screen.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the control buttons by view ID. Play, pause and stop reach the service as intents
     * built from its own action strings, and do nothing until it is bound. Previous and next go to
     * the service only when it plays this playlist. Otherwise they move the screen's own cursor
     * and redraw the rows so the highlight follows, or show a toast when there is no playlist.
     */
    @Override
    public void onClick(View target) {
        if (target != null) {
            int id = target.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    // Play always hands the screen's playlist to the service first, replacing
                    // whatever list it held. It starts at the current index, or at 0 with no
                    // playlist.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.prepare();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
                    this.startService(intent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles: SEQUENTIAL turns it on, and any other mode turns it off.
                if (this.getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    this.setShuffleMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setShuffleMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, announcing each step
                // in a toast.
                RepeatMode repeatMode = this.getRepeatMode();
                switch (repeatMode) {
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
     * Runs a context action on one playlist item. Item ID -1 goes to the default handling. Any
     * other ID is a list row position; contextMenuOffset is added to it to get the playlist index,
     * and the group ID picks the action. Groups 1 to 3 call setRingtone with types 1, 2 and 4,
     * each only while its switch is on.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case -1:
                handled = super.onContextItemSelected(item);
                break;
            default:
                int menuitem = this.contextMenuOffset + item.getItemId();
                switch (item.getGroupId()) {
                    case 1:
                        if (this.ringtoneEnabled) {
                            this.setRingtone(menuitem, 1);
                        }
                        break;
                    case 2:
                        if (this.notificationEnabled) {
                            this.setRingtone(menuitem, 2);
                        }
                        break;
                    case 3:
                        if (this.alarmEnabled) {
                            this.setRingtone(menuitem, 4);
                        }
                        break;
                    case 4:
                        // Sharing builds a text/plain send intent from describeTrack, falling back
                        // to the theme name when the text is empty. The intent is started only if
                        // an item was found.
                        if (this.shareEnabled) {
                            Intent svc = null;
                            if (this.playlist != null) {
                                AudioItem intent = this.playlist.getItem(menuitem);
                                if (intent != null) {
                                    String text = this.describeTrack(intent);
                                    if (text.length() == 0) {
                                        text = this.getString(R.string.listening_to, new Object[]{ActionBarHelper.themeName(this, this.themeId)});
                                    }

                                    svc = new Intent("android.intent.action.SEND");
                                    svc.setType("text/plain");
                                    svc.putExtra("android.intent.extra.TEXT", text);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, 1).show();
                            }

                            if (svc != null) {
                                this.startActivity(svc);
                            }
                        }
                        break;
                    // Track info: the item is parked in pendingTrack and dialog 3 is shown; its
                    // onPrepareDialog starts the lookup for that item.
                    case 6:
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(menuitem);
                            if (audioItem != null) {
                                audioItem.getPlaybackMode().isLiveStream();
                                this.pendingTrack = audioItem;
                                this.showDialog(3);
                            }
                        }
                        break;
                    // Groups 11 and 12 download a cacheable, non-live item, with autoplay on and
                    // off. A bound cache service is called directly; otherwise the cache service
                    // is started with a DOWNLOAD intent carrying the URL and the autoplay flag.
                    case 11:
                        if (this.playlist != null) {
                            AudioItem downloadItem = this.playlist.getItem(menuitem);
                            if (downloadItem != null && downloadItem.isCacheable() && !downloadItem.getPlaybackMode().isLiveStream()) {
                                if (this.cacheService != null) {
                                    this.cacheService.download(downloadItem.getUrl(), false, true);
                                } else {
                                    Intent intent1 = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    intent1.putExtra("application.khassida.touba.com.extra.FROM_URI", downloadItem.getUrl());
                                    intent1.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
                                    this.startService(intent1);
                                }
                            }
                        }
                        break;
                    case 12:
                        if (this.playlist != null) {
                            AudioItem downloadItem = this.playlist.getItem(menuitem);
                            if (downloadItem != null && downloadItem.isCacheable() && !downloadItem.getPlaybackMode().isLiveStream()) {
                                if (this.cacheService != null) {
                                    this.cacheService.download(downloadItem.getUrl(), false, false);
                                } else {
                                    Intent intent1 = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                    intent1.putExtra("application.khassida.touba.com.extra.FROM_URI", downloadItem.getUrl());
                                    intent1.putExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
                                    this.startService(intent1);
                                }
                            }
                        }
                        break;
                    // Cancelling needs a bound cache service; without one, nothing happens.
                    case 13:
                        if (this.playlist != null && this.cacheService != null) {
                            AudioItem cancelItem = this.playlist.getItem(menuitem);
                            if (cancelItem != null) {
                                this.cacheService.cancelDownload(cancelItem.getUrl());
                            }
                        }
                        break;
                    // Groups 14 and 15 both play the item.
                    case 14:
                        this.playTrack(menuitem);
                        break;
                    case 15:
                        this.playTrack(menuitem);
                        break;
                    // Pause (16) and stop (17) act only when the service holds this playlist and
                    // the item is its current one; auto-advance is switched off before the command
                    // goes out.
                    case 16:
                        if (this.audioService != null && this.playlist != null) {
                            boolean isCurrent = false;
                            if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(menuitem)) {
                                isCurrent = true;
                            }

                            if (isCurrent) {
                                this.audioService.prepare();
                                this.audioService.setAutoAdvance(false);
                                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                            }
                        }
                        break;
                    case 17:
                        if (this.audioService != null && this.playlist != null) {
                            boolean isCurrent = false;
                            if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(menuitem)) {
                                isCurrent = true;
                            }

                            if (isCurrent) {
                                this.audioService.prepare();
                                this.audioService.setAutoAdvance(false);
                                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                            }
                        }
                        break;
                    // Restart (18). For the current item, the service seeks to 0 and the cached
                    // progress is reset. For any other item, only the cached progress is reset,
                    // which needs the cache service. Rows redraw only when something changed.
                    case 18:
                        if (this.audioService != null && this.playlist != null) {
                            boolean isCurrent = false;
                            if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(menuitem)) {
                                isCurrent = true;
                            }

                            boolean doRefresh = false;
                            if (isCurrent) {
                                this.audioService.prepare();
                                this.audioService.setAutoAdvance(false);
                                this.audioService.seek(0);
                                if (this.cacheService != null) {
                                    this.cacheService.setProgress(this.playlist.getUrl(menuitem), 0);
                                }

                                doRefresh = true;
                            } else if (this.cacheService != null) {
                                this.cacheService.setProgress(this.playlist.getUrl(menuitem), 0);
                                doRefresh = true;
                            }

                            if (doRefresh) {
                                BaseAdapter intent2 = (BaseAdapter) this.getListAdapter();
                                if (intent2 != null) {
                                    intent2.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    // Deleting the cached copy goes to a bound cache service directly, or by a
                    // DELETE intent otherwise.
                    case 19:
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(menuitem);
                            if (audioItem != null) {
                                if (this.cacheService != null) {
                                    this.cacheService.deleteCached(audioItem.getUrl());
                                } else {
                                    Intent service = new Intent("application.khassida.touba.com.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                    service.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getUrl());
                                    this.startService(service);
                                }
                            }
                        }
                        break;
                    // Unknown groups go to the default handling, whose answer becomes the result.
                    default:
                        handled = super.onContextItemSelected(item);
                }
        }

        return handled;
    }

    /**
     * Builds the screen. It inflates the transport controls into their stub, wires buttons and
     * indicators to onClick, applies the theme and registers the list for context menus. It then
     * restores dialog and status state from a saved bundle and gets a playlist, either from the
     * manager or built from resource arrays. Every view lookup is null-checked, so a layout
     * without one of these views just skips it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        final ViewStub encapsulatedController = (ViewStub) this.findViewById(R.id.music_controls);
        if (encapsulatedController != null) {
            encapsulatedController.setLayoutResource(R.layout.music_controls);
            // -1 keeps the inflated layout's own ID instead of giving it a new one.
            encapsulatedController.setInflatedId(-1);
            final View container = encapsulatedController.inflate();
            if (container == null) {
                encapsulatedController.setVisibility(View.GONE);
            } else {
                final TextView title = (TextView) container.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        title.setTextColor(ColorParser.parse("#b0b0b0"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default text colour.
                    }
                }
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View critical = this.findViewById(R.id.indicator_shuffle_box);
        if (critical != null) {
            critical.setOnClickListener(this);
        }

        critical = this.findViewById(R.id.indicator_repeat_box);
        if (critical != null) {
            critical.setOnClickListener(this);
        }

        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.currentTheme(this);
        }

        ActionBar action = this.getSupportActionBar();
        if (action != null) {
            ActionBarHelper.applyBar(action, false, themeHelper.resolveTheme(this, "gallery"));
            ActionBarHelper.applyTheme(this, action, this.themeId);
        }

        ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        this.backgroundView = (ImageView) this.findViewById(R.id.background_image);
        if (this.backgroundView != null) {
            ImageLoader.load(this.backgroundView, this.getResources(), R.drawable.audio54711_background_image);
        }

        critical = this.findViewById(R.id.background_frosting);
        if (critical != null) {
            critical.setBackgroundColor(2134061875);
        }

        // A restored pendingTrack means a track-info lookup was under way; it switches the
        // playlist load below to max age 0.
        boolean hasPendingDialog = false;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingTrack != null) {
                hasPendingDialog = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        this.needsListRefresh = false;
        // While the manager is idle, the screen picks the source itself. An expandable playlist is
        // requested from the manager with a maximum age of 86,400,000 ms (one day), or 0 while a
        // track-info dialog is showing or pending. Otherwise the playlist is built in place and
        // shown at once.
        if (!Audio54711_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.loadFromResources(this, R.array.Audio54711_track_types, R.array.Audio54711_track_files);
            if (this.playlistExpandable) {
                this.needsRefresh = true;
                this.loadPlaylist(!this.showingTrackInfo && !hasPendingDialog ? 86400000L : 0L);
            } else {
                this.playlist = (new PlaylistBuilder(this)).setFolder("Audio54711/playlist_405191_387549_54711").setTrackResources(this, R.array.Audio54711_track_files, R.array.Audio54711_track_titles, R.array.Audio54711_track_descriptions, R.array.Audio54711_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwnerClass(this.getClass().getName()).build();
                this.updateList(listView);
            }
        } else {
            // The manager is busy and its broadcast will install the playlist. Only a fresh start
            // recomputes the expandable flag (a restored value is kept), and the spinner shows
            // during an expansion.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.loadFromResources(this, R.array.Audio54711_track_types, R.array.Audio54711_track_files);
                this.needsRefresh = this.playlistExpandable;
            }

            if (Audio54711_PlaylistManager.isExpanding(this)) {
                this.showProgress();
            }
        }

        this.setVolumeControlStream(3);
        ActivityHooks.onCreated(this);
        ThemeApplier.apply(this);
        // Rotation at creation time.
        Display display = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }

    }

    /**
     * Offers context actions only for a valid playlist index. Each entry's item ID is the raw row
     * position and its group ID is the action; onContextItemSelected adds contextMenuOffset back
     * to get the index, so row 5 with offset 0 gives item ID 5 and playlist index 5. Track info
     * appears only when the item exists, and the ringtone entry also needs isPhoneIdle to hold.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + this.contextMenuOffset;
        AudioItem item;
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            item = this.playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (this.ringtoneEnabled && this.isPhoneIdle()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Creates the managed dialogs by ID. 0 is the about dialog. 2 is the track-info view, kept in
     * trackInfoView for onPrepareDialog and state saving. 3 is an indeterminate spinner with its
     * own cancel listener. Other IDs go to the default.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = AboutDialog.create2(this);
                break;
            case 2:
                LayoutInflater dialogBuilder = LayoutInflater.from(this);
                this.trackInfoView = dialogBuilder.inflate(R.layout.audio_track_info, null);
                dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(17039370, new ClickDismissListenerV2(this)).setOnCancelListener(new PlaybackCancelListenerV2(this)).create();
                break;
            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(this.getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new TaskCancelListenerV2(this));
                dialog = pd;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * The share provider gets its intent when the menu is built, so the shared text reflects the
     * track at that moment.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.a("share_history.xml");
                provider.a(this.createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only when needsRefresh is set; a spinner requested before the
        // menu existed is shown now.
        if (this.needsRefresh) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                this.showProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops the blinking ticker and cancels the track-info lookup with cancel(true), which lets a
     * running task be interrupted. It then drops the service, pending item and background image
     * references, detaching both drawables from the view before releasing it.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroyed(this);
        super.onDestroy();
        this.ticker.stop();
        AudioService player = this.audioService;
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }

        this.pendingTrack = null;
        this.audioService = null;
        if (this.backgroundView != null) {
            this.backgroundView.setImageDrawable(null);
            this.backgroundView.setBackgroundDrawable(null);
            this.backgroundView = null;
        }

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Row position plus contextMenuOffset gives the playlist index; a negative result is
        // ignored.
        int index = this.contextMenuOffset + position;
        if (index >= 0) {
            this.playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Repeat items count as handled only with a playlist. Shuffle items set the mode but leave
     * handled false, so they also go on to ActionBarHelper.handleOption and the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.shuffle_mode_on:
                this.setShuffleMode(PlaylistMode.SHUFFLE, (String) null);
                break;
            case R.id.shuffle_mode_off:
                this.setShuffleMode(PlaylistMode.SEQUENTIAL, (String) null);
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, (String) null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, (String) null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, (String) null);
                    handled = true;
                }
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }

                handled = true;
                break;
            // Refresh saves the list position first, so updateList reopens the rebuilt list at the
            // same row; then it asks the manager to expand again.
            case R.id.refresh:
                this.savePlaylistState();
                this.expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService player = this.audioService;
                }

                Toast.makeText(this, R.string.no_current_track, 1).show();
                handled = true;
        }

        if (!handled) {
            handled = ActionBarHelper.handleOption(this, item) || super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Every pause stores the list position, player state and current track in preferences, which
     * updateList reads when it reopens the list.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPaused(this);
        super.onPause();
        this.savePlaylistState();
        this.retainingConfig = false;
    }

    /**
     * Fills or starts the managed dialogs each time they are shown. For 2 it copies the stored
     * track fields into the view. For 3 it starts the lookup for pendingTrack: a
     * TrackInfoAsyncTask for live streams, a MetadataAsyncTask over the asset file for local items
     * and a UrlLoadTask otherwise, with results arriving through the callback objects.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                // Artist, album, year, shoutcast and description each follow one rule. Heading,
                // rule line and text are shown together when the value is non-empty and set to
                // GONE otherwise, so an empty section leaves no gap.
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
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

                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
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

                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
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

                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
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

                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // Posted rather than run at once, so the scroll happens after this
                            // method returns and the description text is in place.
                            sv.post(new ScrollToPositionRunnableV2(this, sv));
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
        } else if (id == 3) {
            AudioItem item = this.pendingTrack;
            if (item != null) {
                // The running task is stored in infoTask so onDestroy can cancel it.
                if (item.getPlaybackMode().isLiveStream()) {
                    this.pendingTrack = item;
                    ListenerStatsCallback streamCallback = new ListenerStatsCallback(this, item);
                    TrackInfoAsyncTask streamTask = new TrackInfoAsyncTask(streamCallback);
                    this.infoTask = streamTask;
                    streamTask.execute(new String[]{item.getUrl()});
                } else {
                    this.pendingTrack = item;
                    TrackInfoLoadedCallbackV2 callback = new TrackInfoLoadedCallbackV2(this, item);
                    if (item.isLocal()) {
                        MetadataAsyncTask metadataTask = new MetadataAsyncTask(callback);
                        this.infoTask = metadataTask;

                        // The asset path is folder/url when the folder is non-empty. If opening it
                        // fails, the task and pending item are cleared and ClearMetadataRunnableV2
                        // is posted for the item.
                        try {
                            String path = item.getUrl();
                            // Without a playlist yet, the folder this screen builds its playlist
                            // with is used. A non-empty folder is joined with
                            // "/", for example folder "F" and url "a.mp3" give asset "F/a.mp3".
                            String folder = this.playlist != null ? this.playlist.getFolder() : "Audio54711/playlist_405191_387549_54711";
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }

                            AssetFileDescriptor fd = this.getAssets().openFd(path);
                            metadataTask.execute(new AssetFileDescriptor[]{fd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.infoTask = null;
                            this.pendingTrack = null;
                            if (this.handler != null) {
                                this.handler.post(new ClearMetadataRunnableV2(this, item));
                            }
                        }
                    } else {
                        UrlLoadTask urlTask = new UrlLoadTask(callback);
                        this.infoTask = urlTask;
                        urlTask.execute(new String[]{item.getUrl()});
                    }
                }
            } else if (this.handler != null) {
                // With no pending item to look up, an error runnable is posted to the handler
                // instead.
                this.handler.post(new TrackInfoErrorRunnableV2(this));
            }
        }

    }

    /**
     * Each time the menu opens, checks the shuffle and repeat submenu entries that match the
     * stored modes; an unexpected repeat mode checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu repeatMenu = shuffleMenu.getSubMenu();
            if (repeatMenu != null) {
                MenuItem repeatMode = repeatMenu.findItem(this.getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (repeatMode != null) {
                    repeatMode.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatSubMenu = repeatItem.getSubMenu();
            if (repeatSubMenu != null) {
                RepeatMode currentRepeat = this.getRepeatMode();
                int repeatModeId;
                switch (currentRepeat) {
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
                }

                MenuItem item = repeatSubMenu.findItem(repeatModeId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returning from the stopped state re-syncs an expandable playlist with the manager. After an
     * expansion it expands again, and after a save it reloads with a one-day maximum age; other
     * statuses leave the list alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityHooks.onRestarted();
            PlaylistStatus status = Audio54711_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The list state is held until onResume, which applies it to the list view and drops it.
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        ActivityHooks.onResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Stores list scroll, track-info fields, progress flags and status text. pendingTrack is
     * written only when set. The dialog's scroll offset is read live only while the dialog shows;
     * otherwise no offset is saved and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrack);
        }

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View manager = this.trackInfoView.findViewById(R.id.scrollview);
            if (manager != null) {
                this.trackInfoScrollY = manager.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", this.needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Connects the screen to its services each time it becomes visible. It binds the audio player
     * with a START intent for player type 0, binds the cache service and registers the receivers
     * for cache, playback, ringtone and playlist broadcasts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStarted(this);
        ActionBarHelper.setBarTheme(this.getSupportActionBar(), this.themeId);
        this.playbackSource = PodcastPreferences.loadPlaybackMode(this);
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent intent = new Intent("application.khassida.touba.com.audio.action.START", null, this, AudioService.class);
            intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.serviceConnection, 1);
        }
        if (!this.playerBound) {
            this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, 1);
        }

        IntentFilter receiverFilter;
        if (this.cacheReceiver == null) {
            receiverFilter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
            receiverFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
            receiverFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
            receiverFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
            // This receiver is built with the no-argument constructor and given the screen
            // afterwards.
            this.cacheReceiver = new Audio54711$AudioCacheServiceReceiver();
            this.cacheReceiver.activity = this;
            this.registerReceiver(this.cacheReceiver, receiverFilter);
        }
        if (this.audioReceiver == null) {
            receiverFilter = new IntentFilter("application.khassida.touba.com.broadcast.STATE_CHANGED");
            receiverFilter.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
            receiverFilter.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
            receiverFilter.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
            receiverFilter.addAction("application.khassida.touba.com.broadcast.ERROR");
            receiverFilter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new Audio54711$AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                this.registerReceiver(this.audioReceiver, receiverFilter);
            }
        }

        if (this.ringtoneReceiver == null) {
            receiverFilter = new IntentFilter("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
            receiverFilter.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
            receiverFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Audio54711$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, receiverFilter);
            }
        }

        if (this.playlistReceiver == null) {
            receiverFilter = new IntentFilter("application.khassida.touba.com.Audio54711.PlaylistManager.broadcast.PLAYLIST_LOADED");
            receiverFilter.addAction("application.khassida.touba.com.Audio54711.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            receiverFilter.addAction("application.khassida.touba.com.Audio54711.PlaylistManager.broadcast.PLAYLIST_SAVED");
            receiverFilter.addAction("application.khassida.touba.com.Audio54711.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            receiverFilter.addAction("application.khassida.touba.com.Audio54711.PlaylistManager.broadcast.ERROR");
            receiverFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Audio54711$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, receiverFilter);
            }
        }

        // Syncs the seek bar with whatever the service already holds; with no service connected
        // yet, refreshSeekBar leaves the bar disabled.
        this.refreshSeekBar();
    }

    /**
     * Undoes onStart. An expandable playlist is saved through the manager unless the manager is
     * already saving or expanding. The load task is cancelled, both services are unbound and all
     * four receivers are unregistered. The title view and seek bar references are dropped so later
     * calls look them up again, and the refresh spinner ends.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audio54711_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }

        if (this.serviceBound) {
            this.unbindService(this.serviceConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.playerBound) {
            this.unbindService(this.cacheConnection);
            this.playerBound = false;
        }
        if (this.cacheReceiver != null) {
            this.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }

        if (this.audioReceiver != null) {
            this.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        this.trackTitleView = null;
        this.seekBar = null;
        this.hideProgress();
        ActivityHooks.onStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService player = this.audioService;
    }

    /**
     * Asks the manager to load the stored playlist file, with maxAge as the maximum age in
     * milliseconds. The answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes
     * the receiver expand instead.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("application.khassida.touba.com.Audio54711.PlaylistManager.action.LOAD", null, this, Audio54711_PlaylistManager.class);
        intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio54711_playlist.json");
        intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * Shows the screen's playlist in the list. The first call creates the adapter, and later calls
     * swap the playlist into it. The row and pixel offset stored by savePlaylistState are then
     * restored, or 0 and 0 when none were saved.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio54711));
            } else {
                PlaylistAdapter restoredIndex = (PlaylistAdapter) this.getListAdapter();
                if (restoredIndex != null) {
                    restoredIndex.setPlaylist(this.playlist);
                }
            }

            SharedPreferences restoredIndex1 = this.getPreferences(0);
            if (restoredIndex1 != null) {
                int restoredIndex2 = restoredIndex1.getInt("listIndex", 0);
                int restoredTop = restoredIndex1.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(restoredIndex2, restoredTop);
            }

            if (this.needsListRefresh && this.playlist != null && this.audioService != null) {
                boolean match = this.playlist.matches(this.audioService.getPlaylist());
                // Parsed as isActive() || (isLoaded() && !match). An active service always gets
                // track 0 played, while a merely loaded one gets it only when it holds another
                // playlist.
                if (this.audioService.isActive() || this.audioService.isLoaded() && !match) {
                    this.playTrack(0);
                }

                this.needsListRefresh = false;
            }
        }

    }

    /**
     * Unknown modes fall back to the shuffle-off icon.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView indicator = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }

    }

    /**
     * Applies a shuffle mode everywhere it lives: the screen's playlist, the service's playlist,
     * the indicator and the PLAYLIST_MODE preference, which getShuffleMode reads back by enum
     * name. Turning shuffle on reshuffles the screen's list. The service's list is reshuffled too
     * when isSamePlaylist reports it differs from the screen's list, or when the screen has none.
     */
    private void setShuffleMode(PlaylistMode shuffle, String message) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(shuffle);
            if (shuffle == PlaylistMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist serviceList = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (serviceList != null) {
            serviceList.setPlaylistMode(shuffle);
            if (shuffle == PlaylistMode.SHUFFLE) {
                if (this.playlist != null) {
                    if (!serviceList.isSamePlaylist(this.playlist)) {
                        serviceList.shuffle();
                    }
                } else {
                    serviceList.shuffle();
                }
            }
        }

        this.updateShuffleIndicator(shuffle);
        SharedPreferences prefs = this.getSharedPreferences("application.khassida.touba.com.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffle.name());
                // commit writes synchronously, so the next getShuffleMode already sees the new
                // value.
                editor.commit();
            }
        }

        // Menu choices pass null and change the mode silently; the indicator tap passes a message
        // to toast.
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    private void updateRepeatIndicator(RepeatMode repeat) {
        ImageView indicator = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeat) {
                case OFF:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }

    }

    /**
     * Repeat mode goes to the service, the screen's playlist, the indicator and the REPEAT_MODE
     * preference that getRepeatMode reads.
     */
    private void setRepeatMode(RepeatMode repeat, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeat);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeat);
        }

        this.updateRepeatIndicator(repeat);
        SharedPreferences prefs = this.getSharedPreferences("application.khassida.touba.com.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeat.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    // Refreshes both mode indicators from the stored preferences.
    void updateModeIndicators() {
        this.updateShuffleIndicator(this.getShuffleMode());
        this.updateRepeatIndicator(this.getRepeatMode());
    }

    /**
     * Empty or null messages show nothing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", 0);
            }

            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }

    }

    /**
     * Exactly one of play and pause is visible: pause only while playing and while the service
     * holds this playlist, play otherwise. Buttons are looked up on first use, and missing ones
     * are skipped.
     */
    void updatePlayButtons(boolean playing) {
        boolean isCurrent = playing && this.isPlayingPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (isCurrent) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (isCurrent) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    // True when the cache holds a file for the given track address.
    boolean isCached(String url) {
        // False without a bound cache service or with a null or empty URL; otherwise it checks for
        // the file at the cache path the service computes.
        return this.cacheService != null && url != null && url.length() > 0 && new File(this.cacheService.getCachePath(url)).exists();
    }

    /**
     * True only with a bound service and a playlist that matches the service's. The receivers and
     * the previous, next and seek bar paths act on the service only then.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Makes index current in the screen's playlist and plays it through the service with
     * auto-advance off. The item comes from the list adapter; a null item or no bound service
     * means nothing plays. Clearing the title view makes refreshSeekBar fetch the title from the
     * service again. When the service isn't bound yet, the play intent is also used to bind it;
     * otherwise the seek bar syncs at once.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem) this.getListAdapter().getItem(index);
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.prepare();
            this.audioService.setAutoAdvance(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", index);
            this.startService(intent);
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.serviceBinding = true;
                this.bindService(intent, this.serviceConnection, 1);
            } else {
                this.refreshSeekBar();
            }
        }

    }

    /**
     * True when no telephony manager is found; otherwise true exactly when getPhoneType returns a
     * non-zero type. Gates the ringtone menu entry and ringtone type 1.
     */
    private boolean isPhoneIdle() {
        boolean idle = true;
        TelephonyManager phone = (TelephonyManager) this.getSystemService("phone");
        if (phone != null) {
            idle = phone.getPhoneType() != 0;
        }

        return idle;
    }

    /**
     * Hands a newly loaded playlist to the service while keeping its place. The receiver sets
     * this.playlist to newList before calling, so isSame compares the service's list with the new
     * one. A service list that is neither the same as newList nor a match for it is left alone,
     * and the method returns early. Otherwise newList takes the service's current track and player
     * state.
     */
    void mergePlaylist(Playlist newList) {
        if (this.audioService != null && newList != null) {
            Playlist serviceList = this.audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.reset();
                if (!serviceList.isSame(this.playlist)) {
                    if (!serviceList.matches(newList)) {
                        return;
                    }

                    int index;
                    index = serviceList.getCurrentIndex();
                    // The service list's own index is used only when it points at the track the
                    // service is on. Otherwise the current item is searched for in newList by
                    // item, then by URL. Index 4 naming another track, with the current item at 2
                    // in newList, makes 2 current.
                    if (index == -1 || !AudioItem.isSameTrack(serviceList.getItem(index), this.audioService.getCurrentItem())) {
                        index = -1;
                        AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            index = newList.indexOf(item);
                            if (index == -1) {
                                index = newList.indexOf(item.getUrl());
                            }
                        }
                    }

                    // Only a valid index is applied; otherwise newList keeps its own current
                    // index.
                    if (newList.isValidIndex(index)) {
                        newList.setCurrentIndex(index);
                    }
                }

                newList.setState(this.audioService.getState());
            }

            this.audioService.setPlaylist(newList);
            this.audioService.prepare();
        }

    }

    private void setTotalTime(String time) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }

        if (this.totalTimeView != null) {
            this.totalTimeView.setText(time);
        }

    }

    /**
     * Maps the ringtone types used by setRingtone to display names. Any other value throws
     * IllegalArgumentException, so callers pass only 1, 2 or 4.
     */
    private String getRingtoneTypeName(int type) {
        String typeName = null;
        switch (type) {
            case 1:
                typeName = this.getString(R.string.ringtone);
                break;
            case 2:
                typeName = this.getString(R.string.notification_sound);
                break;
            case 4:
                typeName = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeName;
    }

    void setCurrentTime(String time) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }

    }

    /**
     * statusText is updated even when no title view is found, so the text still reaches the saved
     * state.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }

    }

    /**
     * Asks the manager to rebuild the playlist from the track resource arrays and save it
     * afterwards. A playlist built without track resources, carrying this screen's folder and
     * stored modes, is registered as the manager's current list before the request goes out. The
     * spinner runs until the receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING error.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("application.khassida.touba.com.Audio54711.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio54711_PlaylistManager.class);
        Playlist list = (new PlaylistBuilder(this)).setFolder("Audio54711/playlist_405191_387549_54711").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getShuffleMode()).setRepeatMode(this.getRepeatMode()).setOwnerClass(this.getClass().getName()).build();
        if (list != null) {
            Audio54711_PlaylistManager.setCurrentPlaylist(list);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID", R.array.Audio54711_track_files);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio54711_track_titles);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio54711_track_descriptions);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio54711_track_types);
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio54711_playlist.json");
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showProgress();
        } else {
            // If no list can be built, the user is told and the current list is redisplayed.
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            this.updateList(this.getListView());
        }

    }

    /**
     * Reads the stored REPEAT_MODE name, with OFF when none is stored. valueOf never returns null,
     * so the playlist and service fallbacks apply only when no preferences object comes back; a
     * stored name that isn't a constant throws.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = this.getSharedPreferences("application.khassida.touba.com.AudioActivity", 0);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.getRepeatMode();
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same scheme for shuffle under PLAYLIST_MODE, with SEQUENTIAL as the default.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode shuffle = null;
        SharedPreferences prefs = this.getSharedPreferences("application.khassida.touba.com.AudioActivity", 0);
        if (prefs != null) {
            shuffle = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }

        if (shuffle == null) {
            if (this.playlist != null) {
                shuffle = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                shuffle = this.audioService.getPlaylistMode();
            } else {
                shuffle = PlaylistMode.SEQUENTIAL;
            }
        }

        return shuffle;
    }

    /**
     * Stores the first visible row and its top edge in pixels for updateList's
     * setSelectionFromTop; row 7 scrolled 20 px above the top saves 7 and -20. With a playlist,
     * its state name and current index are stored as well.
     */
    private void savePlaylistState() {
        int currentIndex = this.getListView().getFirstVisiblePosition();
        int currentTop = 0;
        View viewAtPosition = this.getListView().getChildAt(0);
        if (viewAtPosition != null) {
            currentTop = viewAtPosition.getTop();
        }

        SharedPreferences prefs = this.getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", currentIndex);
                editor.putInt("listTop", currentTop);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }

    }

    /**
     * Builds the text/plain share intent. When the service holds a track, the text is listening_to
     * with its title, unless the title is empty or the no-track message, followed by the URL of an
     * item with a source. Otherwise the screen's current item is described. Empty text falls back
     * to listening_to with the theme name.
     */
    private Intent createShareIntent() {
        String text = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            String title = this.audioService.getTitle();
            if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, new Object[]{title});
            }

            AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.hasSource()) {
                if (text.length() > 0) {
                    text = text + " ";
                }

                text = text + item.getUrl();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            text = this.describeTrack(this.playlist.getCurrentItem());
        }

        if (text.length() == 0) {
            text = this.getString(R.string.listening_to, new Object[]{ActionBarHelper.themeName(this, this.themeId)});
        }

        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("text/plain");
        sendIntent.putExtra("android.intent.extra.TEXT", text);
        return sendIntent;
    }

    /**
     * Shows the spinner in place of the refresh item, or remembers the request until
     * onCreateOptionsMenu creates the item.
     */
    private void showProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        } else {
            this.progressPending = true;
        }

    }

    // Puts the seek bar and the elapsed time back to the start.
    void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }

        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setCurrentTime("0:00");
    }

    /**
     * Clears both the spinner and any pending request, so a later menu build won't show it.
     */
    final void hideProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }

        this.progressPending = false;
    }

    /**
     * Re-syncs the seek bar with the service. The bar is looked up anew each time because onStop
     * drops it, and it is enabled only while the service plays this playlist. A position or
     * duration of -1 shows 0:00. While a track plays, positionUpdater is posted to run after 1000
     * ms.
     */
    final void refreshSeekBar() {
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlayingPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    // The title is fetched only after playTrack or onStop cleared the view
                    // reference.
                    if (this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getTitle());
                    }

                    int progress = this.audioService.getPosition();
                    if (progress != -1) {
                        this.seekBar.setProgress(progress);
                        this.setCurrentTime(TimeFormatter.format(progress));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }

                    int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        this.setTotalTime(TimeFormatter.format(duration));
                    } else {
                        this.setTotalTime("0:00");
                    }

                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.positionUpdater, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                // Each refresh installs a new seek listener, replacing the last one.
                this.seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerV2(this));
                this.updatePlayButtons(this.audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
            }
        }

    }

    // Stops the blinking and makes the elapsed time visible.
    void showCurrentTime() {
        if (this.ticker != null && this.currentTimeView != null) {
            this.ticker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the blinking without touching the time view's visibility, unlike showCurrentTime.
     */
    void stopTicker() {
        if (this.ticker != null) {
            this.ticker.stop();
        }
    }

    /**
     * Though declared after the methods, these fields are set when the screen is constructed,
     * before onCreate. The ticker makes a paused track's time blink: resumeDisplay starts it, and
     * showCurrentTime, stopTicker and onDestroy stop it.
     */
    ProgressTicker ticker = new ProgressTicker(new BlinkRunnable11(this));
    /**
     * Posted by refreshSeekBar one second ahead while a track plays.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable14(this);
    /**
     * Passed to both bindService and unbindService; unbinding needs the same connection instance
     * that bound.
     */
    private ServiceConnection serviceConnection = new AudioServiceConnection8(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection19(this);

    /**
     * The manager saves whatever list is registered as current, so this screen's playlist is
     * registered before the SAVE request. The PLAYLIST_SAVED answer changes nothing here.
     */
    final void savePlaylist() {
        Intent intent = new Intent("application.khassida.touba.com.Audio54711.PlaylistManager.action.SAVE", null, this, Audio54711_PlaylistManager.class);
        intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio54711_playlist.json");
        Audio54711_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    static {
        themeHelper = new ThemeHelper();
        logEnabled = true;
    }

    /*
     * Package-level helpers for the connection, callback and runnable classes bound to this screen.
     */
    static String formatTime(int position) {
        // Formats a position with TimeFormatter for helpers outside this class.
        return TimeFormatter.format(position);
    }

    static boolean access$3300(Audio54711 audio, String url) {
        return audio.isCached(url);
    }

    /** Without the seek bar the screen is stopped: the updates end until refreshSeekBar runs again. */
    void refreshPlayback() {
    }

    /** A paused track's elapsed time blinks. */
    void resumeDisplay() {
        if (this.ticker != null) {
            this.ticker.start();
        }
    }

    /**
     * Current playlist index, or -1 with no playlist.
     */
    int getRequestedIndex() {
        return this.playlist != null ? this.playlist.getCurrentIndex() : -1;
    }

    void reloadTrackList() {
        this.updateList(this.getListView());
    }

    /**
     * Keeps the next updateList from starting track 0.
     */
    void restorePlaybackState() {
        this.needsListRefresh = false;
    }

    void updateUi() {
        this.updateModeIndicators();
    }

    /**
     * With the reference gone, isCached answers false, and downloads and deletions go through
     * service intents.
     */
    void clearCacheState() {
        this.cacheService = null;
    }

    /** The lookup is over: no item is waiting for its track info. */
    void resetTrackInfo() {
        this.pendingTrack = null;
    }

    /**
     * Forgets the finished lookup, so onDestroy no longer cancels it.
     */
    void updateInfoText() {
        this.infoTask = null;
    }

    /** A new track info dialog opens at its top. */
    void refreshInfoFields() {
        this.trackInfoScrollY = 0;
    }
}
