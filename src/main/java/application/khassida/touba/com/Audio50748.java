/*
 * Runs the track list screen of an audio player. It builds or loads a playlist from resource
 * arrays, shows it in a list, and drives a playback service through start intents for play, pause,
 * stop, previous and next. onStart binds the playback and cache services and registers four
 * broadcast receivers that hold a reference to this activity; onStop unbinds and unregisters them,
 * so receiver callbacks only arrive between those two calls. Expandable playlists are loaded,
 * expanded and saved by a separate playlist manager service, whose replies return as broadcasts.
 * Shuffle and repeat modes persist in shared preferences, while list scroll position and track
 * info dialog state survive restarts.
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

public class Audio50748 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * -1 means the theme is not resolved yet; onCreate then asks ActionBarHelper and keeps the
	 * result.
	 */
	int themeId = -1;
	
	private static ThemeHelper themeProvider = new ThemeHelper();
	
	/**
	 * Last text passed to setStatusText, kept even when no title view exists; it is saved with the
	 * instance state, and receivers compare it with the no-track string.
	 */
	String statusText;
	
	/**
	 * The activity's playlist, null until onCreate builds it or a playlist manager broadcast
	 * delivers it, so most handlers check it first.
	 */
	Playlist playlist;
		
	/**
	 * Playback service handle, cleared in onDestroy; handlers test it for null or go through
	 * isPlaybackActive, which does.
	 */
	AudioService audioService;
	
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume and dropped once applied.
	 */
	private Parcelable listState;
	
	private PlaybackMode streamType = PlaybackMode.STREAM;

	/**
	 * Seek bar cached by refreshSeekBar and nulled in onStop; code that needs it later looks it up
	 * again or skips the update.
	 */
	SeekBar progressBar;
	
	TextView currentTimeView;
	
	/**
	 * Found lazily by setStatusText. playTrack and onStop null it, and while it is null
	 * refreshSeekBar rewrites the title from the service's now-playing text.
	 */
	private TextView trackTitleView;
	
	private TextView totalTimeView;

	/**
	 * Guards the cache service bind and unbind pair: onStart binds only while it is false, and
	 * onStop unbinds only while it is true.
	 */
	boolean serviceStarted;
	
	/**
	 * Set by onRetainNonConfigurationInstance and reset to false in each onPause.
	 */
	private boolean retainingConfig;
		
	/**
	 * Refresh action item, held only while the options menu keeps it.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * True when a refresh spinner was requested before any menu item existed to show it;
	 * onCreateOptionsMenu shows it once the item is there.
	 */
	private boolean refreshInProgress;
	
	/**
	 * Decides whether the options menu keeps the refresh item; set for expandable playlists.
	 */
	private boolean refreshActionPending;
	
	/**
	 * Cache service handle; when it is null, downloads and deletes fall back to start intents sent
	 * to AudioCacheService.
	 */
	AudioCacheService audioCacheService;
	
	/**
	 * True while the track info dialog is open; onCreate then loads the playlist with a max age of
	 * 0 instead of one day.
	 */
	boolean showingTrackInfo;
	
	/**
	 * Content view of dialog 2, created in onCreateDialog and filled in onPrepareDialog.
	 */
	private View trackInfoView;
	
	/**
	 * The trackInfo strings below are set by showTrackInfo and kept across restarts; a null or
	 * empty value hides its heading, line and text in dialog 2.
	 */
	String trackInfoTitle;
	
	String trackInfoAlbum;
	
	String trackInfoArtist;
	
	String trackInfoYear;

	String trackInfoShoutcast;
	
	String trackInfoDescription;
	
	private static boolean initialized = true;

	/**
	 * Scroll offset of the track info dialog, read from its scroll view in onSaveInstanceState and
	 * reset to 0 by showTrackInfo.
	 */
	int trackInfoScrollY;

	private Audio50748$AudioServiceReceiver audioServiceReceiver;

	private Audio50748$SetRingtoneReceiver setRingtoneReceiver;
	private Audio50748$AudioCacheServiceReceiver cacheServiceReceiver;

	/**
	 * Item whose track info is being looked up; it is kept in the saved state, so a restart counts
	 * as still getting track info.
	 */
	AudioItem pendingItem;
	
	private Audio50748$PlaylistManagerReceiver playlistManagerReceiver;
	
	private CacheSyncTask3 loadTask;
	
	/**
	 * Track info lookup in flight; onDestroy cancels it and showTrackInfo clears it.
	 */
	TrackInfoTask currentTask;
	
	PendingAction pendingRequest;
	
	private boolean playlistExpandable;
	
	/**
	 * One-shot flag consumed by updateListAdapter; onCreate resets it to false.
	 */
	boolean pendingSync;

	private Toast toast = null;

	boolean serviceBound = false;
	
	/**
	 * True from the moment a playback bind is requested, so onStart does not bind twice; onStop
	 * clears it together with serviceBound.
	 */
	private boolean bindPending = false;
	
	/**
	 * Added to list positions to get playlist indexes; it starts at 0.
	 */
	private int positionOffset;

	/**
	 * These flags gate the context menu's ringtone, notification, alarm and share entries and the
	 * share action in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	
	private boolean notificationEnabled = true;
	
	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	private boolean shareVisible = true;

	boolean hasAudioState = false;

	/**
	 * Handler on the thread that constructs the activity; it is used to post the track info
	 * fallback and error tasks.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Display rotation recorded at the end of onCreate; it stays -1 if no display is returned.
	 */
	private int rotation = -1;

	private ServiceConnection serviceConnection = new PlaybackServiceConnection50748(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection6(this);
	ProgressTicker progressTicker;
	Runnable progressRunnable;
	
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * The ticker and progress runnable exist before onCreate, so receivers and refreshSeekBar can
	 * use them at any time; onDestroy stops the ticker.
	 */
	public Audio50748() {
		progressTicker = new ProgressTicker(new ControlsBlinkTask2(this));
		progressRunnable = new ProgressUpdateTask2(this);
	}

	/**
	 * Builds the share text for one item. Artist, album and year that are present are joined with
	 * ", " inside parentheses after the title. For title "Song", no artist, album "Live" and year
	 * "1999", the result is the listening_to format applied to "Song (Live, 1999)".
	 */
	private String buildListeningTextValue(AudioItem item) {
		String item_title = "";
		if (item != null) {
			item_title = item.getTitle();
			if (item_title != null && item_title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean have_artist = (artist != null && artist.length() > 0);
				boolean have_album = (album != null && album.length() > 0);
				boolean have_year = (year != null && year.length() > 0);				
				if (have_artist || have_album || have_year) {					
					item_title += " (";
					if (have_artist) {						
						item_title += artist;
						if (have_album) {
							item_title += ", " + album;
						}
						if (have_year) {
							item_title += ", " + year;
						}
					}
					else if (have_album) {
						item_title += album;
						if (have_year) {
							item_title += ", " + year;
						}
					}
					else if (have_year) {
						item_title += year;
					}
					item_title += ")";
				}
				// A subtitle flag appends the item's name after a space, even after the
				// parenthesised details.
				if (item.hasSubtitle()) {
					if (item_title.length() > 0) item_title += " ";
					item_title += item.getName();
				}
			} else {
				// With no title, the item's name is used; with neither, the text is empty.
				String item_name = item.getName();
				if (item_name != null && item_name.length() > 0) {
					item_title = item.getName();
				} else {
					item_title = "";
				}
			}
		}
		
		// A null item or a nameless item still produces the listening_to format, filled with an
		// empty title.
		return getString(R.string.listening_to, item_title);
	}

	/**
	 * Hands an item, its playlist folder and the ringtone type to SetRingtoneService after
	 * checking, in order: mounted external storage, a playlist, a valid index, a non-live source
	 * and, for ringtones only, isPhoneIdle. Each refusal shows a long toast instead. type must be
	 * one of the three RingtoneManager types, because ringtoneTypeName throws on any other value.
	 */
	private void setRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// We don't set live streams as ringtones.
					if (item.getSource().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
						return;
					}
					if (!isPhoneIdle() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", item);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing the max age in
	 * milliseconds through; the 86400000 used elsewhere is 24 × 60 × 60 × 1000, one day. The reply
	 * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long track_info_max_age) {
		Intent intent = new Intent("application.khassida.touba.com.Audio50748.PlaylistManager.action.LOAD", null, Audio50748.this, Audio50748_PlaylistManager.class);
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio50748_playlist.json");
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", track_info_max_age);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.notifyBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			switch (id) {
			case R.id.play:
				// Play first hands the activity's playlist to the service, then sends the play
				// intent with the current index, or 0 when there is no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.prepare();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, Audio50748.this, audioService.getClass());
					intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
				break;
	
			case R.id.pause:
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, Audio50748.this, audioService.getClass()));
				}
				break;
	
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, Audio50748.this, audioService.getClass()));
				}
				break;
				
			case R.id.prev:
				// Previous and next go through the service only while it plays this playlist;
				// otherwise only the local cursor moves, and the list is redrawn to show it.
				if (isPlaybackActive()) {
					startService(new Intent(audioService.getPreviousAction(), null, Audio50748.this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
	
			case R.id.next:
				if (isPlaybackActive()) {
					startService(new Intent(audioService.getNextAction(), null, Audio50748.this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
	
			case R.id.indicator_shuffle_box: {
				// Any mode other than SEQUENTIAL, not just SHUFFLE, toggles to SEQUENTIAL.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			}
	
			case R.id.indicator_repeat_box: {
				// Each tap moves one step along the cycle OFF, ONE_TRACK, ALL_TRACKS, and back to
				// OFF.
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
	}
	
	/**
	 * onCreateContextMenu puts the adapter position in the item id and the action in the group id,
	 * so this adds positionOffset back and switches on the group. An id of -1 or an unknown group
	 * goes to the superclass; every handled group returns true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int item_id = item.getItemId();
		if (item_id != -1) {
			AudioItem audioItem;
			
			// With offset 0, a long press on list row 3 acts on playlist index 3.
			int position = positionOffset + item_id;
			switch (item.getGroupId()) {
			case 1: // ringtone
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2: // notification sound
				if (notificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3: // alarm sound
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4: // share
				if (shareEnabled) {
					if (playlist != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String text = buildListeningTextValue(audioItem);

							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.themeName(this, themeId));
							}
							
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
							
							startActivity(intent);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
						
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;

			case 6: // track info
				// Only records the item and opens dialog 3; the lookup itself starts in
				// onPrepareDialog.
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getSource().isLive();
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;

			case 11: // download and play
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// Only cacheable, non-live items are downloaded. Without a bound cache
						// service, a start intent carries the item's name as FROM_URI together
						// with the autoplay flag, which is true here and false for group 12.
						if (audioItem.isCacheable() && !audioItem.getSource().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getName(), false, true);
							} else {
								Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null,
										Audio50748.this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getName());
								intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
								Audio50748.this.startService(intent);
							}
						}
					}
				}
				break;
							
			case 12: // download
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioItem.isCacheable() && !audioItem.getSource().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getName(), false, false);
							} else {
								Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null,
										Audio50748.this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getName());
								intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
								Audio50748.this.startService(intent);
							}
						}
					}
				}
				break;
							
			case 13: // cancel download
				if (playlist != null && audioCacheService != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getName());
					}
				}
				break;

			case 14: // play
				playTrack(position);
				break;

			case 15: // play
				playTrack(position);
				break;

			case 16: // pause
				if (audioService != null && playlist != null) {
					// Pause and stop act only when the service plays this playlist and the
					// long-pressed row is its current track; autoplay is switched off first.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(position)) {
						audioService.prepare();
						audioService.setAutoplay(false);
						startService(new Intent(audioService.getPauseAction(), null, Audio50748.this, audioService.getClass()));
					}
				}
				break;

			case 17: // stop
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(position)) {
						audioService.prepare();
						audioService.setAutoplay(false);
						startService(new Intent(audioService.getStopAction(), null, Audio50748.this, audioService.getClass()));
					}
				}
				break;

			case 18: { // restart from the beginning
				if (audioService != null && playlist != null) {
					boolean refresh_list = false;
					// For the playing track, the service seeks to 0 and its cached progress is
					// zeroed. For any other track, only the cached progress is zeroed, and only if
					// the cache service is bound; the list is redrawn only when something changed.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrent(position)) {
						audioService.prepare();
						audioService.setAutoplay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(position), 0);
						}
						refresh_list = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUriAt(position), 0);						
						refresh_list = true;
					}
					
					if (refresh_list) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
							
			case 19: // clear cache
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(audioItem.getName());
						} else {
							Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DELETE", null,
									Audio50748.this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getName());
							Audio50748.this.startService(intent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}
			
			result = true;
		}
		else {
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// The music controls come from a stub. If inflating returns null, the stub is hidden and
		// the later view lookups find nothing.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			
			View inflated = stub.inflate();
			if (inflated != null) {
				TextView text_view = (TextView) inflated.findViewById(R.id.track_title);
				if (text_view != null) {
					try {
						text_view.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException ex) {
					}
				}
			}
			else {
				stub.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) playButton.setOnClickListener(this);

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) pauseButton.setOnClickListener(this);

		ImageButton prev_button = (ImageButton) findViewById(R.id.prev);
		if (prev_button != null) prev_button.setOnClickListener(this);

		ImageButton next_button = (ImageButton) findViewById(R.id.next);
		if (next_button != null) next_button.setOnClickListener(this);

		View indicator_shuffle = (View)findViewById(R.id.indicator_shuffle_box);
		if (indicator_shuffle != null) indicator_shuffle.setOnClickListener(this);

		View indicator_repeat = (View)findViewById(R.id.indicator_repeat_box);
		if (indicator_repeat != null) indicator_repeat.setOnClickListener(this);

		if (themeId == -1) {
			themeId = ActionBarHelper.resolveThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.applyBackground(actionBar, false, themeProvider.getDrawable(this, "gallery"));
			
			ActionBarHelper.applyActivityTheme(this, actionBar, themeId);
		}
		
		ListView list_view = getListView();
		registerForContextMenu(list_view);
				
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio50748_background_image);
		}
		
		View bg_frosting = findViewById(R.id.background_frosting);
		if (bg_frosting != null) {
			bg_frosting.setBackgroundColor(0x7F333333);
		}

		boolean getting_track_info = false;

		// Restores track info and refresh state. A pending lookup and an open dialog both count as
		// getting track info, which later selects the zero max age.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			getting_track_info = pendingItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}
			
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionPending = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingSync = false;
		// While the manager is already loading or expanding, its broadcast will deliver the
		// playlist, so nothing new is started here.
		if (!Audio50748_PlaylistManager.isLoadingOrExpanding(Audio50748.this)) {
			playlistExpandable = Playlist.isExpandable(Audio50748.this, R.array.Audio50748_track_types, R.array.Audio50748_track_files);
			if (playlistExpandable) {
				refreshActionPending = true;
				// The one-day max age applies normally; 0 is used while the track info dialog or a
				// lookup is being restored.
				loadPlaylist(!showingTrackInfo && !getting_track_info ? 86400000L : 0L);
			}
			else {
				// A non-expandable playlist is built straight from the resource arrays, using the
				// stored shuffle and repeat modes.
				playlist = (new PlaylistBuilder(Audio50748.this))
								.id("Audio50748/playlist_405191_387549_50748")
								.tracks(Audio50748.this, R.array.Audio50748_track_files, R.array.Audio50748_track_titles, R.array.Audio50748_track_descriptions,
										R.array.Audio50748_track_types)
								.loadMode(PlaylistLoadMode.AUTOMATIC)
								.playlistMode(getShuffleMode())
								.repeatMode(getRepeatMode())
								.owner(getClass().getName())
								.build();

				updateListAdapter(list_view);
			}
		}
		else {
			if (savedInstanceState == null) {
				// Only a fresh start recomputes expandability; a restore keeps the saved flag.
				refreshActionPending = playlistExpandable = Playlist.isExpandable(Audio50748.this, R.array.Audio50748_track_types, R.array.Audio50748_track_files);
			}

			if (Audio50748_PlaylistManager.isExpanding(Audio50748.this)) {
				// Asks for the spinner early; before the menu exists, showRefreshProgress only
				// records the request.
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityHooks.notifyCreate(this);
		
		ThemeApplier.apply(this);
		
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = adapterMenuInfo.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, adapterMenuInfo.position, android.view.Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneIdle()) {
				menu.add(1, adapterMenuInfo.position, android.view.Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, adapterMenuInfo.position, android.view.Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, adapterMenuInfo.position, android.view.Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, adapterMenuInfo.position, android.view.Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0: // about
			dialog = AboutDialog.create2(this);
			break;

		case 3: { // getting track info
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new CancelLoadingTask2(this));
			dialog = (Dialog) pd;
			break;
		}

		case 2: // track info
			// Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
			// fields and scroll view.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title)
				   .setView(trackInfoView)
				   .setPositiveButton(android.R.string.ok, new ClickDialogFlagReset2(this))
				   .setOnCancelListener(new CancelDialogFlagReset2(this));

			dialog = builder.create();
			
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

		// When shown, the share item gets its action provider set up with a share intent built
		// right now, while the menu is created.
		if (shareVisible) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider action_provider = (ShareActionProvider) item.getActionProvider();
				action_provider.a("share_history.xml");
				Intent intent = createShareIntent();
				action_provider.a(intent);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when refreshActionPending is set, and a spinner that
		// showRefreshProgress deferred is shown now that the item exists.
		if (refreshActionPending) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.notifyDestroy(this);
		
		super.onDestroy();
		progressTicker.stop();

		AudioService audioService = this.audioService;
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingItem = null;
		this.audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);			
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		// List positions are shifted by positionOffset, and a negative result is ignored.
		int track_position = position + positionOffset;
		if (track_position >= 0) {
			playTrack(track_position);
		}

		super.onListItemClick(listView, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			handled = true;
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, Audio50748.this, audioService.getClass()));
			}
			break;

		case R.id.refresh:
			// Saves the list position and player state before asking for a fresh expansion.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			Intent share_intent = createShareIntent();
			startActivity(share_intent);
			handled = true;
			break;

		// Shuffle items leave handled false, so after the mode changes the item still goes on to
		// ActionBarHelper and the superclass.
		case R.id.shuffle_mode_on: 
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
			
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
			
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		// Items not handled here go to ActionBarHelper first, then to the superclass.
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityHooks.notifyPause(this);
		
		super.onPause();
		
		// Runs on each pause, so the list position read back by updateListAdapter stays current.
		savePlaybackState();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
		case 2: {
			// Each field has a heading, a line and a text view, all shown only for a non-empty
			// value; a missing title shows the no-title string instead of hiding the row.
			if (showingTrackInfo && trackInfoView != null) {
				TextView title_text = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (title_text != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title_text.setText(trackInfoTitle);
					}
					else {
						title_text.setText(getString(R.string.track_has_no_title));
					}
				}

				View artist_heading = (View) trackInfoView.findViewById(R.id.artist_heading);
				View artist_line = (View) trackInfoView.findViewById(R.id.artist_line);
				TextView artist_text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artist_heading != null) artist_heading.setVisibility(View.VISIBLE);
					if (artist_line != null) artist_line.setVisibility(View.VISIBLE);
					if (artist_text != null) {
						artist_text.setText(trackInfoArtist);
						artist_text.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artist_heading != null) artist_heading.setVisibility(View.GONE);
					if (artist_line != null) artist_line.setVisibility(View.GONE);
					if (artist_text != null) {
						artist_text.setVisibility(View.GONE);
					}
				}

				View album_heading = (View) trackInfoView.findViewById(R.id.album_heading);
				View album_line = (View) trackInfoView.findViewById(R.id.album_line);
				TextView album_text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (album_heading != null) album_heading.setVisibility(View.VISIBLE);
					if (album_line != null) album_line.setVisibility(View.VISIBLE);
					if (album_text != null) {
						album_text.setText(trackInfoAlbum);
						album_text.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (album_heading != null) album_heading.setVisibility(View.GONE);
					if (album_line != null) album_line.setVisibility(View.GONE);
					if (album_text != null) {
						album_text.setVisibility(View.GONE);
					}
				}

				View year_heading = (View) trackInfoView.findViewById(R.id.year_heading);
				View year_line = (View) trackInfoView.findViewById(R.id.year_line);
				TextView year_text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (year_heading != null) year_heading.setVisibility(View.VISIBLE);
					if (year_line != null) year_line.setVisibility(View.VISIBLE);
					if (year_text != null) {
						year_text.setText(trackInfoYear);
						year_text.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (year_heading != null) year_heading.setVisibility(View.GONE);
					if (year_line != null) year_line.setVisibility(View.GONE);
					if (year_text != null) {
						year_text.setVisibility(View.GONE);
					}
				}

				View shoutcast_heading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcast_line = (View) trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast_text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcast_heading != null) shoutcast_heading.setVisibility(View.VISIBLE);
					if (shoutcast_line != null) shoutcast_line.setVisibility(View.VISIBLE);
					if (shoutcast_text != null) {
						shoutcast_text.setText(trackInfoShoutcast);
						shoutcast_text.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcast_heading != null) shoutcast_heading.setVisibility(View.GONE);
					if (shoutcast_line != null) shoutcast_line.setVisibility(View.GONE);
					if (shoutcast_text != null) {
						shoutcast_text.setVisibility(View.GONE);
					}
				}

				View description_heading = (View) trackInfoView.findViewById(R.id.description_heading);
				View description_line = (View) trackInfoView.findViewById(R.id.description_line);
				TextView description_text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (description_heading != null) description_heading.setVisibility(View.VISIBLE);
					if (description_line != null) description_line.setVisibility(View.VISIBLE);
					if (description_text != null) {
						description_text.setText(trackInfoDescription);
						description_text.setVisibility(View.VISIBLE);

						ScrollView scrollview = ((ScrollView) trackInfoView.findViewById(R.id.scrollview));
						if (scrollview != null) {
							// Posted so that it runs after the dialog's views have been laid out.
							scrollview.post(new ScrollToPositionTask2(this, scrollview));
						}
					}
				}
				else {
					if (description_heading != null) description_heading.setVisibility(View.GONE);
					if (description_line != null) description_line.setVisibility(View.GONE);
					if (description_text != null) {
						description_text.setVisibility(View.GONE);
					}
				}
			}
			break;
		}

		case 3: {
			// Dialog 3 starts the lookup: live streams use TrackInfoAsyncTask, assets use
			// MetadataAsyncTask on the asset's file descriptor, and everything else uses
			// UrlLoadTask. Each task is stored in currentTask so onDestroy can cancel it.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getSource().isLive()) {
					pendingItem = item;
					
					StreamMetadataCallback2 callback = new StreamMetadataCallback2(this, item);

					TrackInfoAsyncTask stream_metadata_task = new TrackInfoAsyncTask(callback);
					currentTask = stream_metadata_task;
					stream_metadata_task.execute(item.getName());
				}
				else {
					pendingItem = item;
					
					TrackInfoCallback22 callback = new TrackInfoCallback22(this, item);

					if (item.isAsset()) {
						MetadataAsyncTask metadata_task = new MetadataAsyncTask(callback);
						currentTask = metadata_task;

						try {
							String uri = item.getName();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Assets inside a playlist folder are opened as folder + "/" + name,
							// for example "audio/track1.mp3".
							if (folder != null && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}
							
							metadata_task.execute(getAssets().openFd(uri));
						} catch (IOException e) {
							e.printStackTrace();

							currentTask = null;
							pendingItem = null;

							if (uiHandler != null) {
								uiHandler.post(new TrackInfoFallbackTask2(this, item));
							}
						}
					}
					else {
						UrlLoadTask loadTask = new UrlLoadTask(callback);
						currentTask = loadTask;
						
						loadTask.execute(item.getName());
					}
				}
			} else {
				// With no pending item there is nothing to look up, so an error task is posted
				// instead.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorTask2(this));
				}
			}
			break;
		}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result;
		
		MenuItem shuffle_item = menu.findItem(R.id.shuffle_mode);
		if (shuffle_item != null) {
			SubMenu shuffle_submenu = shuffle_item.getSubMenu();
			if (shuffle_submenu != null) {
				MenuItem submenu_item = shuffle_submenu.findItem(getShuffleMode() == PlaylistMode.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (submenu_item != null) {
					submenu_item.setChecked(true);
				}
			}
		}
		
		MenuItem repeat_item = menu.findItem(R.id.repeat_mode);
		if (repeat_item != null) {
			SubMenu repeat_submenu = repeat_item.getSubMenu();
			if (repeat_submenu != null) {
				MenuItem submenu_item = null;
				
				RepeatMode mode = getRepeatMode();
				int id = R.id.repeat_mode_off;
				switch (mode) {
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
				
				submenu_item = repeat_submenu.findItem(id);
				if (submenu_item != null) {
					submenu_item.setChecked(true);
				}
			}
		}
		
		result = super.onPrepareOptionsMenu(menu);
		
		return result;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// For expandable playlists, the manager's stored status decides what happens: EXPANDED
		// leads to a new expansion, SAVED to a reload with a one-day max age, and any other status
		// to nothing.
		if (playlistExpandable) {
			ActivityHooks.notifyRestart();
			
			PlaylistStatus status = Audio50748_PlaylistManager.readStatus(Audio50748.this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		
		// Applied in onResume rather than here.
		listState = state.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and then cleared, so later resumes keep whatever the user scrolled to.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityHooks.notifyResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		
		if (pendingItem != null) {
			state.putParcelable("GettingTrackInfo", pendingItem);
		}
		
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scroll_view = trackInfoView.findViewById(R.id.scrollview);
				if (scroll_view != null) {
					trackInfoScrollY = scroll_view.getScrollY();
					state.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}

		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		
		state.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		state.putBoolean("NeedRefreshAction", refreshActionPending);

		state.putBoolean("PlaylistIsExpandable", playlistExpandable);

		state.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityHooks.notifyStart(this);
		
		ActionBarHelper.applyTheme(getSupportActionBar(), themeId);

		// Reread on each start, so preference changes made while stopped take effect.
		streamType = PodcastPreferences.getPlaybackMode(this);
		
		// bindPending blocks a second bind while one is still outstanding.
		if (!serviceBound && !bindPending) {
			bindPending = true;
			
			Intent intent = new Intent("application.khassida.touba.com.audio.action.START", null, this, AudioService.class);
			intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
			this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!serviceStarted) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Subscribe to notifications from AudioService.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("application.khassida.touba.com.broadcast.STATE_CHANGED");
			filter.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
			filter.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
			filter.addAction("application.khassida.touba.com.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio50748$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		// Subscribe to notifications from SetRingtoneService.
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
			filter.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new Audio50748$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		// Subscribe to notifications from Audio50748_PlaylistManager.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("application.khassida.touba.com.Audio50748.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("application.khassida.touba.com.Audio50748.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("application.khassida.touba.com.Audio50748.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("application.khassida.touba.com.Audio50748.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("application.khassida.touba.com.Audio50748.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Audio50748$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		if (cacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
			filter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
			// This receiver has no constructor argument and gets the activity through its field.
			cacheServiceReceiver = new Audio50748$AudioCacheServiceReceiver();
			cacheServiceReceiver.activity = this;
			registerReceiver(cacheServiceReceiver, filter);
		}

		// Runs after the bind calls; if the service handle is still null, the bar is only
		// disabled.
		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
				
		// The playlist is saved on stop unless the manager is already saving or expanding it.
		if (playlistExpandable && !Audio50748_PlaylistManager.isSavingOrExpanding(Audio50748.this)) {
			savePlaylist();
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbind from the service.
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (serviceStarted) {
			unbindService(cacheConnection);
			serviceStarted = false;
		}
		if (cacheServiceReceiver != null) {
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}
		// Unsubscribe from notifications from AudioService.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		// Unsubscribe from notifications from SetRingtoneService.
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		// Unsubscribe from notifications from Audio50748_PlaylistManager.
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Nulled so both are looked up afresh; trackTitleView being null also lets refreshSeekBar
		// restore the title.
		trackTitleView = null;
		progressBar = null;
		
		hideRefreshProgress();

		ActivityHooks.notifyStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	/**
	 * Moves the playlist cursor, then reads the row from the list adapter at the same position, so
	 * an adapter must already be set. The service gets the playlist, with autoplay off, and a play
	 * intent for that index. When it is not bound yet, the same intent is also used to bind.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.prepare();
				audioService.setAutoplay(false);
				
				Intent intent = new Intent(audioService.getPlayAction(), null, Audio50748.this, audioService.getClass());
				intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", position);
				startService(intent);

				// Forces the next refreshSeekBar or setStatusText to look the title view up again.
				trackTitleView = null;
				if (!serviceBound) {
					bindPending = true;
					this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					refreshSeekBar();
				}
			}
		}
	}

	// Hands the given playlist to the audio service, carrying over the service's current track and player state.
	void syncServicePlaylist(Playlist new_playlist) {
		if (audioService != null && new_playlist != null) {
			Playlist service_playlist = audioService.getPlaylist();
			if (service_playlist != null) {
				Playlist.resetPlaylistId();
				// When the service holds the activity's current playlist, the index is not
				// recomputed. Otherwise indexes carry over only if the new playlist is the same
				// playlist as the service's, and the method returns early when it is not.
				if (!service_playlist.equalsPlaylist(playlist)) {
					if (!service_playlist.isSamePlaylist(new_playlist)) {
						return;
					}
					int current_index = service_playlist.getCurrentIndex();
					// The service's index is used only if the item there is the one it is actually
					// playing; otherwise that item is looked up in the new playlist, first as an
					// object and then by name.
					if (current_index == -1 || !AudioItem.isSameItem(service_playlist.getItem(current_index), audioService.getCurrentItem())) {
						// Look the service's current item up in the new playlist.
						AudioItem current_item = audioService.getCurrentItem();
						if (current_item != null) {
							current_index = new_playlist.indexOf(current_item);
							if (current_index == -1) {
								current_index = new_playlist.indexOf(current_item.getName());
							}
						} else {
							current_index = -1;
						}
					}
					// An index that is still -1 or out of range leaves the new playlist's cursor
					// unchanged.
					if (new_playlist.isValidIndex(current_index)) {
						new_playlist.setCurrentIndex(current_index);
					}
				}
				new_playlist.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(new_playlist);
			audioService.prepare();
		}
	}

	boolean isCached(String uri) {
		// True only when the cache service is bound, the URI is non-empty and the cache file
		// exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getCachePath(uri)).exists();
	}

	/**
	 * True when the service's playlist is the same as this activity's. It gates the audio service
	 * receiver and chooses how previous and next are carried out.
	 */
	final boolean isPlaybackActive() {
		boolean result = false;
		if (audioService != null && playlist != null) {
			Playlist service_playlist = audioService.getPlaylist();
			
			result = playlist.isSamePlaylist(service_playlist);
		}
		return result;
	}
	
	private boolean isPhoneIdle() {
		TelephonyManager tm = (TelephonyManager)Audio50748.this.getSystemService(TELEPHONY_SERVICE);
		
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text, skipping the no-track string and adding the item
	 * name for subtitled items. Without a service track, it uses the playlist's current item. If
	 * both give nothing, the theme name fills the listening_to format.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String now_playing = audioService.getNowPlaying();
			if (now_playing != null && now_playing.length() > 0 && !now_playing.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, now_playing);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.hasSubtitle()) {
					if (text.length() > 0) text += " ";
					text += item.getName();
				}
			}
		} else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				AudioItem item = playlist.getCurrentItem();
				text = buildListeningTextValue(item);
			}
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.themeName(this, themeId));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		
		return intent;
	}

	/**
	 * Puts a template carrying the playlist id and the current modes into the manager's static
	 * slot, then asks the manager to expand the track arrays into it and save the result. The
	 * reply comes back as PLAYLIST_EXPANDED or ERROR.
	 */
	final void expandPlaylist() {
		Intent intent;
		intent = new Intent("application.khassida.touba.com.Audio50748.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio50748_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(Audio50748.this);
		Playlist template = builder
							.id("Audio50748/playlist_405191_387549_50748")
							.loadMode(PlaylistLoadMode.AUTOMATIC)
							.playlistMode(getShuffleMode())
							.repeatMode(getRepeatMode())
							.owner(getClass().getName())
							.build();
		if (template != null) {
			Audio50748_PlaylistManager.setCurrentPlaylist(template);

			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID", R.array.Audio50748_track_files);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio50748_track_titles);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio50748_track_descriptions);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio50748_track_types);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio50748_playlist.json");
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showRefreshProgress();
		}
		else {
			// If the builder returns null, the old list is redrawn and no request is sent.
			Toast.makeText(Audio50748.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to display strings; any other value throws
	 * IllegalArgumentException.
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
	 * Before the menu exists, this only records the request in refreshInProgress, and
	 * onCreateOptionsMenu shows the spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			
			refreshInProgress = false;
		}
		else {
			refreshInProgress = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	/**
	 * Looks the seek bar up on every call and enables it only while the service plays this
	 * playlist. The bar's max is the duration, and a position of -1 shows 0:00. While playing,
	 * progressRunnable is posted after 1000 ms; a new seek listener is installed on each call.
	 */
	final void refreshSeekBar() {
		progressBar = (SeekBar) findViewById(R.id.seekbar);
		if (progressBar != null) {
			if (audioService != null && isPlaybackActive()) {
				progressBar.setEnabled(true);
				
				if (audioService.hasTrack()) {
					progressBar.setMax(audioService.getDuration());
	
					if (trackTitleView == null) {
						setStatusText(audioService.getNowPlaying());
					}
	
					int position = audioService.getPosition();
					if (position != -1) {
						progressBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						progressBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int total = audioService.getDuration();
					if (total != -1) {
						setTotalTimeText(TimeFormatter.format(total));
					} else {
						setTotalTimeText("0:00");
					}
					
					if (audioService.isPlaying()) {
						progressBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					progressBar.setProgress(0);
				}
				
				progressBar.setOnSeekBarChangeListener(new AudioSeekListener(this));
	
				updatePlayPauseButtons(audioService.isPlaying());
			
			}
			else {
				progressBar.setEnabled(false);
			}
		}
	}
	
	private void setTotalTimeText(String time_text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time_text);
		}
	}
	
	void setCurrentTimeText(String time_text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time_text);
		}
	}

	/**
	 * statusText is stored even when the view is missing, so the saved instance state still
	 * carries it.
	 */
	final void setStatusText(String status_text) {
		statusText = status_text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(status_text);
		}
	}

	/**
	 * Creates the playlist adapter once, and on later calls swaps in the current playlist. It then
	 * scrolls the list to the row and top offset that savePlaybackState stored.
	 */
	void updateListAdapter(ListView list_view) {
		if (list_view != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(Audio50748.this, playlist, R.layout.audio_list_row_audio50748);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Restore the last list position before the activity was paused.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int list_position = prefs.getInt("listIndex", 0);
				int offset = prefs.getInt("listTop", 0);
				
				ListView lv = getListView();
				lv.setSelectionFromTop(list_position, offset);
			}

			// pendingSync is consumed once: track 0 starts when the service is preparing, or when
			// it is paused on a different playlist.
			if (pendingSync && playlist != null && audioService != null) {
				boolean same_playlist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isPreparing() || (audioService.isPaused() && !same_playlist)) {
					playTrack(0);
				}			

				pendingSync = false;
			}
		}
	}

	/**
	 * Exactly one of play and pause is shown. Pause is visible only when is_playing is true and
	 * the service plays this playlist, so playing another playlist still shows play.
	 */
	void updatePlayPauseButtons(boolean is_playing) {
		boolean playback_active = is_playing && isPlaybackActive();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playback_active) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playback_active) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	void updateShuffleIndicator(PlaylistMode mode) {
		ImageView shuffle_image = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffle_image != null) {
			// Any mode without a case shows the off icon.
			switch (mode) {
			case SEQUENTIAL:
				shuffle_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
	
			case SHUFFLE:
				shuffle_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
	
			default:
				shuffle_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	void updateRepeatIndicator(RepeatMode repeat_mode) {
		ImageView repeat_image = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeat_image != null) {
			// Any repeat mode without a case shows the off icon.
			switch (repeat_mode) {
			case OFF:
				repeat_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
	
			case ONE_TRACK:
				repeat_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
	
			case ALL_TRACKS:
				repeat_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
	
			default:
				repeat_image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's, shuffling on SHUFFLE. It
	 * stores the mode under PLAYLIST_MODE, and shows a toast only for a non-empty message.
	 */
	private void setShuffleMode(PlaylistMode mode, String toast_message) {
		if (playlist != null) {
			playlist.setMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist audio_service_playlist;
		if (audioService != null) {
			audio_service_playlist = audioService.getPlaylist();
		}
		else {
			audio_service_playlist = null;
		}
		if (audio_service_playlist != null) {
			audio_service_playlist.setMode(mode);
			// Shuffle the service's playlist unless it already holds this activity's playlist.
			if (mode == PlaylistMode.SHUFFLE && (playlist != null ? !audio_service_playlist.containsItemsOf(playlist) : true)) {
				audio_service_playlist.shuffle();
			}
		}
		
		updateShuffleIndicator(mode);
		
		SharedPreferences prefs = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (toast_message != null && toast_message.length() > 0) {
			showToast(toast_message);
		}
	}

	/**
	 * Whenever preferences are available, the stored PLAYLIST_MODE wins and defaults to
	 * SEQUENTIAL; the playlist and service fallbacks run only if preferences come back null.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode result = null;
		
		// Initialize the playlist mode from stored preference.
		SharedPreferences prefs = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			result = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return result;
	}
	
	/**
	 * Applies the repeat mode to the service and the playlist, updates the indicator and stores it
	 * under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeat_mode, String toast_message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeat_mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(repeat_mode);
		}
		
		updateRepeatIndicator(repeat_mode);
		
		SharedPreferences prefs = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeat_mode.name());
				editor.commit();
			}
		}
		
		if (toast_message != null && toast_message.length() > 0) {
			showToast(toast_message);
		}
	}

	/**
	 * As with getShuffleMode, the stored REPEAT_MODE wins and defaults to OFF; the playlist and
	 * service fallbacks run only without preferences.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		
		// Initialize the repeat mode from stored preference.
		SharedPreferences prefs = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			result = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else if (audioService != null) {
				result = audioService.getRepeatMode();
			} else {
				result = RepeatMode.OFF;
			}
		}
		
		return result;
	}
	
	/**
	 * Reuses one Toast instance, replacing its text for each new message.
	 */
	private void showToast(String toast_message) {
		if (toast_message != null && toast_message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Audio50748.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toast_message);
				toast.show();
			}
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("application.khassida.touba.com.Audio50748.PlaylistManager.action.SAVE", null, Audio50748.this, Audio50748_PlaylistManager.class);
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio50748_playlist.json");
		// The playlist travels through the manager's static slot, which is filled before the start
		// intent is sent.
		Audio50748_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Records the first visible row and its top offset for updateListAdapter, plus the player
	 * state and current index. A list showing row 5, scrolled so that row's top sits at -12,
	 * stores listIndex 5 and listTop -12.
	 */
	private void savePlaybackState() {
		int index = getListView().getFirstVisiblePosition();
		View first_visible_list_item = getListView().getChildAt(0);
		int list_top = (first_visible_list_item == null) ? 0 : first_visible_list_item.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", list_top);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}


	/** Fills the track info fields and shows them in dialog 2; the lookup is over. */
	void showTrackInfo(String title, String artist, String album, String year, String shoutcast,
			String description) {
		pendingItem = null;
		currentTask = null;
		trackInfoTitle = title;
		trackInfoArtist = artist;
		trackInfoAlbum = album;
		trackInfoYear = year;
		trackInfoShoutcast = shoutcast;
		trackInfoDescription = description;
		// A new lookup drops the scroll offset kept for an earlier track.
		trackInfoScrollY = 0;
		showingTrackInfo = true;
		showDialog(2);
	}
}
