/*
 * Runs the audio playlist screen: a track list with play, pause, previous, next, seek, shuffle and
 * repeat controls, plus context actions for ringtones, sharing, caching and track details.
 * Playback lives in a bound audio service; the activity builds or loads the Playlist, hands it
 * over through syncServicePlaylist or setPlaylist and syncPlaylist, and sends play, pause and stop
 * commands as service intents. onStart binds the audio and cache services and registers four
 * broadcast receivers, which call back into the package-visible fields and methods here to redraw
 * the controls; onStop undoes each of these steps. Shuffle and repeat modes persist in shared
 * preferences, the list scroll position in the activity's own preferences.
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

public class Audio53347 extends SherlockListActivity implements View.OnClickListener {
	
	// Members
	private static boolean defaultEnabled = true;
	/**
	 * Shared by all instances; its theme option for "gallery" is passed to the action bar setup in
	 * onCreate.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means not yet resolved; onCreate fills it once from ActionBarHelper, and it is then used
	 * for the action bar theme and for the screen title in share text.
	 */
	int themeId = -1;
	private PlaybackMode playbackType = PlaybackMode.STREAM;
	private Toast toast = null;
	AudioService audioService;
	/**
	 * serviceBound and serviceBinding together keep onStart from binding the audio service twice;
	 * onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private ServiceConnection audioConnection = new AudioServiceConnection6(this);
	AudioCacheService audioCacheService;
	private ServiceConnection cacheConnection = new CacheServiceConnection15(this);
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareContextEnabled = true;
	private boolean showShareMenu = true;
	/**
	 * Guards the cache service binding: onStart binds only while it is false, and onStop unbinds
	 * and clears it only while it is true.
	 */
	boolean playerReady;
	/**
	 * When set, the next updateListView with a service present starts track 0 if the service is
	 * stopped, or paused on a different playlist, and then clears the flag.
	 */
	boolean playlistNeedsSync;
	/**
	 * Whether the track list comes through the playlist manager's load and expand path rather than
	 * being built directly from the resource arrays; kept across recreation.
	 */
	private boolean playlistIsExpandable;
	/**
	 * Whether the options menu keeps its refresh item; set only for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when the refresh spinner was requested before the options menu existed, so
	 * onCreateOptionsMenu can show it once the refresh item is found.
	 */
	private boolean progressPending;
	/**
	 * Last text given to setTrackTitle; the receivers compare it with the no-track string, and it
	 * is saved across recreation.
	 */
	String statusText;
	Playlist playlist;
	PlaylistBuilder playlistLoader;
	/**
	 * Added to list row positions to get playlist indices in the click and context-menu handlers.
	 */
	private int playlistOffset;
	/**
	 * List scroll state held from onSaveInstanceState or onRestoreInstanceState until the next
	 * onResume, which applies it and clears the field.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	private ImageView backgroundImage;
	boolean finishing = false;
	/**
	 * Blinks the controls while playback is paused; the receivers start and stop it, and onDestroy
	 * stops it for good.
	 */
	ProgressTicker controlsFader = new ProgressTicker(new BlinkRunnable8(this));
	private TextView totalTimeView;
	TextView currentTimeView;
	private TextView trackTitleView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private final Handler handler = new Handler();
	/**
	 * Posted on the seek bar 1000 ms ahead whenever refreshPlayerUi finds the service playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable12(this);
	private Audio53347$AudioServiceReceiver audioServiceReceiver;
	private Audio53347$SetRingtoneReceiver setRingtoneReceiver;
	private Audio53347$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio53347$AudioCacheServiceReceiver cacheReceiver;
	private RingtoneTask ringtoneTask;
	
	/**
	 * Bundle keys for state kept across recreation; the PREF_ keys below name entries in the
	 * activity's private preferences instead.
	 */
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String STATE_TRACK_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_TRACK_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATE_PROGRESS_PENDING = "StartProgressWhenActionReady";
	private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATE_STATUS_TEXT = "StatusText";
	private static final String STATE_LIST_STATE = "listState";
	private static final String PREF_LIST_INDEX = "listIndex";
	private static final String PREF_LIST_TOP = "listTop";
	private static final String PREF_PLAYLIST_STATE = "playerState";
	private static final String PREF_CURRENT_TRACK = "currentTrack";
	
	/**
	 * Ids for showDialog; onPrepareDialog starts the detail fetch for DIALOG_PROGRESS and fills
	 * DIALOG_TRACK_INFO from the trackInfo fields.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_PROGRESS = 3;
	
	private int lastRotation = -1;
	
	/**
	 * Track details read by onPrepareDialog and written to the bundle, so the details dialog can
	 * be rebuilt after recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details are being fetched; when it survives recreation, onCreate reloads the
	 * playlist with no age allowance.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	
	// Track info state
	private View trackInfoView;
	boolean showingTrackInfo;
	
	// Retain state for song list
	private boolean retainingInstance = false;

	/** Called when the activity is first created. */	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        // Controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The control bar is a stub inflated here; if inflation returns nothing the stub is hidden
        // instead.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls); // Must set before inflating
            stub.setInflatedId(-1); // Keep the id of the inflated layout
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView controlsTitle = (TextView) controls.findViewById(R.id.track_title);
                if (controlsTitle != null) {
                    try {
                        controlsTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {}
                }
            }
        }
        
    	// Play and pause are cached in fields because updatePlayPauseButtons toggles their
    	// visibility later; the other controls only need this activity as click listener.
    	if (playButton == null)
    		playButton = (ImageButton)findViewById(R.id.play);
    	if (playButton != null)
    		playButton.setOnClickListener(this);
    	
    	if (pauseButton == null)
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	if (pauseButton != null)
    		pauseButton.setOnClickListener(this);
    		
    	ImageButton controlsButton = (ImageButton)findViewById(R.id.prev);
    	if (controlsButton != null)
    		controlsButton.setOnClickListener(this);
    		
    	controlsButton = (ImageButton)findViewById(R.id.next);
    	if (controlsButton != null)
    		controlsButton.setOnClickListener(this);
    		    	
    	View indicator = findViewById(R.id.indicator_shuffle_box);
    	if (indicator != null)
    		indicator.setOnClickListener(this);

    	indicator = findViewById(R.id.indicator_repeat_box);
    	if (indicator != null)
    		indicator.setOnClickListener(this);

    	if (themeId == -1)
    		themeId = ActionBarHelper.getThemeId((Context)this);
    	
        ActionBar actionBar = getSupportActionBar();
        
        if (actionBar != null) {
        	ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getThemeOption(this, "gallery"));
        	ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

		// Long presses on rows open the menu built in onCreateContextMenu.
		ListView listView = getListView();
    	registerForContextMenu(listView);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.load(backgroundImage, getResources(), R.drawable.audio53347_background_image);
        }
        
        // Background frosting
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        	frosting.setBackgroundColor(0x7F333333);
        
        // Restores track-info and refresh state; a restored status text is pushed to the title
        // view at once.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
        	trackInfoItem = savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
        	trackInfoTitle = savedInstanceState.getString(STATE_TRACK_TITLE);
        	trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_ALBUM);
        	trackInfoArtist = savedInstanceState.getString(STATE_TRACK_ARTIST);
        	trackInfoYear = savedInstanceState.getString(STATE_TRACK_YEAR);
        	trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_SHOUTCAST);
        	trackInfoDescription = savedInstanceState.getString(STATE_TRACK_DESCRIPTION);
        	trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_SCROLL_Y, 0);
        	statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
        	if (statusText != null)
        		setTrackTitle(statusText);
        	progressPending = savedInstanceState.getBoolean(STATE_PROGRESS_PENDING);
        	needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
        	playlistIsExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
        }
        
	    playlistNeedsSync = false;
	    
	    // While the manager is already loading, neither a load nor a build starts here; the
	    // playlist then arrives through the manager's broadcast to the playlist receiver.
	    if (!Audio53347_PlaylistManager.isLoading(this)) {
	    	playlistIsExpandable = Playlist.isExpandable((Context)this,
		    		R.array.Audio53347_track_types,
		    		R.array.Audio53347_track_files);
	    	if (playlistIsExpandable) {
	    		needRefreshAction = true;
	    		// Reload at once while track info is being shown, else accept a copy up to a day old
	    		loadPlaylist(showingTrackInfo || trackInfoItem != null ? 0 : (1000 * 60 * 60 * 24));
	    	} else {
	    		// A non-expandable playlist is built at once from the four resource arrays with
	    		// the stored shuffle and repeat modes, so the list fills without waiting for any
	    		// broadcast.
	    		playlist = new PlaylistBuilder(this)
	    		.setId("Audio53347/playlist_405191_387549_53347")
	    		.setTracks(this,
	    				R.array.Audio53347_track_files,
	    				R.array.Audio53347_track_titles,
	    				R.array.Audio53347_track_descriptions,
	    				R.array.Audio53347_track_types)
	    		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
	    		.setPlaylistMode(getShuffleMode())
	    		.setRepeatMode(getRepeatMode())
	    		.setOwnerClass(getClass().getName())
	    		.build();
	    		
	    		updateListView(listView);
	    	}
	    } else {
	    	// On recreation these flags were already restored from the bundle, so they are
	    	// recomputed only on a fresh start.
	    	if (savedInstanceState == null) {
		    	needRefreshAction = playlistIsExpandable = Playlist.isExpandable((Context)this,
	    				R.array.Audio53347_track_types,
	    				R.array.Audio53347_track_files);	    			    
	    	}

	    	// If an expansion is running the spinner is requested; it stays pending until the menu
	    	// exists.
	    	if (Audio53347_PlaylistManager.isExpanding(this))
	    		showRefreshProgress();
	    }
		
	    // Volume keys adjust the music stream while this screen is in front.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this);
        ThemeApplier.apply(this);

  		// The display rotation at creation is kept in lastRotation.
  		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
  		if (display != null)
  			lastRotation = display.getRotation();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.audio_list_options_menu, menu);
		// Setup the menu item for sharing
        if (showShareMenu) {
        	// The share provider gets an intent from createShareIntent, built from what is playing
        	// at the moment the menu is created.
        	MenuItem shareItem = menu.findItem(R.id.share);
    		if (shareItem != null) {
    			ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
    			shareActionProvider.setShareHistoryFileName("share_history.xml");
    			shareActionProvider.setShareIntent(createShareIntent());
    		}
	    } else {
	    	menu.removeItem(R.id.share);
	    }
	    inflater.inflate(R.menu.default_options_menu, menu);
	    // The refresh item is kept only when needRefreshAction is set, and a spinner requested
	    // earlier is shown now that the item exists.
	    if (needRefreshAction) {
	    	refreshMenuItem = menu.findItem(R.id.refresh);
	    	if (progressPending)
	    		showRefreshProgress();
	    } else {
			refreshMenuItem = null;
	    	menu.removeItem(R.id.refresh);
	    }
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Each added item's id is the row position so onContextItemSelected can recover the track,
		// and the group id picks the action: 1 ringtone, 2 notification, 3 alarm, 4 share, 6 track
		// info. An invalid index gets no items at all.
		int position = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
    		AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			// The ringtone choice appears only where isPhone reports a phone.
			if (ringtoneEnabled && isPhone())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareContextEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// handled stays true for every matched group even when its action did nothing; unmatched
		// groups and an item id of -1 go to the superclass.
		boolean handled = true;
		int trackIndex = item.getItemId();
		if (trackIndex != -1) {
			Intent intent = null;
			// The item id is the row position stored by onCreateContextMenu; playlistOffset turns
			// it into a playlist index.
			int position = trackIndex + playlistOffset;
			
			switch(item.getGroupId()) {
			case 1:
				if (ringtoneEnabled)
					setRingtoneFromItem(position, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationEnabled)
					setRingtoneFromItem(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmEnabled)
					setRingtoneFromItem(position, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (shareContextEnabled) {
					if (playlist != null) {
						AudioItem audioItem1 = playlist.getItem(position);
						if (audioItem1 != null) {
							// Build message that describes the track
							String message = buildTrackDescription(audioItem1);
							
							// Set the default message if there is no current title
						    if (message.length() == 0) {
						    	// If the description is empty, the share text falls back to the
						    	// listening-to string with the screen title.
						    	message = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeId));
							}
							// Share using an intent
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
						} else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					if (intent != null)
						startActivity(intent);
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem1 = playlist.getItem(position);
					if (audioItem1 != null) {
						audioItem1.getType().isLiveStream();
						// The item is stored before showDialog so onPrepareDialog, which runs for
						// DIALOG_PROGRESS, knows what to fetch.
						trackInfoItem = audioItem1;
						showDialog(DIALOG_PROGRESS);
					}
				}
				break;
			case 11:
        		if (playlist != null) {
        			AudioItem audioItem = playlist.getItem(position);
        			// Only cacheable, non-live items are downloaded. With the cache service bound
        			// the call is direct; otherwise a DOWNLOAD intent starts the service, with
        			// autoplay true here and false in group 12.
        			if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
        				if (audioCacheService != null)
        					audioCacheService.download(audioItem.getUri(), false, true);
        				else {
        					Intent cacheIntent = new Intent(
        							"application.khassida.touba.com.AudioCache.action.DOWNLOAD",
        							null, getApplicationContext(), AudioCacheService.class);
        					cacheIntent.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getUri());
        					cacheIntent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
        					startService(cacheIntent);
        				}
        			}
        		}
				break;
			case 12:  
        		if (playlist != null) {
        			AudioItem audioItem = playlist.getItem(position);
        			if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
        				if (audioCacheService != null)
        					audioCacheService.download(audioItem.getUri(), false, false);
        				else {
        					Intent cacheIntent = new Intent(
        							"application.khassida.touba.com.AudioCache.action.DOWNLOAD",
        							null, getApplicationContext(), AudioCacheService.class);
        					cacheIntent.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getUri());
        					cacheIntent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
        					startService(cacheIntent);
        				}
        			}
        		}
				break;
			case 13:
        		// Cancelling needs the bound cache service; without it nothing happens.
        		if (playlist != null && audioCacheService != null) {
        			AudioItem audioItem = playlist.getItem(position);
        			if (audioItem != null)
        				audioCacheService.cancelDownload(audioItem.getUri());
        		}
				break;
			case 14:
				// Play the selected track 
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			case 16:
				// Pause the current track if needed
				if (audioService != null && playlist != null && isPlayingCurrentPlaylist() &&
						playlist.isCurrentIndex(position)) {
					// Pause and stop act only when the service plays this playlist and the chosen
					// row is its current track; auto-resume is turned off before the command is
					// sent.
					audioService.syncPlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
				break;
			case 17:				
				// Stop the current track if needed
				if (audioService != null && playlist != null && isPlayingCurrentPlaylist() &&
						playlist.isCurrentIndex(position)) {
					audioService.syncPlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
				break;
			case 18:
				// Reset the playback position of the track
				boolean refreshList = false;
				// For the current track the service seeks to 0 and any cached progress is cleared;
				// for another track only the cached progress is cleared, which needs the cache
				// service. The list redraws only when one of these ran.
				if (audioService != null && playlist != null) {
					if (isPlayingCurrentPlaylist() && playlist.isCurrentIndex(position)) {
						audioService.syncPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
						refreshList = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(position), 0);
						refreshList = true;
					}
				}
				if (refreshList) {
				   	BaseAdapter adapter = (BaseAdapter)getListAdapter();
				   	if (adapter != null)
				   		adapter.notifyDataSetChanged();
				}
				break;
			case 19:
		   		// Deletion goes to the bound cache service, or through a DELETE intent that starts
		   		// it.
		   		if (playlist != null) {
		   			AudioItem audioItem = playlist.getItem(position);
		   			if (audioItem != null) {
		   				if (audioCacheService != null)
		   					audioCacheService.deleteCached(audioItem.getUri());
		   				else {
		   					Intent cacheIntent = new Intent(
		   							"application.khassida.touba.com.AudioCache.action.DELETE",
		   							null, getApplicationContext(), AudioCacheService.class);
		   					cacheIntent.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getUri());
		   					startService(cacheIntent);
		   				}
		   			}
		   		}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else
			handled = super.onContextItemSelected(item);
		return handled;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialog.create(this);
			break;
		case DIALOG_TRACK_INFO:
			// The inflated view is kept in trackInfoView because onPrepareDialog fills it and
			// onSaveInstanceState reads its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogClickListenerB(this))
				.setOnCancelListener(new DialogCancelListenerB(this))
				.create();
			break;
		case DIALOG_PROGRESS:
			// An indeterminate spinner; cancelling it is handed to LegacyDialogCancelListener.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new LegacyDialogCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Fills the dialog only while showingTrackInfo is set and the view exists. Each of artist,
		// album, year, shoutcast and description shows its heading, line and text when the value
		// is non-empty and hides all three otherwise; a missing title shows the no-title string.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(R.string.track_has_no_title));
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// With a description, a LegacyScrollToEnd runnable is queued on the scroll
						// view rather than run at once.
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
							scrollView.post(new LegacyScrollToEnd(this, scrollView));
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_PROGRESS) {
			// For DIALOG_PROGRESS the fetch starts here and its task is kept in trackInfoTask so
			// onDestroy can cancel it: live streams use TrackInfoAsyncTask on the URI, assets
			// MetadataAsyncTask on the opened asset file, other items UrlLoadTask on the URI. With
			// no item, a TrackDetailErrorRunnable is posted instead.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					trackInfoItem = item;
					MetadataLoadedCallback shoutcastListener = new MetadataLoadedCallback(this, item);
					TrackInfoAsyncTask shoutcastTask = new TrackInfoAsyncTask(shoutcastListener);
					trackInfoTask = shoutcastTask;
					shoutcastTask.execute(new String[] { item.getUri() });
				} else {
					trackInfoItem = item;
					TrackInfoListener listener = new TrackDetailCallback(this, item);
					if (item.isAsset()) {
						MetadataAsyncTask assetTask = new MetadataAsyncTask(listener);
						trackInfoTask = assetTask;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// For example, folder "audio" and file "a.mp3" give "audio/a.mp3"; no
							// playlist yet, or a null or empty folder, leaves the file name alone.
							String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							// When the asset cannot be opened, the task and item are cleared and a
							// ResetTrackDetailRunnable is posted on the handler rather than run
							// inline.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null)
								handler.post(new ResetTrackDetailRunnable(this, item));
						}
					} else {
						UrlLoadTask fileTask = new UrlLoadTask(listener);
						trackInfoTask = fileTask;
						fileTask.execute(new String[] { item.getUri() });
					}
				}
			} else if (handler != null)
				handler.post(new TrackDetailErrorRunnable(this));
		}
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		// Stops the blink ticker and cancels a running detail fetch with interruption, then drops
		// the service, item and background image references.
		controlsFader.stop();
		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	// Activity results
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}
	
 	// Lifecycle
	
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
        
    	ActionBar actionBar = getSupportActionBar();
    	ActionBarHelper.updateActionBar(actionBar, themeId);
    	
		// The playback mode preference is reread on every start.
		playbackType = PodcastPreferences.getPlaybackMode(this);
		
		// Binding starts only when neither bound nor binding; the bind intent carries the START
		// action and player type 0.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;

			Intent intent = new Intent(
					"application.khassida.touba.com.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		IntentFilter filter;

        // Audio service receiver
        if (audioServiceReceiver == null) {
	        // Each receiver is created and registered only while its field is null; onStop
	        // unregisters and nulls it, so each start registers one of each.
	        filter = new IntentFilter("application.khassida.touba.com.broadcast.STATE_CHANGED");
	        filter.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
	        filter.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
	        filter.addAction("application.khassida.touba.com.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Audio53347$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null)
	        	registerReceiver(audioServiceReceiver, filter);
        }
        
        // Ringtone receiver
        if (setRingtoneReceiver == null) {
	        filter = new IntentFilter("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new Audio53347$SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null)
	        	registerReceiver(setRingtoneReceiver, filter);
        }
        
        // Playlist manager receiver
        if (playlistManagerReceiver == null) {
	        filter = new IntentFilter("application.khassida.touba.com.Audio53347.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("application.khassida.touba.com.Audio53347.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("application.khassida.touba.com.Audio53347.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("application.khassida.touba.com.Audio53347.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("application.khassida.touba.com.Audio53347.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Audio53347$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null)
	        	registerReceiver(playlistManagerReceiver, filter);
        }
        
        // Cache service and its receiver
        if (!playerReady)
        	bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        // The cache receiver gets its activity through the field, as it has no constructor taking
        // one.
        if (cacheReceiver == null) {
	        filter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
	        filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
	        filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
	        filter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        cacheReceiver = new Audio53347$AudioCacheServiceReceiver();
	        cacheReceiver.activity = this;
	        registerReceiver(cacheReceiver, filter);
        }
        
        // Controls are redrawn at once; until the service is bound, refreshPlayerUi just disables
        // the seek bar.
        refreshPlayerUi();
 	}

	@Override
    protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving.
		if (playlistIsExpandable && !Audio53347_PlaylistManager.isSaving(this))
			savePlaylist();
		
		if (ringtoneTask != null) {
			ringtoneTask.cancel(true);
			ringtoneTask = null;
		}
		// The audio connection is unbound and both flags cleared so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
        	serviceBound = false;
        	serviceBinding = false;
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
		
		if (playerReady) {
			unbindService(cacheConnection);
			playerReady = false;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// The cached title view and seek bar are dropped so later use looks them up again, and the
		// refresh spinner is cleared.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		
		ActivityHooks.onStop(this);		
 	}
	
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		
		super.onPause();
		
		// Save state
		savePlaylistState();

	    // Cleared on each pause; only onRetainNonConfigurationInstance sets it.
	    retainingInstance = false;
	}

	@Override
	protected void onUserLeaveHint () {
		AudioService service = audioService;
	}
	
	@Override
	protected void onRestart () {
		super.onRestart();
		if (playlistIsExpandable) {
        	ActivityHooks.onRestart();
        	// For expandable playlists the manager's stored status picks the step: EXPANDED
        	// rebuilds from resources, SAVED reloads the file if it is at most one day old (1000 *
        	// 60 * 60 * 24 = 86,400,000 ms), and any other status does nothing.
        	PlaylistStatus status = Audio53347_PlaylistManager.getStoredStatus(this);
        	if (status == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
        	} else if (status == PlaylistStatus.SAVED) {
        		loadPlaylist(1000 * 60 * 60 * 24);
        	}
		}
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		// Scroll state from onSaveInstanceState or onRestoreInstanceState is applied once, then
		// dropped.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(STATE_LIST_STATE, listState);
		if (trackInfoItem != null) {
			outState.putParcelable(STATE_GETTING_TRACK_INFO, trackInfoItem);
		}
		outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The dialog's scroll offset is written only while it is showing; otherwise the key is
		// absent and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(STATE_TRACK_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(STATE_TRACK_TITLE, trackInfoTitle);
		outState.putString(STATE_TRACK_ALBUM, trackInfoAlbum);
		outState.putString(STATE_TRACK_ARTIST, trackInfoArtist);
		outState.putString(STATE_TRACK_YEAR, trackInfoYear);
		outState.putString(STATE_TRACK_SHOUTCAST, trackInfoShoutcast);
		outState.putString(STATE_TRACK_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(STATE_PROGRESS_PENDING, progressPending);
		outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);
		outState.putString(STATE_STATUS_TEXT, statusText);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(STATE_LIST_STATE);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackPosition = position + playlistOffset;
		// A negative index is ignored, though the click still reaches the superclass.
		if (trackPosition >= 0)
			playTrack(trackPosition);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = true;
	    // handled false passes the item on to ActionBarHelper and then the superclass; shuffle
	    // items do so even after changing the mode, and repeat items do so when there is no
	    // playlist.
	    switch (item.getItemId()) {
	        case R.id.stop:
	    	   	if (audioService != null)
	        		startService(new Intent(audioService.getStopAction(),
	        				null, this, audioService.getClass()));
	        	break;
	        case R.id.refresh:
	    	   	savePlaylistState();
	        	expandPlaylist();
	        	break;
	        case R.id.share:
	        	startActivity(createShareIntent());
	        	break;
	        case R.id.shuffle_mode_on:
	        	setShuffleMode(PlaylistMode.SHUFFLE, null);
	        	// Also passed on to the default handling
	        	handled = false;
	        	break;
	        case R.id.shuffle_mode_off:
	        	setShuffleMode(PlaylistMode.SEQUENTIAL, null);
	        	handled = false;
	        	break;
	        case R.id.repeat_mode_off:
	        	if (playlist != null)
	        		setRepeatMode(RepeatMode.OFF, null);
    			else
    				handled = false;
	        	break;
	        case R.id.repeat_mode_single:
	        	if (playlist != null)
	        		setRepeatMode(RepeatMode.ONE_TRACK, null);
    			else
    				handled = false;
	        	break;
	        case R.id.repeat_mode_all:
	        	if (playlist != null)
	        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
    			else
    				handled = false;
	        	break;
	        case R.id.goto_current_track:
	            if (playlist != null) {
	            	AudioService service = audioService;
	            }
	            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
	        default:
	            handled = false;
	            break;
	    }
	    return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				// The submenu item matching the stored mode is checked, so the menu follows
				// preferences rather than the playlist.
				int itemId = getShuffleMode() == PlaylistMode.SEQUENTIAL ?
					R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				menuItem = subMenu.findItem(itemId);
				if (menuItem != null)
					menuItem.setChecked(true);
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				int itemId;
				switch(getRepeatMode()) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				default:
					itemId = R.id.repeat_mode_off;
					break;
				}
				menuItem = subMenu.findItem(itemId);
				if (menuItem != null)
					menuItem.setChecked(true);
			}
		}
        return super.onPrepareOptionsMenu(menu);
    }
	
	// Private methods
	private String buildTrackDescription(AudioItem item) {
		// Builds "title (artist, album, year)" leaving out empty parts, appends the URI when it is
		// shareable, and wraps the result in the listening-to string. For example, title "A",
		// album "B", year "1999" and no artist give "A (B, 1999)". Without a title the URI alone
		// is used, or an empty string.
		String description;
		if (item != null) {
			description = item.getTitle();
			if (description != null && description.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String details = description + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum)
							details = details + ", " + album;
						if (hasYear)
							details = details + ", " + year;
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear)
							details = details + ", " + year;
					} else if (hasYear) {
						details = details + year;
					}
					description = details + ")";
				}
				if (item.hasShareableUri()) {
					if (description.length() > 0)
						description = description + " ";
					description = description + item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0)
					description = item.getUri();
				else
					description = "";
			}
		} else
			description = "";
		return getString(R.string.listening_to, description);
	}

	private String getRingtoneTypeLabel(int type) {
		String typeLabel = null;
		// Any type other than ringtone, notification or alarm throws IllegalArgumentException.
		switch(type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeLabel = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeLabel = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeLabel = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeLabel;
	}
	
	private boolean isPhone() {
	   	TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	   	// A missing telephony service counts as a phone; only an explicit PHONE_TYPE_NONE gives
	   	// false.
	   	if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
	   		return true;
	   	return false;
	}
	
	private void setRingtoneFromItem(int position, int type) {
		String status = Environment.getExternalStorageState();
		// Needs mounted external storage, a playlist, a valid index, a non-live item and, for the
		// ringtone type, a phone; each failure shows its own toast, and success hands the item,
		// playlist folder and type to SetRingtoneService.
		if (Environment.MEDIA_MOUNTED.equals(status)) {
        	if (playlist != null) {
        		AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
        		if (audioItem != null) {
        			if (audioItem.getType().isLiveStream()) {
        				Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
        						getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
        			} else if (isPhone() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
        			} else
        				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        		} else
        			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        	} else
        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
	}

	private void loadPlaylist(long maxAgeMillis) {
		// Asks the playlist manager to load the saved JSON file no older than maxAgeMillis; the
		// manager's replies are handled by the playlist receiver.
		Intent intent = new Intent("application.khassida.touba.com.Audio53347.PlaylistManager.action.LOAD",
				null, this, Audio53347_PlaylistManager.class);
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio53347_playlist.json");
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	void updateListView(ListView listView) {
		if (listView != null) {
			// The adapter is created once and afterwards reused with the new playlist.
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio53347));
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			// The scroll position stored by savePlaylistState is reapplied after each update.
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt(PREF_LIST_INDEX, 0);
				int top = preferences.getInt(PREF_LIST_TOP, 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (playlistNeedsSync && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so track 0 starts when the service is stopped, or when
				// it is paused on a different playlist.
				if (audioService.isStopped() || audioService.isPaused() && !samePlaylist)
					playTrack(0);
				playlistNeedsSync = false;
			}
		}
	}

	void updateShuffleIndicator(PlaylistMode mode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (mode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	private void setShuffleMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			// Switching to SHUFFLE also reorders the shown playlist at once.
			if (mode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			// The service's playlist is shuffled on its own only when there is no shown playlist
			// or isSameAs reports it differs from the shown one, which was already shuffled above.
			if (mode == PlaylistMode.SHUFFLE && (playlist == null || !servicePlaylist.isSameAs(playlist)))
				servicePlaylist.shuffle();
		}
		updateShuffleIndicator(mode);
		// The mode name goes to the shared AudioActivity preferences, where getShuffleMode reads
		// it back.
		SharedPreferences preferences = getSharedPreferences("application.khassida.touba.com.AudioActivity", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	private void setRepeatMode(RepeatMode mode, String message) {
		// The service gets the repeat mode through its own setter, while shuffle goes through the
		// service's playlist.
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		updateRepeatIndicator(mode);
		SharedPreferences preferences = getSharedPreferences("application.khassida.touba.com.AudioActivity", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			// A single Toast is created lazily and reused for every message.
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// Pause shows only when playing and the service plays this playlist; the two buttons
		// always get opposite visibility.
		boolean showPause = playing && isPlayingCurrentPlaylist();
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	boolean isCached(String uri) {
		// True only with a bound cache service, a non-empty URI and an existing file at the
		// service's cache path.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	void syncServicePlaylist(Playlist newPlaylist) {
		// Hands newPlaylist to the service and syncs it. When the service's playlist is not
		// identical to the shown one but is the same playlist as newPlaylist, the service's
		// current track is carried over; when it is a different playlist altogether, the method
		// returns without touching the service.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.lock();
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					// Only a newer version of the service's playlist replaces it
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;
					// For example, if the service's index 3 still holds its current item, 3 is
					// kept; if index 3 now holds another item, that item is searched in
					// newPlaylist by item, then by URI, and -1 from both leaves newPlaylist's
					// index unchanged.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 ||
							!AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(audioItem.getUri());
						} else
							index = -1;
					}
					// Keep the service's current track selected in the new playlist
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The service's player state is copied into the new playlist whenever the service
				// has a playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}
	
	final void setTrackTitle(String title) {
		// statusText is updated even when the view is missing, so saved state and the receivers
		// see the latest title.
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
    	if (trackTitleView != null)
    		trackTitleView.setText(title);
	}

	void setCurrentTime(String timeString) {
       	if (currentTimeView == null)
       		currentTimeView = (TextView)findViewById(R.id.time_current);
    	if (currentTimeView != null)
    		currentTimeView.setText(timeString);
	}

	private void setTotalTime(String timeString) {
       	if (totalTimeView == null)
       		totalTimeView = (TextView)findViewById(R.id.time_total);
    	if (totalTimeView != null)
    		totalTimeView.setText(timeString);
	}

	void playTrack(int position) {
		// The index is set on the playlist before the service receives it, so the playlist and the
		// TRACK_INDEX extra agree.
		if (playlist != null)
			playlist.setCurrentIndex(position);
		
    	// The item is read through the list adapter at the same position; without an item or a
    	// service nothing is sent.
    	AudioItem item = (AudioItem)getListAdapter().getItem(position);
    	if (item != null && audioService != null) {
    		audioService.setPlaylist(playlist);
    		audioService.syncPlaylist();
    		audioService.setAutoResume(false);
    		Intent intent = new Intent(audioService.getPlayAction(),
    				null, this, audioService.getClass());
   			intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", position);
   			startService(intent);
    	    // Clearing the cached title view lets refreshPlayerUi set the title from the service's
    	    // now-playing text.
    	    trackTitleView = null;
			// When unbound, the play intent doubles as the bind intent.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlayerUi();
			}
    	}
	}

	final void expandPlaylist() {
		Intent intent = new Intent("application.khassida.touba.com.Audio53347.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio53347_PlaylistManager.class);
		// A playlist with only id, modes and owner is registered as the manager's current
		// playlist; the manager gets the four resource array ids and the file name with
		// save-after-expanding set, and the playlist receiver later reads the manager's current
		// playlist.
		Playlist expandedPlaylist = new PlaylistBuilder(this)
			.setId("Audio53347/playlist_405191_387549_53347")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName())
			.build();
		if (expandedPlaylist != null) {
			Audio53347_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio53347_track_files);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio53347_track_titles);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio53347_track_descriptions);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio53347_track_types);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio53347_playlist.json");
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until the receiver sees PLAYLIST_EXPANDED or ERROR_EXPANDING, or
			// until onStop.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		// The stored name wins and defaults to OFF when absent; valueOf throws if it names no
		// constant. The playlist, service and OFF fallbacks are used only when no preferences
		// object is returned.
		SharedPreferences preferences = getSharedPreferences("application.khassida.touba.com.AudioActivity", 0);
		if (preferences != null)
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (repeatMode == null) {
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}

	final PlaylistMode getShuffleMode() {
		PlaylistMode shuffleMode = null;
		SharedPreferences preferences = getSharedPreferences("application.khassida.touba.com.AudioActivity", 0);
		// Same order as getRepeatMode, with SEQUENTIAL as the default name.
		if (preferences != null)
			shuffleMode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		if (shuffleMode == null) {
			if (playlist != null)
				shuffleMode = playlist.getPlaylistMode();
			else if (audioService != null)
				shuffleMode = audioService.getPlaylistMode();
			else
				shuffleMode = PlaylistMode.SEQUENTIAL;
		}
		return shuffleMode;
	}

	private void savePlaylistState() {
		// For example, with row 5 first and its top 12 pixels above the list edge, index 5 and top
		// -12 are stored, and updateListView's setSelectionFromTop(5, -12) restores that offset.
		// The playlist's state and current index are stored too.
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt(PREF_LIST_INDEX, firstVisiblePosition);
				editor.putInt(PREF_LIST_TOP, top);
				if (playlist != null) {
					editor.putString(PREF_PLAYLIST_STATE, playlist.getState().name());
					editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingCurrentPlaylist() {
		// Receivers and controls use this to tell playback of this screen's playlist from any
		// other.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private Intent createShareIntent() {
		String message = "";
		// With a track loaded, the text is the now-playing text (unless empty or the no-track
		// string) plus a shareable URI; else the playlist's current item through
		// buildTrackDescription; an empty result falls back to listening-to with the screen title.
		if (audioService != null && audioService.isTrackLoaded()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
				message = getString(R.string.listening_to, nowPlaying);
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasShareableUri()) {
				if (message.length() > 0)
					message = message + " ";
				message = message + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			message = buildTrackDescription(playlist.getCurrentItem());
		}
		String shareText = message.length() == 0 ?
				getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : message;
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	private void showRefreshProgress() {
		// With no refresh item yet, the request is remembered in progressPending for
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			// Shown once the options menu has been created
			progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressPending = false;
	}

	final void refreshPlayerUi() {
		// Enables and fills the seek bar and times only when the service plays this playlist, else
		// disables it; a position or duration of -1 shows as 0:00.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isTrackLoaded()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1)
						setTotalTime(TimeFormatter.format(duration));
					else
						setTotalTime("0:00");
					// The progress runnable is queued 1000 ms ahead only while the service is
					// playing.
					if (audioService.isPlaying())
						seekBar.postDelayed(progressRunnable, 1000L);
				} else
					seekBar.setProgress(0);
				// A new seek listener is attached on every refresh.
				seekBar.setOnSeekBarChangeListener(new LegacySeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else
				seekBar.setEnabled(false);
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("application.khassida.touba.com.Audio53347.PlaylistManager.action.SAVE",
				null, this, Audio53347_PlaylistManager.class);
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio53347_playlist.json");
		// The manager saves the playlist it holds as current, so the shown one is registered
		// first.
		Audio53347_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
	    	switch (view.getId()) {
		    case R.id.play:
		    	if (audioService != null) {
		    		// Play hands the shown playlist to the service and plays its current index, or
		    		// index 0 with no playlist.
		    		audioService.setPlaylist(playlist);
		    		audioService.syncPlaylist();
		    		Intent intent = new Intent(audioService.getPlayAction(),
		    				null, this, audioService.getClass());
	    			intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX",
	    					playlist != null ? playlist.getCurrentIndex() : 0);
	    			intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
	    			startService(intent);
		    	}
		    	break;
		    case R.id.pause:
		    	if (audioService != null)
		    		startService(new Intent(audioService.getPauseAction(),
	    				null, this, audioService.getClass()));
		    	break;
		    case R.id.stop:
		    	if (audioService != null)
		    		startService(new Intent(audioService.getStopAction(),
	    				null, this, audioService.getClass()));
	    		break;
		    case R.id.prev:
		    	// If the service plays this playlist it moves tracks; otherwise only the
		    	// playlist's current index moves and the rows redraw.
		    	if (isPlayingCurrentPlaylist())
		    		startService(new Intent(audioService.getPreviousAction(),
	    				null, this, audioService.getClass()));
		    	else if (playlist != null) {
		    		playlist.previous();
        		   	BaseAdapter adapter = (BaseAdapter)getListAdapter();
        		   	if (adapter != null)
        		   		adapter.notifyDataSetChanged();
		    	} else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
		    	break;
		    case R.id.next:
		    	if (isPlayingCurrentPlaylist())
		    		startService(new Intent(audioService.getNextAction(),
	    				null, this, audioService.getClass()));
		    	else if (playlist != null) {
		    		playlist.next(AdvanceReason.MANUAL);
        		   	BaseAdapter adapter = (BaseAdapter)getListAdapter();
        		   	if (adapter != null)
        		   		adapter.notifyDataSetChanged();
		    	} else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
		    	break;
		    case R.id.indicator_shuffle_box:
		    	if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
		    		setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
		    	} else {
		    		setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		    	}
		    	break;
		    case R.id.indicator_repeat_box:
		    	// Each tap advances OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast.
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
		    	break;
	    	}
		}
	}

	// Accessors that the helper classes call
	static boolean access$3900() {
		// defaultEnabled is initialised true and not assigned elsewhere in this class.
		return defaultEnabled;
	}

	/** The log tag that the audio service uses for this screen. */
	static String access$4600() {
		return Audio53347.class.getSimpleName();
	}

	static String formatTime(int seconds) {
		return TimeFormatter.format(seconds);
	}

	static String access$3000(int seconds) {
		return formatTime(seconds);
	}

	/**
	 * These clear detail-fetch state: the task here, the dialog scroll offset and the item below.
	 */
	static void access$4400(Audio53347 audio) {
		audio.trackInfoTask = null;
	}

	static void access$4800(Audio53347 audio) {
		audio.trackInfoScrollY = 0;
	}

	static void access$5100(Audio53347 audio) {
		audio.trackInfoItem = null;
	}

	static void access$5600(Audio53347 audio, String time) {
		audio.setCurrentTime(time);
	}

	static void access$6400(Audio53347 audio) {
		audio.controlsFader.startBlinking();
	}

	static void access$6700(Audio53347 audio) {
		audio.updateShuffleIndicator(audio.getShuffleMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	/**
	 * Starts the first track, as updateListView does for a pending sync.
	 */
	static void access$7200(Audio53347 audio) {
		audio.playTrack(0);
	}

	static void access$7300(Audio53347 audio) {
		audio.playlistNeedsSync = false;
	}

	static void access$7400(Audio53347 audio) {
		audio.audioCacheService = null;
	}
}
