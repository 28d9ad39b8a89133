/*
 * Runs a track list screen with a player bar (play, pause, previous, next, shuffle, repeat and a
 * seek bar), plus options and context menus that set sounds, share text, show track info and act
 * on cached copies. Playback is delegated to a bound AudioService and caching to a bound
 * AudioCacheService. The screen calls them directly when bound and sends startService intents
 * otherwise, and it learns of changes through four broadcast receivers registered in onStart and
 * removed in onStop. The playlist comes either straight from resource arrays or, when it is
 * expandable, from Audio52283_PlaylistManager, which hands results back through its static current
 * playlist plus a broadcast. Shuffle and repeat modes persist in shared preferences and are
 * applied again to every playlist that arrives.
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
 * Extends the ActionBarSherlock list activity, so getListView and getListAdapter hold the track
 * rows, and is itself the click listener for the player bar buttons and the shuffle and repeat
 * indicator boxes.
 */
public class Audio52283 extends SherlockListActivity
	implements View.OnClickListener {

	/**
	 * Root of the track info dialog layout, inflated in onCreateDialog(2); onPrepareDialog and
	 * onSaveInstanceState look up its title, field and scroll views.
	 */
	private View trackInfoView;
	
	/**
	 * True while the track info dialog is meant to be up; when true it also makes onCreate pass a
	 * max age of 0 instead of one day to the playlist load.
	 */
	boolean showingTrackInfo; // saved/restored
	
	/**
	 * Vertical scroll of the info dialog's scroll view, captured on save and carried across
	 * recreation; access$4800 resets it to 0.
	 */
	int trackInfoScrollY;
	
	/**
	 * Track whose info is being fetched; onPrepareDialog(3) starts a lookup only while this is
	 * non-null and posts an error runnable otherwise.
	 */
	AudioItem pendingTrackInfoItem; // saved/restored
	
	/**
	 * Running info lookup (live, asset or URL variant), kept so onDestroy can cancel it.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * True when the track resources call for the playlist manager; the list then arrives by
	 * broadcast, a refresh action is offered and onStop saves the playlist.
	 */
	private boolean playlistExpandable;

	/**
	 * When set, the next refreshList may start track 0 on the service; onCreate clears it and
	 * refreshList clears it after checking.
	 */
	boolean pendingListScroll;

	/**
	 * Added to list positions to get playlist indices, both for row clicks and in the context
	 * menu.
	 */
	private int listOffset;

	/**
	 * Playlist behind the list and the player bar; null until onCreate builds it or a
	 * PlaylistManagerReceiver broadcast delivers it.
	 */
	Playlist playlist;

	/**
	 * Cancelled and dropped in onStop if present.
	 */
	private LoadTask loadTask;

	private PlaylistManagerReceiver playlistManagerReceiver;

	private static boolean defaultEnabled = true;

	/**
	 * -1 means not looked up yet; onCreate fills it once from ActionBarHelper, and it feeds the
	 * title and the share fallback text.
	 */
	int themeId = -1;

	/**
	 * Shared by all instances; supplies the theme id for the gallery action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	RingtoneTask pendingTask;
	
	/**
	 * Playback mode, read again from PodcastPreferences on each onStart.
	 */
	private PlaybackMode sourceType = PlaybackMode.STREAM;
	
	/**
	 * One toast reused by showToast, so a new message replaces the one on screen instead of
	 * queueing behind it.
	 */
	private Toast toast = null;
	
	/**
	 * Set when a bind to AudioService is requested and cleared in onStop, so onStart does not bind
	 * a second time while the first bind is outstanding.
	 */
	private boolean serviceBindPending = false;
	
	/**
	 * Each of these flags gates both the matching context menu entry and its handler; all start
	 * true.
	 */
	private boolean ringtoneEnabled = true;

	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	/**
	 * Decides whether the options menu keeps its share action or removes it.
	 */
	private boolean shareMenuEnabled = true;

	/**
	 * Set true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean retainingInstance;
	
	/**
	 * onDestroy clears its drawables so the view stops holding the loaded background image.
	 */
	private ImageView backgroundImage;

	/**
	 * Refresh item from the last menu inflation, or null when the menu has none or has not been
	 * built; the progress spinner is shown through it.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Whether the options menu keeps the refresh item; it is set only for an expandable playlist.
	 */
	private boolean needRefreshAction;

	/**
	 * Spinner request that arrived before refreshMenuItem existed; onCreateOptionsMenu honours it
	 * once the item is found.
	 */
	private boolean showRefreshProgress; // saved/restored
	
	/**
	 * List scroll state from the bundle, applied and cleared in onResume.
	 */
	private Parcelable listState; // saved/restored
	
	private int lastRotation = -1;

	/**
	 * The play and pause buttons are found lazily, and updatePlayPauseButtons shows them one at a
	 * time.
	 */
	private ImageButton playButton;

	private ImageButton pauseButton;

	private TextView totalTimeView;

	private TextView trackTitleView;

	/**
	 * Current-time label; setCurrentTime looks it up lazily, and it is made visible again whenever
	 * the ticker is stopped.
	 */
	TextView currentTimeView;

	/**
	 * Looked up again on each updateSeekBar and set to null in onStop, so a view from before a
	 * stop is never reused.
	 */
	SeekBar seekBar;

	/**
	 * Started while the player is paused and stopped on Preparing, Playing and Stopped; it drives
	 * the blink runnable for the time display.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new IndicatorBlinkRunnable2(this));

	/**
	 * Posted on the seek bar one second after updateSeekBar while progress is active.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable52283(this);

	private SetRingtoneReceiver setRingtoneReceiver;

	private AudioServiceReceiver audioServiceReceiver;

	private AudioCacheServiceReceiver cacheServiceReceiver;
	
	/**
	 * Main-thread handler that posts track info results and errors out of onPrepareDialog.
	 */
	private final Handler mainHandler = new Handler();

	/**
	 * Connection callbacks for the player and cache services; onStart passes them to bindService
	 * and onStop to unbindService.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection22(
			this);

	private ServiceConnection cacheConnection = new CacheServiceConnection22(
			this);
	
	/**
	 * Bound player service or null; each use in this class checks for null first.
	 */
	AudioService audioService;
	
	/**
	 * Bound cache service or null; when null, cache actions fall back to intents sent to
	 * AudioCacheService.
	 */
	AudioCacheService audioCacheService;
	
	/**
	 * Last text put in the track title; it is saved as StatusText and shown again in onCreate.
	 */
	String statusText; // saved/restored

	/**
	 * Guards the cache service bind: onStart binds only while this is false, and onStop unbinds
	 * and clears it when it is true.
	 */
	boolean hasStarted;

	/**
	 * True while the audio service is bound; onStop unbinds only then and resets both bind flags.
	 */
	boolean serviceBound = false;

	boolean pendingStart = false;
	
	/**
	 * Gates the seek bar, the routing of previous and next, and all broadcast handling: each needs
	 * the service to exist and its playlist to match this screen's.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return (audioService != null) && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	// true when the cache service has a local copy of the given uri
	boolean isCached(String uri) {
		// A null or empty uri, or an unbound cache service, counts as not cached; otherwise it is
		// a plain file existence test on the path the service reports.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachedFilePath(uri)).exists();
	}

	/**
	 * Refreshes the seek bar, times, title and buttons from the service. The bar is enabled only
	 * while the service plays this playlist; otherwise it is disabled and left as it is.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPlaying()) {
					// Max is the duration and progress is the position, so the thumb sits at the
					// fraction position / duration along the bar.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int pos = audioService.getPosition();
					// -1 from getPosition means there is no position yet, so the bar and label
					// fall back to 0 and 0:00; a -1 duration likewise shows 0:00.
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int dur = audioService.getDuration();
					if (dur != -1) {
						setTotalTime(TimeFormatter.format(dur));
					} else {
						setTotalTime("0:00");
					}
					// While progress is active, progressRunnable is scheduled 1000 ms later for
					// the next update.
					if (audioService.isProgressActive()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					// When not playing, the thumb returns to the start but the bar stays enabled.
					seekBar.setProgress(0);
				}
				// A new SeekListener2 is attached on each call and replaces any earlier listener.
				seekBar.setOnSeekBarChangeListener(new SeekListener2(this));
				updatePlayPauseButtons(audioService.isProgressActive());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The player bar lives in a stub that is inflated here; if inflation yields nothing, the
		// stub is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the ids from their own layout and
			// the findViewById calls below can reach play, pause and the rest.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView v = (TextView) inflated.findViewById(R.id.track_title);
				if (v != null) {
					// A color that ColorParser rejects leaves the title in its default color.
					try {
						v.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// Each control is optional in the layout; a missing one is skipped rather than causing a
		// failure.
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
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		// Looked up only once; a value that is already set is kept.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.applyTheme(actionBar, false, themeHelper.getThemeId(
					this, "gallery"));
			ActionBarHelper.applyTitle(this, actionBar, themeId);
		}

		ListView lv = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(lv);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(
					backgroundImage,
					getResources(),
					R.drawable.audio52283_background_image);
		}
		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			// 0x7F333333 is ARGB: alpha 0x7F (127 of 255, about half opaque) over dark grey, laid
			// over the background image.
			background.setBackgroundColor(0x7F333333);
		}

		// Marks that a track info lookup was in flight before recreation, so the playlist load
		// below passes a max age of 0 instead of one day.
		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				restoringTrackInfo = true;
			}
			// These fields feed onPrepareDialog(2) when the info dialog is shown again after
			// recreation.
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The title view is refreshed only when a status was saved.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingListScroll = false;
		// While the manager is loading or expanding, its broadcast will deliver the playlist, so
		// no new request is made.
		if (!Audio52283_PlaylistManager.isLoadingOrExpanding(this)) {
			// loadFromResources reports whether the resource arrays call for manager-based
			// loading; the other branch builds the list synchronously and shows it at once.
			playlistExpandable = Playlist.loadFromResources(this, R.array.Audio52283_track_types, R.array.Audio52283_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long cacheMaxAge = 0;
				if (!showingTrackInfo && !restoringTrackInfo) {
					// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; with the info dialog showing
					// or pending, 0 is passed instead.
					cacheMaxAge = 24 * 60 * 60 * 1000L;
				}
				loadPlaylist(cacheMaxAge);
			} else {
				// The name, owner and load mode match those used by expandPlaylist, and the
				// persisted shuffle and repeat modes are applied at build time.
				playlist = new PlaylistBuilder(this).setName(
						"Audio52283/playlist_405191_387549_52283").fromResources(
						this,
						R.array.Audio52283_track_files,
						R.array.Audio52283_track_titles,
						R.array.Audio52283_track_descriptions,
						R.array.Audio52283_track_types).setLoadMode(
						PlaylistLoadMode.AUTOMATIC).setPlaylistMode(
						getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(
						this.getClass().getName()).build();
				refreshList(lv);
			}
		} else {
			// A fresh start has no bundle to restore these flags from, so they are recomputed;
			// after recreation the saved values are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.loadFromResources(this, R.array.Audio52283_track_types, R.array.Audio52283_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio52283_PlaylistManager.isExpanding(this)) {
				// Shows the spinner, or stores the request until the menu exists.
				showRefreshProgressIcon();
			}
		}

		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this);

		ThemeApplier.apply(this);
		// Records the current screen rotation.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}
	
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		progressTicker.stop();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.applyTheme(actionBar, themeId);

		sourceType = PodcastPreferences.getPlaybackMode(this);

		// serviceBindPending blocks a second bind while the first connection is still outstanding.
		if (!serviceBound && !serviceBindPending) {
			serviceBindPending = true;
			Intent startIntent = new Intent(
					"application.khassida.touba.com.audio.action.START", null,
					this, AudioService.class);
			// PLAYER_TYPE 0 is sent both here and with the play button's intent.
			startIntent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
			bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
		}
		if (!hasStarted) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		// Covers the cache service's status change, downloaded, deleted and error broadcasts.
		if (cacheServiceReceiver == null) {
			IntentFilter intf = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
			intf.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
			intf.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
			intf.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
			cacheServiceReceiver = new AudioCacheServiceReceiver();
			cacheServiceReceiver.activity = this;
			registerReceiver(cacheServiceReceiver, intf);
		}
		if (audioServiceReceiver == null) {
			IntentFilter intf = new IntentFilter();
			intf.addAction("application.khassida.touba.com.broadcast.STATE_CHANGED");
			intf.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intf.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
			intf.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
			intf.addAction("application.khassida.touba.com.broadcast.ERROR");
			// Adding CATEGORY_DEFAULT lets broadcasts that carry that category match this filter
			// as well.
			intf.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intf);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter intf = new IntentFilter();
			intf.addAction("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
			intf.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
			intf.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intf);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intf = new IntentFilter();
			intf.addAction("application.khassida.touba.com.Audio52283.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intf.addAction("application.khassida.touba.com.Audio52283.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intf.addAction("application.khassida.touba.com.Audio52283.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intf.addAction("application.khassida.touba.com.Audio52283.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intf.addAction("application.khassida.touba.com.Audio52283.PlaylistManager.broadcast.ERROR");
			intf.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intf);
			}
		}
		// If audioService is still null at this point, this call only disables the seek bar.
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Audio52283_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindPending = false;
		}
		if (hasStarted) {
			unbindService(cacheConnection);
			hasStarted = false;
		}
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
		// Cached views are dropped so setTrackTitle and updateSeekBar look them up again after a
		// restart.
		trackTitleView = null;
		seekBar = null;
		// hideRefreshProgressIcon also clears showRefreshProgress, so no spinner request carries
		// across the stop.
		hideRefreshProgressIcon();
		ActivityHooks.onStop(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		savePlaylistState();
		retainingInstance = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (!playlistExpandable) {
			return;
		}
		ActivityHooks.onRestart();
		PlaylistStatus status = Audio52283_PlaylistManager.getStatus(this);
		if (status == PlaylistStatus.EXPANDED) {
			expandPlaylist();
		} else if (status == PlaylistStatus.SAVED) {
			long cacheMaxAge = 24 * 60 * 60 * 1000L; // 1 day
			loadPlaylist(cacheMaxAge);
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Sends a LOAD request for Audio52283_playlist.json with the age limit in MAX_AGE_MILLISECS.
	 * PlaylistManagerReceiver installs the result on PLAYLIST_LOADED and falls back to
	 * expandPlaylist on PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long cacheMaxAgeMillis) {
		Intent msg = new Intent(
				"application.khassida.touba.com.Audio52283.PlaylistManager.action.LOAD",
				null,
				this,
				Audio52283_PlaylistManager.class);
		msg.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio52283_playlist.json");
		msg.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheMaxAgeMillis);
		startService(msg);
	}
	
	/**
	 * The playlist is set as the manager's static current playlist before the SAVE intent is sent;
	 * the intent itself carries only the file name.
	 */
	final void savePlaylist() {
		Intent msg = new Intent(
				"application.khassida.touba.com.Audio52283.PlaylistManager.action.SAVE",
				null,
				this,
				Audio52283_PlaylistManager.class);
		msg.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio52283_playlist.json");
		Audio52283_PlaylistManager.setCurrentPlaylist(playlist);
		startService(msg);
	}

	/**
	 * Builds an empty playlist with the current name, owner and modes, parks it as the manager's
	 * current playlist, and sends EXPAND with the four resource array ids, the file name and
	 * SAVE_AFTER_EXPANDING set to true. The PLAYLIST_EXPANDED handler makes no save call of its
	 * own.
	 */
	final void expandPlaylist() {
		Intent msg = new Intent(
				"application.khassida.touba.com.Audio52283.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audio52283_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this).setName(
				"Audio52283/playlist_405191_387549_52283").setLoadMode(
				PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(
				getRepeatMode()).setOwner(this.getClass().getName()).build();
		// When the build returns null, an error toast shows and the current list is redrawn.
		if (newPlaylist == null) {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView lv = getListView();
			refreshList(lv);
		} else {
			Audio52283_PlaylistManager.setCurrentPlaylist(newPlaylist);
			msg.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID", R.array.Audio52283_track_files);
			msg.putExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio52283_track_titles);
			msg.putExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio52283_track_descriptions);
			msg.putExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio52283_track_types);
			msg.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio52283_playlist.json");
			msg.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(msg);
			// The spinner is hidden again by the EXPANDED broadcast, by an ERROR_EXPANDING error,
			// or by onStop.
			showRefreshProgressIcon();
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks the instance as passing through a configuration change; onPause resets the flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater factory = getSupportMenuInflater();
		factory.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				// createShareIntent is evaluated once here, when the menu is built, so it reflects
				// playback at that moment.
				ShareActionProvider prov = (ShareActionProvider) shareMenuItem.getActionProvider();
				String historyFileName = "share_history.xml";
				prov.a(historyFileName);
				prov.a(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		factory.inflate(R.menu.default_options_menu, menu);
		// refreshMenuItem is kept only when refresh applies, and a spinner requested earlier
		// through showRefreshProgress is shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showRefreshProgress) {
				showRefreshProgressIcon();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, 
						audioService.getClass()));
			}
			consumed = true;
			break;
		case R.id.refresh:
			// Refresh saves the scroll position first and then expands the playlist again from
			// resources.
			savePlaylistState();
			expandPlaylist();
			consumed = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			consumed = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null /* notification */);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null /* notification */);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null /* notification */);
				consumed = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null /* notification */);
				consumed = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null /* notification */);
				consumed = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			consumed = true;
			break;
		}
		return consumed || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		com.actionbarsherlock.view.MenuItem sm = menu.findItem(R.id.shuffle_mode);
		if (sm != null) {
			com.actionbarsherlock.view.SubMenu smenu = sm.getSubMenu();
			if (smenu != null) {
				int modeId = (getShuffleMode() == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				com.actionbarsherlock.view.MenuItem mitem = smenu.findItem(modeId);
				if (mitem != null) {
					mitem.setChecked(true);
				}
			}
		}

		sm = menu.findItem(R.id.repeat_mode);
		if (sm != null) {
			com.actionbarsherlock.view.SubMenu smenu = sm.getSubMenu();
			if (smenu != null) {
				RepeatMode playlistMode = getRepeatMode();
				int modeId;
				switch (playlistMode) {
				case OFF:
					modeId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					modeId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					modeId = R.id.repeat_mode_all;
					break;
				default:
					modeId = R.id.repeat_mode_off;
				}
				com.actionbarsherlock.view.MenuItem mitem = smenu.findItem(modeId);
				if (mitem != null) {
					mitem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only the list state is taken here, and onResume applies it; onCreate reads the rest of
		// the bundle.
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Left out when null, so getParcelable returns null on restore and no lookup is resumed.
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
		outState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int index = info.position + listOffset;
		// An index outside the playlist gets no entries at all.
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position,
						0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// isPhoneIdle is false only on a device that reports no phone type, and there the
			// ringtone entry is not offered.
			if (ringtoneEnabled && isPhoneIdle()) {
				menu.add(1, info.position,
						0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position,
						0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position,
						0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position,
						0,
						R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean consumed = false;
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
			case 6: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getSource().isLive();
						pendingTrackInfoItem = audioItem;
						// Dialog 3 is the progress dialog, and onPrepareDialog(3) starts the
						// lookup for pendingTrackInfoItem.
						showDialog(3);
					}
				}
				consumed = true;
				break;
			}
			case 1:
				if (ringtoneEnabled) {
					// Groups 1, 2 and 3 map to ringtone types 1, 2 and 4, which are exactly the
					// values getRingtoneTypeName accepts.
					setRingtone(index, 1);
				}
				consumed = true;
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(index, 2);
				}
				consumed = true;
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(index, 4);
				}
				consumed = true;
				break;
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String message = buildListeningText(audioItem);
							if (message.length() == 0) {
								message = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this,
												themeId));
							}
							intent = new Intent(
									Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(
									Intent.EXTRA_TEXT,
									message);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				consumed = true;
				break;
			// Download with autoplay, only for cacheable items that are not live. A bound cache
			// service is called directly; otherwise the same request goes out as a DOWNLOAD intent
			// with FROM_URI and AUTOPLAY extras.
			case 11: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isCacheable() && !audioItem.getSource().isLive()) {
				   			if (audioCacheService != null) {
				   				audioCacheService.download(audioItem.getUri(), false, true /* autoplay */);
				    		} else {
								Intent msg = new Intent(
										"application.khassida.touba.com.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								msg.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getUri());
								msg.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
								startService(msg);
				    		}
						}
					}
				}
				consumed = true;
				break;
			}
			// Same as group 11, but without autoplay.
			case 12: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isCacheable() && !audioItem.getSource().isLive()) {
				   			if (audioCacheService != null) {
				   				audioCacheService.download(audioItem.getUri(), false, false /* autoplay */);
				    		} else {
								Intent msg = new Intent(
										"application.khassida.touba.com.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								msg.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getUri());
								msg.putExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
								startService(msg);
				    		}
						}
					}
				}
				consumed = true;
				break;
			}
			// Cancelling needs the bound cache service; without it nothing happens.
			case 13: {
				if (playlist != null) {
		   			if (audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
				   			audioCacheService.cancelDownload(audioItem.getUri());
						}
		    		}
				}
				consumed = true;
				break;
			}
			// Groups 14 and 15 both play the track at the index.
			case 14:
				playTrack(index);
				consumed = true;
				break;
			case 15: {
				playTrack(index);
				consumed = true;
				break;
			}
			// Pause (group 16) and stop (group 17) act only when the service plays this playlist
			// and the index is playable. The service is reset and told not to play on load before
			// the action intent is sent.
			case 16: {
				if (audioService != null) {
		    		if (playlist != null) {
		    			if (playlist.matches(audioService.getPlaylist()) && 
		    					playlist.isPlayableAt(index)) {
		    				audioService.reset();
		    				audioService.setPlayOnLoad(false);
			    			startService(new Intent(audioService.getPauseAction(), null, this, 
			    					audioService.getClass()));
		    			}
		    		}
				}
				consumed = true;
				break;
			}
			case 17: {
				if (audioService != null) {
		    		if (playlist != null) {
		    			if (playlist.matches(audioService.getPlaylist()) && 
		    					playlist.isPlayableAt(index)) {
		    				audioService.reset();
		    				audioService.setPlayOnLoad(false);
			    			startService(new Intent(audioService.getStopAction(), null, this, 
			    					audioService.getClass()));
		    			}
		    		}
				}
				consumed = true;
				break;
			}
			// Rewinds to the start. When the service plays this playlist, both its position and
			// the cached progress go to 0; otherwise only the cached progress is reset. The list
			// is redrawn if anything changed.
			case 18:
				if (audioService != null) {
					if (playlist != null) {
						boolean changed = false;
		    			if (playlist.matches(audioService.getPlaylist()) && 
		    					playlist.isPlayableAt(index)) {
		    				audioService.reset();
		    				audioService.setPlayOnLoad(false);
							audioService.setPosition(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(index), 0);
							}
							changed = true;
		    			} else {
		    				if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(index), 0);
								changed = true;
		    				}
		    			}
						if (changed) {
	    					BaseAdapter adapter = (BaseAdapter) getListAdapter();
	    					if (adapter != null) {
	    						adapter.notifyDataSetChanged();
	    					}
						}
					}
				}
				consumed = true;
				break;
			// Deletes the cached copy, either directly or through a DELETE intent when the cache
			// service is not bound.
			case 19: {
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
			   			if (audioCacheService != null) {
			   				audioCacheService.deleteCached(audioItem.getUri());
			    		} else {
							Intent msg = new Intent(
									"application.khassida.touba.com.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							msg.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getUri());
							startService(msg);
			    		}
					}
				}
				consumed = true;
				break;
			}
			}
		}
		return consumed || super.onContextItemSelected(item);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2 /* trackInfoDialog */) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					// A null or empty title shows the track_has_no_title string.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(
								R.id.scrollview);
						if (scrollView != null) {
							// Restoring trackInfoScrollY is posted so that it runs after this
							// method, once the new description text is in place.
							scrollView.post(new ScrollToPositionRunnable52283(this, scrollView));
						}
                    }
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3 /* trackInfoProgressDialog */) {
			if (pendingTrackInfoItem != null) {
				AudioItem item = pendingTrackInfoItem;
				// Live streams are queried by URI with TrackInfoAsyncTask. Other items use
				// TrackInfoCallbackFallback with either an asset descriptor (local items) or a URL
				// task.
				if (item.getSource().isLive()) {
					pendingTrackInfoItem = item;
					MetadataCallback22 cb = new MetadataCallback22(this, item);
					TrackInfoAsyncTask task = new TrackInfoAsyncTask(cb);
					trackInfoTask = task;
					task.execute(new String[] { item.getUri() });
				} else {
					pendingTrackInfoItem = item;
					TrackInfoCallbackFallback cb = new TrackInfoCallbackFallback(this, item);
					if (item.isLocal()) {
						MetadataAsyncTask task = new MetadataAsyncTask(cb);
						trackInfoTask = task;
						try {
							String fileName = item.getUri();
							// Asset paths are prefixed with the playlist folder when one is set:
							// folder a and uri b.mp3 open a/b.mp3.
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							AssetFileDescriptor afd = getAssets().openFd(fileName);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (mainHandler != null) {
								mainHandler.post(new PostTrackInfoRunnable(this, item));
							}
						}
					} else {
						UrlLoadTask task = new UrlLoadTask(cb);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no pending item, for example after access$5100 has cleared it, the error
				// runnable is posted.
				if (mainHandler != null) {
					mainHandler.post(new PostErrorRunnable(this));
                }
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialog.create(this);
			break;
		case 2 /* trackInfoDialog */:
			// trackInfoView is replaced each time the dialog is created, and onPrepareDialog then
			// fills it.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok,
					new DialogOkListener(this))
			.setOnCancelListener(new DialogDismissCancelListener52283(this))
			.create();
			break;
		case 3 /* trackInfoProgressDialog */:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new ProgressCancelListener2(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * If the refresh item exists, its action view becomes the indeterminate spinner; if not, the
	 * request is stored in showRefreshProgress for onCreateOptionsMenu.
	 */
	private void showRefreshProgressIcon() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showRefreshProgress = false;
		} else {
			showRefreshProgress = true;
		}
	}

	final void hideRefreshProgressIcon() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showRefreshProgress = false;
	}

	/**
	 * Builds the share text in a fixed order of preference. First comes what the service is
	 * playing: its now-playing text unless that is the no-track string, plus the URI when the item
	 * shows it. Next is the playlist's current track through buildListeningText, and last the app
	 * title inside the listening_to string.
	 */
	private Intent createShareIntent () {
		String detailText = "";
		if (audioService != null && audioService.isPlaying()) {
			String text = audioService.getNowPlayingText();
			if (text != null && text.length() > 0 && 
					!text.equals(getString(R.string.no_track))) {
				detailText = getString(R.string.listening_to, text);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				String uri = item.getUri();
				if (detailText.length() > 0) {
					detailText += " ";
				}
				detailText += uri;
			}
		} else if (playlist != null && playlist.getCurrentTrack() != -1) {
			detailText = buildListeningText(playlist.getCurrent());
		}
		if (detailText.length() == 0) {
			detailText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, detailText);
		return intent;
	}
	
	/**
	 * Formats a track as title (artist, album, year), leaving out empty parts and dropping the
	 * parentheses when all three are empty, then appends the URI if the item shows it. Title Song,
	 * artist Band and year Y give Song (Band, Y); with no title, the URI alone is used. The result
	 * is always wrapped in listening_to.
	 */
	private String buildListeningText(AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = ((artist != null) && artist.length() > 0);
				boolean hasAlbum = ((album != null) && album.length() > 0);
				boolean hasYear = ((year != null) && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					text = text + " (";
					if (hasArtist) {
						text = text + artist;
						if (hasAlbum) {
							text = text + ", " + album;
						}
						if (hasYear) {
							text = text + ", " + year;
						}
					} else if (hasAlbum) {
						text = text + album;
						if (hasYear) {
							text = text + ", " + year;
						}
					} else if (hasYear) {
						text = text + year;
					}
					text = text + ")";
				}
				if (item.showsUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text = text + item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		}
		return getString(R.string.listening_to, text);
	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.play:
				if (audioService != null) {
	    			audioService.setPlaylist(playlist);
					audioService.reset();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentTrack() : 0);
					intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
				break;
			case R.id.prev:
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			// Toggles between sequential and shuffle, with a toast.
			case R.id.indicator_shuffle_box:
				PlaylistMode shuffleMode = getShuffleMode();
				if (shuffleMode == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				// Cycles the repeat mode from off to one track to all tracks and back to off, each
				// step with a toast.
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
				}
			}
		}
	}
	
	/**
	 * Also records the text in statusText, so it is saved with the instance state and shown again
	 * after recreation.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	private void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	// true when there is no telephony manager or the device has a phone radio
	private boolean isPhoneIdle() {
		TelephonyManager tmgr = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
		return tmgr == null || tmgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for type 1, that the device can make calls. Each failure
	 * shows its own toast. On success, the item, the playlist folder and the type go to
	 * SetRingtoneService; type 1 is ringtone, 2 notification and 4 alarm.
	 */
	private void setRingtone(int index, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getSource().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
								getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						if (!isPhoneIdle() && type == 1) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
									Toast.LENGTH_LONG).show();
						} else {
							Intent msg = new Intent(this, SetRingtoneService.class);
							msg.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", item);
							msg.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							msg.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE", type);
							startService(msg);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
					getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Any other type throws IllegalArgumentException, so callers must pass 1, 2 or 4.
	 */
	private String getRingtoneTypeName(int type) {
		String text;
		switch (type) {
		case 1:
			text = getString(R.string.ringtone);
			break;
		case 2:
			text = getString(R.string.notification_sound);
			break;
		case 4:
			text = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return text;
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, so the list keeps
	 * one adapter. It then restores the scroll saved by savePlaylistState.
	 */
	private void refreshList(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio52283));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				// Defaults of 0 put the first row at the top when nothing was saved.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				lv = getListView();
				lv.setSelectionFromTop(index, top);
			}

			// With a pending scroll and both playlist and service present, track 0 starts if the
			// service is starting or playing a different playlist; the flag is cleared in either
			// case.
			if (pendingListScroll && playlist != null && audioService != null) {
				boolean playCurrentTrack = false;
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isStarting() || (audioService.isPlayingState() && !samePlaylist)) {
					playCurrentTrack = true;
				}
				if (playCurrentTrack) {
					playTrack(0);
				}
				pendingListScroll = false;
			}
		}
	}

	/**
	 * Pause shows only when playing and the service plays this playlist, and play shows in every
	 * other case, so exactly one of the two is visible when both buttons exist.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingCurrentPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Any mode without its own case shows the off drawable; updateRepeatIndicator below does the
	 * same.
	 */
	private void updateShuffleIndicator(PlaylistMode shuffleMode) {
		ImageView ind = (ImageView) findViewById(R.id.indicator_shuffle);
		if (ind != null) {
			switch (shuffleMode) {
			case SEQUENTIAL:
				ind.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				ind.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				ind.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView ind = (ImageView) findViewById(R.id.indicator_repeat);
		if (ind != null) {
			switch (repeatMode) {
			case OFF:
				ind.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				ind.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				ind.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				ind.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Stores the first visible row and its top pixel offset (negative when the row is partly
	 * scrolled off), plus the playlist's status name and current track, in the activity's private
	 * preferences. refreshList reads listIndex and listTop back.
	 */
	private void savePlaylistState() {
		ListView lv = getListView();
		int index = lv.getFirstVisiblePosition();
		View v = lv.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);
				if (playlist != null) {
					ed.putString("playerState", playlist.getStatus().name());
					ed.putInt("currentTrack", playlist.getCurrentTrack());
				}
				ed.commit();
			}
		}
	}

	/**
	 * Selects the index in the playlist. If the row exists and the service is known, it makes this
	 * playlist the service's, resets it with play-on-load off and sends PLAY with TRACK_INDEX.
	 * When the service is not bound, the same intent is used to bind; when it is bound, the seek
	 * bar is refreshed directly.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.select(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setPlayOnLoad(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", index);
			startService(intent);
			// Cleared so that the next title update looks the view up again.
			trackTitleView = null;
			if (!serviceBound) {
				serviceBindPending = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// hands the freshly loaded playlist to the audio service, keeping its current track
	private void updateServicePlaylist(Playlist newPlaylist) {
		// If the service's list is neither this screen's playlist nor a match for the new one,
		// nothing changes. Otherwise the service's track is found in the new list: by its stored
		// index when that index still holds the service's current item, else by item, else by URI,
		// and it is selected when valid. The player state is then copied over before the new list
		// is installed and the service reset.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.clearCache();
				if (!servicePlaylist.isSamePlaylist(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int serviceIndex = servicePlaylist.getCurrentTrack();
					if (serviceIndex == -1 ||
							!AudioItem.isSameItem(servicePlaylist.getItem(serviceIndex), 
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							serviceIndex = newPlaylist.indexOf(currentItem);
							if (serviceIndex == -1) {
								serviceIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							serviceIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(serviceIndex)) {
						newPlaylist.select(serviceIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.reset();
		}
	}

	/**
	 * Applies the mode to this playlist, shuffling it for SHUFFLE, and then to the service's
	 * playlist. The service's list is shuffled separately unless isSameAs reports it the same as
	 * this one, which avoids shuffling one list twice. The mode is persisted as PLAYLIST_MODE, and
	 * a toast shows only for a non-empty notification.
	 */
	private void setShuffleMode(PlaylistMode shuffleMode, String notification) {
		if (playlist != null) {
			playlist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				boolean shuffle = false;
				if (playlist == null) {
					shuffle = true;
				} else if (!servicePlaylist.isSameAs(playlist)) {
					shuffle = true;
				}
				if (shuffle) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences prefs = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", shuffleMode.name());
				ed.commit();
			}
		}
		if (notification != null && notification.length() > 0) {
			showToast(notification);
		}
	}

	/**
	 * Sets the mode on both the service and the playlist, updates the indicator and persists
	 * REPEAT_MODE; a null notification, as passed from the options menu, shows no toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String notification) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", repeatMode.name());
				ed.commit();
			}
		}
		if (notification != null && notification.length() > 0) {
			showToast(notification);
		}
	}

	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Reads PLAYLIST_MODE, defaulting to SEQUENTIAL; valueOf throws IllegalArgumentException for a
	 * stored name that is not a mode. The playlist, service and SEQUENTIAL fallbacks apply only
	 * when no preferences object is returned.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode savedMode = null;
		SharedPreferences prefs = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String playlistMode = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			savedMode = PlaylistMode.valueOf(playlistMode);
		}
		if (savedMode == null) {
			if (playlist != null) {
				savedMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				savedMode = audioService.getPlaylistMode();
			} else {
				savedMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return savedMode;
	}

	/**
	 * Reads REPEAT_MODE, defaulting to OFF, and uses the same fallback order and the same valueOf
	 * exception as getShuffleMode.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode savedMode = null;
		SharedPreferences prefs = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String repeatMode = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			savedMode = RepeatMode.valueOf(repeatMode);
		}
		if (savedMode == null) {
			if (playlist != null) {
				savedMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				savedMode = audioService.getRepeatMode();
			} else {
				savedMode = RepeatMode.OFF;
			}
		}
		return savedMode;
	}

	/**
	 * Handles playlist manager results: it installs loaded or expanded playlists, turns a failed
	 * load into an expand, and ends the spinner on an expand error.
	 */
	private class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("application.khassida.touba.com.Audio52283.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before the playlist is replaced. resetService stays true when the
				// service exists and either has no playlist or has one matching the old playlist,
				// because && binds tighter than ||.
				boolean resetService = true;
				if (audioService == null || audioService.getPlaylist() != null
						&& !audioService.getPlaylist().matches(playlist)) {
					resetService = false;
				}
				// The persisted modes override whatever modes the loaded file carried.
				RepeatMode repeatMode = getRepeatMode();
				PlaylistMode shuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Audio52283_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(shuffleMode);
					updateServicePlaylist(playlist);
					ListView lv = getListView();
					refreshList(lv);
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					// The loaded list is saved straight away, with the modes just applied.
					savePlaylist();

					if (resetService) {
						audioService.setPlaylist(playlist);
						audioService.reset();
					}
					updateSeekBar();
					// updateSeekBar may post progress updates. A paused player starts the blink of
					// the time again.
					if (audioService != null && isPlayingCurrentPlaylist()) {
						if (audioService.getState() == PlayerState.Paused) {
							if (progressTicker != null) {
								progressTicker.start();
                            }
						}
					}
				}
			} else if ("application.khassida.touba.com.Audio52283.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Nothing could be loaded, so the list is rebuilt from resources.
				expandPlaylist();
			} else if ("application.khassida.touba.com.Audio52283.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean resetService = true;
				if (audioService == null || audioService.getPlaylist() != null
						&& !audioService.getPlaylist().matches(playlist)) {
					resetService = false;
				}
				RepeatMode repeatMode = getRepeatMode();
				PlaylistMode shuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Audio52283_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(shuffleMode);
					updateServicePlaylist(playlist);
					ListView lv = getListView();
					refreshList(lv);
					updateShuffleIndicator(getShuffleMode());
					updateRepeatIndicator(getRepeatMode());

					if (resetService) {
						audioService.setPlaylist(playlist);
						audioService.reset();
					}
				}
				// The spinner ends whether or not a playlist was obtained.
				hideRefreshProgressIcon();
			} else if (!"application.khassida.touba.com.Audio52283.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "application.khassida.touba.com.Audio52283.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Only ERROR broadcasts reach this branch. Their STATUS extra names a
				// PlaylistStatus, and only ERROR_EXPANDING needs the spinner hidden; valueOf
				// throws on an unknown name.
				String status = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS");
				if (status != null) {
					PlaylistStatus ps = PlaylistStatus.valueOf(status);
					switch (ps) {
					case ERROR_EXPANDING:
						hideRefreshProgressIcon();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
	
		Audio52283 activity;
	
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Mirrors the player state into the bar, but only while the service plays this playlist;
	 * broadcasts for other playlists are ignored.
	 */
	private class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (isPlayingCurrentPlaylist()) {
				if ("application.khassida.touba.com.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("application.khassida.touba.com.extra.STATE");
					intent.getIntExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
					switch (PlayerState.valueOf(state)) {
					// Preparing shows the title, switches the buttons to pause, and resets the bar
					// and time to 0 and 0:00.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						if (progressTicker != null && currentTimeView != null) {
							progressTicker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;
					case Playing:
						updateSeekBar();
						updatePlayPauseButtons(true);
						if (progressTicker != null && currentTimeView != null) {
							progressTicker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					// Stopped blanks the title unless it already shows the no-track string.
					case Stopped:
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						updatePlayPauseButtons(false);
						if (progressTicker != null && currentTimeView != null) {
							progressTicker.stop();
							currentTimeView.setVisibility(View.VISIBLE);
						}
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					// Paused starts the ticker, which drives the blinking time display.
					case Paused:
						updatePlayPauseButtons(false);
						if (progressTicker != null) {
							progressTicker.start();
						}
						break;
					default:
						break;
					}
					// The list is redrawn after every state change.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("application.khassida.touba.com.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						int seekPos = intent.getIntExtra("application.khassida.touba.com.extra.SEEK_POSITION", 0);
						seekBar.setProgress(seekPos);
						setCurrentTime(TimeFormatter.format(seekPos));
					}
				} else if ("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					// Empty text becomes the no-track string; while the player is stopped, a title
					// other than that string is blanked instead of updated.
					String text = intent.getStringExtra("application.khassida.touba.com.extra.NOW_PLAYING_TEXT");
					if (text == null || text.length() == 0) {
						text = getString(R.string.no_track);
					} else if (audioService != null &&
							audioService.getState() == PlayerState.Stopped &&
							statusText != null && !statusText.equals(
									getString(R.string.no_track))) {
						text = "";
					}
					setTrackTitle(text);
				} else if (!"application.khassida.touba.com.broadcast.TRACK_CHANGED".equals(action)
						&& "application.khassida.touba.com.broadcast.ERROR".equals(action)) {
					// ERROR broadcasts put their message in the title; TRACK_CHANGED needs no
					// handling here.
					String message = intent.getStringExtra("application.khassida.touba.com.extra.ERROR_MESSAGE");
					if (message != null) {
						setTrackTitle(message);
					}
				}
			}
		}
	}

	private class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!"application.khassida.touba.com.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"application.khassida.touba.com.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Track info dialog fields, read by onPrepareDialog(2) and saved across recreation; a null or
	 * empty field hides its row.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/*
	 * Accessors the connection, callback and runnable classes bound to this screen call.
	 */
	static String access$3000(int position) {
		// Formats a position with TimeFormatter for callers outside this class.
		return TimeFormatter.format(position);
	}

	static boolean access$3300(Audio52283 activity, String uri) {
		return activity.isCached(uri);
	}

	/** Without the seek bar there is nothing to update; updateSeekBar looks it up again. */
	static void access$3900() {
	}

	static void access$4400(Audio52283 activity) {
		// Drops the task reference, so onDestroy has nothing to cancel.
		activity.trackInfoTask = null;
	}

	/** The track the audio service is put on when this screen connects: none, so it keeps its own. */
	static int access$4600() {
		return -1;
	}

	/** A new track info dialog opens at its top. */
	static void access$4800(Audio52283 activity) {
		activity.trackInfoScrollY = 0;
	}

	static void access$5100(Audio52283 activity) {
		// Once the item is cleared, a later onPrepareDialog(3) posts the error runnable instead of
		// starting a lookup.
		activity.pendingTrackInfoItem = null;
	}

	static void access$5600(Audio52283 activity, String text) {
		// Sets the current-time label for classes outside this one.
		activity.setCurrentTime(text);
	}

	static void access$6400(Audio52283 activity) {
		// Starts the ticker again from outside this class, as when the player is paused.
		activity.progressTicker.start();
	}

	static void access$6700(Audio52283 activity) {
		// Redraws both indicators from the persisted modes.
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void access$7200(Audio52283 activity) {
		// Rebuilds or updates the adapter and restores the saved scroll.
		activity.refreshList(activity.getListView());
	}

	static void access$7300(Audio52283 activity) {
		// Prevents the auto-play check that refreshList would otherwise make.
		activity.pendingListScroll = false;
	}

	static void access$7400(Audio52283 activity) {
		// With the cache service gone, isCached reports false and cache actions fall back to
		// intents.
		activity.audioCacheService = null;
	}
}
