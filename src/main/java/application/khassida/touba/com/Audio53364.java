/*
 * Shows one fixed playlist as a list with playback controls and keeps it in step with a bound
 * AudioService. onCreate either builds the playlist directly or asks Audio53364_PlaylistManager to
 * load or expand it, and the PlaylistManagerReceiver installs the result. onStart binds the player
 * and cache services and registers four receivers; onStop unbinds and unregisters them, so all
 * service access checks for null. Playback commands are intents to the service. When the service
 * is on another playlist, next and previous only move this playlist's cursor. Repeat and shuffle
 * modes persist in shared preferences and win over the playlist's own.
 */
package application.khassida.touba.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
 * List screen for one fixed playlist. It shows the tracks and drives playback through a bound
 * AudioService. Downloads go through AudioCacheService. Loading, expanding and saving the playlist
 * file go through Audio53364_PlaylistManager. The package-level static helpers below let the
 * broadcast receivers reach this activity's private state.
 */
public class Audio53364 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Builder path used both in onCreate and in expandPlaylist; both must pass the same value.
	 */
	private static final String PLAYLIST = "Audio53364/playlist_405191_387549_53364";

	/**
	 * The same file name goes into the load, expand and save intents; if they differed, a saved
	 * playlist would never be read back.
	 */
	private static final String PLAYLIST_FILE = "Audio53364_playlist.json";
	
	/**
	 * Holds the shuffle and repeat modes. The list scroll position lives separately in
	 * getPreferences(MODE_PRIVATE).
	 */
	private static final String PREFS_NAME = "application.khassida.touba.com.AudioActivity";
	
	/**
	 * Dialog ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them, so they
	 * must stay distinct.
	 */
	private final static int ABOUT_DIALOG = 0;
	
	private final static int TRACK_INFO_DIALOG = 2;
	
	private final static int PROGRESS_DIALOG = 3;
	
	/**
	 * Key of the playlist index in play intents. playTrack puts the tapped position under it, and
	 * the play button puts the playlist's current index.
	 */
	private static final String EXTRA_TRACK_INDEX = "application.khassida.touba.com.extra.TRACK_INDEX";
	
	/**
	 * onStart puts 0 under this key in the bind intent and the play button does the same; the
	 * service receiver reads a key with the same text from state broadcasts.
	 */
	private static final String EXTRA_PLAYER_TYPE = "application.khassida.touba.com.extra.PLAYER_TYPE";
	
	// group ids of the list's context menu items
	private static final int RINGTONE_CONTEXT_MENU_ID = 1;
	
	private static final int NOTIFICATION_CONTEXT_MENU_ID = 2;
	
	private static final int ALARM_CONTEXT_MENU_ID = 3;
	
	private static final int SHARE_CONTEXT_MENU_ID = 4;
	
	/**
	 * These are group ids, and onContextItemSelected switches on the group. The item id of every
	 * entry carries the row's adapter position instead, so several entries share one item id.
	 */
	private static final int INFO_CONTEXT_MENU_ID = 6;
	
	private static final int DOWNLOAD_AND_PLAY_CONTEXT_MENU_ID = 11;
	
	private static final int DOWNLOAD_CONTEXT_MENU_ID = 12;
	
	private static final int CANCEL_DOWNLOAD_CONTEXT_MENU_ID = 13;
	
	private static final int PLAY_CONTEXT_MENU_ID = 14;
	
	private static final int START_CONTEXT_MENU_ID = 15;
	
	private static final int PAUSE_CONTEXT_MENU_ID = 16;
	
	private static final int STOP_CONTEXT_MENU_ID = 17;
	
	private static final int RESET_CONTEXT_MENU_ID = 18;
	
	private static final int DELETE_DOWNLOAD_CONTEXT_MENU_ID = 19;
	
	/**
	 * Bundle keys. onSaveInstanceState writes them, onCreate reads most of them back, and
	 * KEY_LIST_STATE is read in onRestoreInstanceState.
	 */
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	
	private static final String KEY_LIST_STATE = "listState";
	
	private static final String KEY_INFO_SCROLL_Y = "TrackInfoScrollY";
	
	private static final String KEY_PLAYER_STATE = "playerState";
	
	private static final String KEY_CURRENT_TRACK = "currentTrack";
	
	private static final String KEY_INFO_TITLE = "TrackInfoTitle";
	
	private static final String KEY_INFO_ALBUM = "TrackInfoAlbum";
	
	private static final String KEY_INFO_ARTIST = "TrackInfoArtist";
	
	private static final String KEY_INFO_YEAR = "TrackInfoYear";
	
	private static final String KEY_INFO_SHOUTCAST = "TrackInfoShoutcast";
	
	private static final String KEY_INFO_DESCRIPTION = "TrackInfoDescription";
	
	private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	
	private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	
	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	
	/**
	 * Keys in the PREFS_NAME preferences. Their values are enum constant names, written by
	 * setPlaylistMode and setRepeatMode and read by getPlaylistMode and getRepeatMode.
	 */
	private static final String KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
	
	private static final String KEY_REPEAT_MODE = "REPEAT_MODE";
	
	/**
	 * Keys in getPreferences(MODE_PRIVATE). savePlaybackPosition writes them together with
	 * KEY_PLAYER_STATE and KEY_CURRENT_TRACK, and refreshList reads the index and top back.
	 */
	private static final String KEY_LIST_INDEX = "listIndex";
	
	private static final String KEY_LIST_TOP = "listTop";
	
	private static final String KEY_STATUS_TEXT = "StatusText";
	
	/**
	 * Sentinel kept until onCreate reads the display rotation.
	 */
	private static final int ROTATION_UNSPECIFIED = -1;
	
	/**
	 * Milliseconds between seek bar refreshes while a track is playing.
	 */
	private static final int SEEKBAR_QUERY_DELAY = 1000;
	
	/**
	 * Static, so one value serves every instance; refreshPlayState returns it.
	 */
	private static boolean enabled = true;
	
	/**
	 * One ThemeHelper for all instances; onCreate asks it for the action bar icon.
	 */
	private static ThemeHelper styleHelper = new ThemeHelper();
	
	/**
	 * This and the other three receiver fields are non-null exactly from registration in onStart
	 * to unregistration in onStop. That keeps every registerReceiver paired with one
	 * unregisterReceiver.
	 */
	private Audio53364$PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * When set, onStop cancels it with interruption and drops the reference.
	 */
	private AsyncTask<?, ?, ?> loadTask;
	
	/**
	 * Inflated once in onCreateDialog for TRACK_INFO_DIALOG and null before that; onPrepareDialog
	 * and onSaveInstanceState skip the info view while it is null.
	 */
	private View infoView;
	
	/**
	 * Vertical scroll of the info dialog. onSaveInstanceState reads it from the scroll view while
	 * the dialog shows, onCreate restores it with 0 as the default, and prepareInfoDialog resets
	 * it to 0.
	 */
	int infoScrollY;
	
	/**
	 * Texts for the track info dialog, each kept across recreation under its own KEY_INFO_ key;
	 * onPrepareDialog hides any section whose text is null or empty.
	 */
	String infoTitle;
	
	String infoAlbum;
	
	String infoArtist;
	
	String infoYear;
	
	String infoShoutcast;
	
	String infoDescription;
	
	/**
	 * Item whose info is being fetched. It is set before showDialog(PROGRESS_DIALOG) and read by
	 * onPrepareDialog to start a task. It is cleared when opening an asset fails and in onDestroy.
	 * It is saved in the bundle, so a recreated activity reopens the progress dialog.
	 */
	AudioItem pendingItem;
	
	/**
	 * The running info task, one of TrackInfoAsyncTask, MetadataAsyncTask or UrlLoadTask, held so
	 * that onDestroy can cancel it; updateInfoDisplay sets it to null.
	 */
	TrackInfoTask cacheRefreshTask;
	
	/**
	 * True when the track arrays allow expansion. It decides whether onCreate loads from the
	 * playlist file or builds the playlist directly, whether onRestart reloads, and whether onStop
	 * saves.
	 */
	private boolean playlistExpandable;
	
	/**
	 * When true, the next refreshList that has both a playlist and a bound service may start track
	 * 0, then clears the flag; onCreate and restoreSavedPosition also set it false.
	 */
	boolean needsRestore;
	
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	
	/**
	 * The ListView's own saved state, separate from the index and top that savePlaybackPosition
	 * stores in preferences.
	 */
	private Parcelable listState;
	
	/**
	 * The refresh action item. onCreateOptionsMenu finds it only when needRefreshAction is set and
	 * leaves it null otherwise; showRefreshProgress and hideRefreshProgress check it before
	 * touching it.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * Saved in the bundle, so a spinner requested before recreation is replayed by the new
	 * activity's options menu.
	 */
	private boolean progressPending;
	
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. onCreate sets it true for an
	 * expandable playlist, and on a fresh start while the manager is loading it copies
	 * playlistExpandable. Otherwise the bundle value, or false, stands.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Saved in the bundle. When true, onCreate loads with maxAge 0, onPrepareDialog fills the info
	 * view, and onSaveInstanceState records the info scroll offset.
	 */
	boolean showingTrackInfo;
	
	/**
	 * Added to list positions to get playlist indexes in onListItemClick, onCreateContextMenu and
	 * onContextItemSelected.
	 */
	private int offset;
	
	/**
	 * The playlist shown here. The manager receiver replaces it on load or expand. isSameAs
	 * against the service's playlist decides whether the controls command the service or only move
	 * this object.
	 */
	Playlist playlist;
	
	RingtoneTask playlistTask;
	
	/**
	 * Looked up again by initPlaybackViews and resetProgress; onStop sets it to null, so every
	 * user checks for null first.
	 */
	SeekBar seekBar;
	
	/**
	 * Current-time label, found on the first setCurrentTime; stopBlinking acts only once it is
	 * set.
	 */
	TextView timeView;
	
	/**
	 * Whether the blinking current-time view shows on the next blink.
	 */
	boolean blinkVisible;
	
	/**
	 * These views are found with findViewById on first use and then cached; onStop and playTrack
	 * reset titleView to null to force a new lookup.
	 */
	private TextView timeTotalView;
	
	private TextView titleView;
	
	private ImageView backgroundImage;
	
	private ImageButton playButton;
	
	private ImageButton pauseButton;
	
	/**
	 * Restored from the bundle in onCreate and shown again through setTrackTitle.
	 */
	String statusText;
	
	/**
	 * The bound player service; null before it is set and after onDestroy, and nearly every
	 * control checks for null before using it.
	 */
	AudioService audioService;
	
	private Audio53364$AudioServiceReceiver serviceReceiver;
	
	/**
	 * Guards the cache bind in onStart; onStop unbinds only when it is true and then clears it.
	 */
	boolean cacheBound;
	
	/**
	 * While null, download, download-and-play and delete fall back to startService intents and
	 * cancel does nothing; onCacheDisconnected sets it to null.
	 */
	AudioCacheService cacheService;
	
	private Audio53364$SetRingtoneReceiver ringtoneReceiver;
	
	private Audio53364$AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * -1 means the theme has not been read yet; onCreate fills it in once.
	 */
	int themeIndex = -1;
	
	/**
	 * Reread from PodcastPreferences on every onStart.
	 */
	private PlaybackMode audioType = PlaybackMode.STREAM;
	
	private Toast toast = null;
	
	/**
	 * bound decides in playTrack whether to bind with the play intent or just refresh the seek
	 * bar, and in onStop whether to unbind.
	 */
	boolean bound = false;
	
	private boolean bindRequested = false;
	
	/**
	 * Each of these four flags gates both adding a context menu entry and acting on it when
	 * chosen; shareMenuEnabled instead keeps or removes the share action in the options menu.
	 */
	private boolean ringtoneAllowed = true;
	
	private boolean notificationAllowed = true;
	
	private boolean alarmAllowed = true;
	
	private boolean shareAllowed = true;
	
	private boolean shareMenuEnabled = true;
	
	boolean ready = false;
	
	/**
	 * Created on the thread that constructs the activity; onPrepareDialog posts its info dialog
	 * runnables here, so they run after the current dialog callback returns.
	 */
	private final Handler handler = new Handler();
	
	private int rotation = ROTATION_UNSPECIFIED;
	
	/**
	 * The same connection object goes to bindService in onStart and playTrack and to unbindService
	 * in onStop.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection8(this);
	
	/**
	 * Bound in onStart and unbound in onStop with this same instance.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection17(this);
	
	/**
	 * Started while paused to blink the current-time view; stopBlinking stops it and forces the
	 * view visible again.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable9(this));
	
	/**
	 * Reposted by initPlaybackViews only while the service is playing, so the refresh loop ends on its
	 * own once playback pauses or stops.
	 */
	Runnable positionUpdater = new ProgressUpdater2(this);
	
	// Static helpers through which the receivers and other classes of this package reach private members.
	
	static String formatTime(int time) {
		// The service receiver formats position broadcasts with this; initPlaybackViews calls
		// TimeFormatter.format directly.
		return TimeFormatter.format(time);
	}
	
	static void updateList(Audio53364 activity, ListView listView) {
		// The manager receiver redraws the list through this after installing a new playlist.
		activity.refreshList(listView);
	}
	
	/**
	 * False when the cache service is not bound or the URI is null or empty; otherwise true only
	 * if a file exists at the cached path.
	 */
	static boolean isFileProtected(Audio53364 activity, String uri) {
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getCachedPath(uri)).exists();
	}
	
	/*
	 * Carries the current track and player state of the service's playlist over to the given playlist,
	 * then hands that playlist to the service.
	 */
	static void syncServicePlaylist(Audio53364 activity, Playlist playlist) {
		if (activity.audioService != null && playlist != null) {
			Playlist current = activity.audioService.getPlaylist();
			if (current != null) {
				Playlist.validate();
				// When the service's playlist does not match the shown one, a different playlist
				// is left alone. Only a playlist that is the same as the given one gets its
				// current index carried over.
				if (!current.matches(activity.playlist)) {
					if (!current.isSameAs(playlist)) {
						return;
					}
					// Example: the service's old playlist has index 4. If its item 4 is the item
					// the service reports as current, 4 is applied to the new playlist unchanged.
					// If not, the reported item is looked up in the new playlist; if it is found
					// at, say, 2, then 2 is applied.
					int index = current.getCurrentIndex();
					// The service's stored index is trusted only while it still points at the item
					// the service reports as current. Otherwise the item is looked up in the new
					// playlist, first as an item and then by its URI.
					if (index == -1 || !AudioItem.areSame(current.getItem(index), activity.audioService.getCurrentItem())) {
						AudioItem item = activity.audioService.getCurrentItem();
						if (item != null) {
							index = playlist.indexOfItem(item);
							if (index == -1) {
								index = playlist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's current index
					// unchanged.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the early return was not taken, including
				// when the service's playlist matches the shown one and no index was carried over.
				playlist.setPlayerState(activity.audioService.getState());
			}
			// Also reached when the service had no playlist; the given playlist is then installed
			// without any index or state carried over.
			activity.audioService.setPlaylist(playlist);
			// saveState follows setPlaylist so that what the service stores describes the playlist
			// just installed.
			activity.audioService.saveState();
		}
	}
	
	static void showPlayButtons(Audio53364 activity, boolean forPlaying) {
		// Passing true shows pause only when isPlayingTrack also holds.
		activity.updatePlayButtons(forPlaying);
	}
	
	static AudioItem clearInfoState(Audio53364 activity) {
		activity.pendingItem = null;
		return null;
	}
	
	static int prepareInfoDialog(Audio53364 activity) {
		activity.infoScrollY = 0;
		return 0;
	}
	
	static TrackInfoTask updateInfoDisplay(Audio53364 activity) {
		activity.cacheRefreshTask = null;
		return null;
	}
	
	static void showCurrentTime(Audio53364 activity, String time) {
		activity.setCurrentTime(time);
	}
	
	/**
	 * The ticker is stopped only once timeView exists, which needs an earlier setCurrentTime; the
	 * label is then forced visible in case a blink left it hidden.
	 */
	static void stopBlinking(Audio53364 activity) {
		if (activity.progressTicker != null && activity.timeView != null) {
			activity.progressTicker.stop();
			activity.timeView.setVisibility(View.VISIBLE);
		}
	}
	
	static void resetProgress(Audio53364 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}
	
	static void startBlinking(Audio53364 activity) {
		if (activity.progressTicker != null) {
			activity.progressTicker.start();
		}
	}
	
	/**
	 * Both icons follow getPlaylistMode and getRepeatMode, which read the stored preferences
	 * first, so they show the user's settings rather than those carried by a loaded playlist.
	 */
	static void updateModeIcons(Audio53364 activity) {
		activity.updateShuffleIcon(activity.getPlaylistMode());
		activity.updateRepeatIcon(activity.getRepeatMode());
	}
	
	/**
	 * playTrack reads through the list adapter, so this must only run once refreshList has set
	 * one.
	 */
	static void restoreSavedPlaylist(Audio53364 activity) {
		activity.playTrack(0);
	}
	
	static boolean restoreSavedPosition(Audio53364 activity) {
		activity.needsRestore = false;
		return false;
	}
	
	static RingtoneTask finishServiceBind(Audio53364 activity) {
		activity.playlistTask = null;
		return null;
	}
	
	static void setCurrentTime(Audio53364 activity, String time) {
		activity.setCurrentTime(time);
	}
	
	/**
	 * Restarts the blinking time label used for the paused state.
	 */
	static void restorePausedState(Audio53364 activity) {
		startBlinking(activity);
	}
	
	/**
	 * With the reference gone, the download and delete context actions fall back to startService
	 * intents.
	 */
	static void onCacheDisconnected(Audio53364 activity) {
		activity.cacheService = null;
	}
	
	/**
	 * The connections pass this to the service as the track to select; -1 selects none, so the
	 * playlist keeps its own current track.
	 */
	static int currentTrackIndex() {
		return -1;
	}
	
	static boolean refreshPlayState() {
		return enabled;
	}
	
	/**
	 * Controls use this to choose between commanding the service and just moving the local cursor.
	 */
	final boolean isPlayingTrack() {
		return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
	}
			
	/**
	 * True when there is no TelephonyManager or the device reports a phone type other than NONE.
	 * It gates the ringtone menu entry and ringtone requests.
	 */
	private boolean isPhoneIdle() {
		TelephonyManager telMgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		return telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Builds the text shared for a track. Title T, artist A and year Y give "T (A, Y)"; album,
	 * artist and year appear in that order, comma separated, and each only if non-empty. With no
	 * title, only the URI is used and the metadata is skipped. The result is always wrapped in the
	 * listening_to string.
	 */
	private String describeItem(AudioItem item) {
		// Example: title T with album B and year Y but no artist gives "T (B, Y)"; a title with no
		// metadata and no URI flag gives just "T", and every result is then wrapped in
		// listening_to.
		String description = "";
		if (item != null) {
			description = item.getTitle();
			if (description == null || description.length() <= 0) {
				/*
				 * If no title is available, fall back to the item's URI
				 */
				description = item.getUri();
				if (description != null && description.length() > 0) {
					description = item.getUri();
				} else {
					description = "";
				}
			} else {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				
				if (haveAlbum || haveArtist || haveYear) {
					description += " (";
					
					if (haveAlbum) {
						description += album;
						if (haveArtist) {
							description += ", " + artist;
						}
						if (haveYear) {
							description += ", " + year;
						}
					} else if (haveArtist) {
						description += artist;
						if (haveYear) {
							description += ", " + year;
						}
					} else if (haveYear) {
						description += year;
					}
					
					description += ")";
				}
				
				// Appends the URI after the metadata, separated by one space.
				boolean needsLocation = item.shouldShowUri();
				
				if (needsLocation) {
					if (description.length() > 0) {
						description += " ";
					}
					
					description += item.getUri();
				}
			}
		}
		
		return this.getString(application.khassida.touba.com.R.string.listening_to, description);
	}
	
	/**
	 * The checks run in order: external storage mounted, playlist present, valid position, not a
	 * live stream, and for TYPE_RINGTONE also isPhoneIdle. Each failing check shows a toast
	 * instead of starting SetRingtoneService. `which` must be one of the three RingtoneManager
	 * types, because typeLabel throws on anything else.
	 */
	private void setRingtone(int position, int which) {
		/*
		 * First check that we have external storage available
		 */
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				// An out-of-range position gives null here, and the user gets the
				// could-not-get-selected-item toast instead of an exception.
				AudioItem item = playlist.isValidIndex(position)? playlist.getItem(position) : null;
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast toast = Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, typeLabel(which)), Toast.LENGTH_LONG);
						toast.show();
					} else if (!this.isPhoneIdle() && which == RingtoneManager.TYPE_RINGTONE) {
						Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
						toast.show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE", which);
						// Nothing is awaited here; the receiver registered in onStart listens for
						// the service's RINGTONE_SET and ERROR actions.
						this.startService(intent);
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			Toast toast = Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, typeLabel(which)), Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * maxAge is in milliseconds. onCreate passes 0 while track info is shown or pending, and one
	 * day otherwise. The answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which
	 * triggers expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("application.khassida.touba.com.Audio53364.PlaylistManager.action.LOAD", null, this, Audio53364_PlaylistManager.class);
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		this.startService(intent);
	}

	/**
	 * Creates the adapter on first use and later only swaps its playlist. The scroll position
	 * written by savePlaybackPosition is then restored.
	 */
	private void refreshList(ListView listView) {
		if (listView != null) {
			// The adapter is created once and bound to the current playlist; later calls swap the
			// playlist into the same adapter, so the list keeps one adapter for its lifetime.
			if (this.getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio53364);
				this.setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}
			
			// restore the list position.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt(KEY_LIST_INDEX, 0);
				int top = prefs.getInt(KEY_LIST_TOP, 0);
				
				// With nothing stored, both values default to 0 and the list opens at the top.
				this.getListView().setSelectionFromTop(index, top);
			}
			
			// Starts track 0 when the service is stopped, or paused on another playlist.
			// needsRestore is cleared afterwards so this happens at most once.
			if (this.needsRestore && this.playlist != null && this.audioService != null) {
				boolean same = this.playlist.isSameAs(this.audioService.getPlaylist());
				if (this.audioService.isStopped() || (this.audioService.isPaused() && !same)) {
					this.playTrack(0);
				}
				
				this.needsRestore = false;
			}
		}
	}

	private void updateShuffleIcon(PlaylistMode mode) {
		ImageView shuffleIcon = (ImageView) this.findViewById(R.id.indicator_shuffle);
		
		if (shuffleIcon != null) {
			// A mode other than SEQUENTIAL or SHUFFLE falls to the off icon, the same as
			// SEQUENTIAL.
			switch (mode) {
			case SEQUENTIAL:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Shuffles the local playlist first. The service's playlist is shuffled only when its order
	 * differs from the local one, so a playlist holding the same order as the one just shuffled is
	 * not shuffled a second time.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toast) {
		if (this.playlist != null) {
			// The local playlist is updated even when the service is on a different playlist.
			this.playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		
		Playlist playing = (this.audioService != null)? this.audioService.getPlaylist() : null;
		if (playing != null) {
			playing.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				if (this.playlist == null || !playing.hasSameOrderAs(this.playlist)) {
					playing.shuffle();
				}
			}
		}
		
		this.updateShuffleIcon(mode);
		
		// getPlaylistMode reads this value before anything else, so from here on the icon, the
		// menu check and newly built playlists all use the new mode.
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// The stored name is read back with PlaylistMode.valueOf, which throws
				// IllegalArgumentException for an unknown name. Renaming an enum constant
				// therefore breaks existing preferences.
				editor.putString(KEY_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		
		if (toast != null && toast.length() > 0) {
			this.showToast(toast);
		}
	}
	
	private void updateRepeatIcon(RepeatMode mode) {
		ImageView repeatIcon = (ImageView) this.findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			// As in updateShuffleIcon, an unlisted mode shows the off icon.
			switch (mode) {
			case OFF:
				repeatIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Sets the mode on both the service and the local playlist, so it holds whichever of them
	 * plays next.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}

		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}
		
		this.updateRepeatIcon(mode);
		
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Read back with RepeatMode.valueOf, with the same constraint on enum names as the
				// playlist mode.
				editor.putString(KEY_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		
		if (toast != null && toast.length() > 0) {
			this.showToast(toast);
		}
	}
	
	/**
	 * A single Toast is reused, so quick repeated taps replace its text instead of queuing new
	 * toasts.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(text);
				this.toast.show();
			}
		}
	}
	
	/**
	 * Exactly one of play and pause is visible. Pause shows only when playing and the service is
	 * playing this playlist.
	 */
	private void updatePlayButtons(boolean forPlaying) {
		boolean showPauseButton = (forPlaying && this.isPlayingTrack());
		
		// The buttons come from the controls ViewStub inflated in onCreate and are looked up
		// lazily; a button that cannot be found is skipped.
		if (this.playButton == null)
			this.playButton = (ImageButton) this.findViewById(R.id.play);

		if (this.playButton != null) {
			if (showPauseButton)
				this.playButton.setVisibility(View.GONE);
			else
				this.playButton.setVisibility(View.VISIBLE);
		}
		
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		
		if (this.pauseButton != null) {
			if (showPauseButton)
				this.pauseButton.setVisibility(View.VISIBLE);
			else
				this.pauseButton.setVisibility(View.GONE);
		}
	}
	
	private void setTotalTime(String time) {
		if (this.timeTotalView == null) {
			this.timeTotalView = (TextView) this.findViewById(R.id.time_total);
		}
		if (this.timeTotalView != null) {
			this.timeTotalView.setText(time);
		}
	}
	
	private void setCurrentTime(String time) {
		if (this.timeView == null) {
			this.timeView = (TextView) this.findViewById(R.id.time_current);
			
		}
		if (this.timeView != null) {
			this.timeView.setText(time);
		}
	}

	/**
	 * The current index is set before the playlist goes to the service, so that saveState records
	 * it. The item is read through the adapter, so an adapter must already be set.
	 */
	private void playTrack(int position) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(position);
		}
		
		AudioItem item = (AudioItem) this.getListAdapter().getItem(position);
		
		if (item != null && this.audioService != null) {
			// The service always receives this playlist, so tapping a row switches the service
			// away from any other playlist it was playing.
			this.audioService.setPlaylist(this.playlist);
			this.audioService.saveState();
			this.audioService.setResuming(false);
			// The action and class come from the service instance, so this code names no play
			// action of its own.
			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra(EXTRA_TRACK_INDEX, position);
			this.startService(intent);

			// Cleared so that initPlaybackViews reloads the title from the service; it only sets the
			// title while titleView is null.
			this.titleView = null;
			
			// The first play binds the service; once bound, the seek bar is refreshed directly.
			if (!this.bound) {
				this.bindRequested = true;
				// The play intent doubles as the bind intent, and bindRequested is set so onStart
				// does not bind a second time.
				this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				this.initPlaybackViews();
			}
		}
	}

	/**
	 * Accepts only the three RingtoneManager types; any other value throws
	 * IllegalArgumentException.
	 */
	private String typeLabel(int type) {
		String ret = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			ret = this.getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ret = this.getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ret = this.getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return ret;
	}
	
	/**
	 * statusText is kept for instance state and for the no_track comparisons in the service
	 * receiver.
	 */
	final void setTrackTitle(String statusMessage) {
		this.statusText = statusMessage;
		
		if (this.titleView == null) {
			this.titleView = (TextView) this.findViewById(R.id.track_title);
		}
		if (this.titleView != null) {
			this.titleView.setText(statusMessage);
		}
	}
	
	@Override
	protected void onActivityResult(int which, int result, Intent intent) {
		super.onActivityResult(which, result, intent);
	}
	
	@Override
	public void onBackPressed() {
		// ActivityHooks sees the back press before the superclass finishes the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Builds an empty playlist with the current modes and asks the manager to fill it from the
	 * resource arrays. The playlist object travels through the static setter, not the intent, so
	 * it must be set before startService. The reply comes as PLAYLIST_EXPANDED or as ERROR with
	 * ERROR_EXPANDING; both hide the refresh progress.
	 */
	final void expandPlaylist() {
		// This intent uses the application context, while loadPlaylist and savePlaylist pass the
		// activity.
		Intent intent = new Intent("application.khassida.touba.com.Audio53364.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio53364_PlaylistManager.class);
		// The built playlist carries the path and modes but no tracks; the four resource array ids
		// below tell the manager what to fill it with.
		Playlist playlist = new PlaylistBuilder(this)
		.setPath(PLAYLIST)
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlaylistMode(this.getPlaylistMode())
		.setRepeatMode(this.getRepeatMode())
		.setActivityName(this.getClass().getName())
		.build();
		
		if (playlist != null) {
			
			Audio53364_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID", R.array.Audio53364_track_files);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio53364_track_titles);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio53364_track_descriptions);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio53364_track_types);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			this.startService(intent);
			this.showRefreshProgress();
		} else {
			// Without a built playlist no request is sent and no spinner is shown.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			// With no playlist to expand, the list is redrawn from what is already loaded.
			this.refreshList(this.getListView());
		}
	}

	/**
	 * Whenever preferences are available, the stored name or the OFF default is returned, never
	 * null. The playlist and service fallbacks therefore only run without preferences.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		// first check our preferences
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			// With nothing stored, the default name makes valueOf return OFF; a stored name with
			// no matching constant throws IllegalArgumentException out of this method.
			repeatMode = RepeatMode.valueOf(prefs.getString(KEY_REPEAT_MODE, RepeatMode.OFF.name()));
		}
		
		if (repeatMode == null) {
			// then query the playlist or the audio service
			if (this.playlist != null) {
				repeatMode = this.playlist.getRepeatMode();
			} else if (this.audioService != null) {
				repeatMode = this.audioService.getRepeatMode();
			} else {
				// last resort, use the default
				repeatMode = RepeatMode.OFF;
			}
		}
		
		return repeatMode;
	}
	
	/**
	 * Same lookup order as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;

		// first check our preferences
		SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			// Same rule here: no stored value yields SEQUENTIAL, and an unknown stored name
			// throws.
			playlistMode = PlaylistMode.valueOf(prefs.getString(KEY_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
		}
	
		if (playlistMode == null) {
			// then query the playlist or the audio service
			if (this.playlist != null) {
				playlistMode = this.playlist.getPlaylistMode();
			} else if (this.audioService != null) {
				playlistMode = this.audioService.getPlaylistMode();
			} else {
				// last resort, use the default
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return playlistMode;
	}

	/**
	 * Saves the first visible row and its pixel offset. Row 12 scrolled 30 px out of view stores
	 * index 12 and top -30; refreshList restores them with setSelectionFromTop. The current index
	 * is also stored, and it may be -1.
	 */
	private void savePlaybackPosition() {
		int index = this.getListView().getFirstVisiblePosition();
	    View v = this.getListView().getChildAt(0);
	    // With no child views, as for an empty list, top is stored as 0.
	    int top = (v == null)? 0 : v.getTop();
	    
	    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	    if (prefs != null) {
	    	SharedPreferences.Editor editor = prefs.edit();
	    	if (editor != null) {
	    		editor.putInt(KEY_LIST_INDEX, index);
	    		editor.putInt(KEY_LIST_TOP, top);
	    		if (this.playlist != null) {
	    			editor.putString(KEY_PLAYER_STATE, this.playlist.getPlayerState().name());
	    			editor.putInt(KEY_CURRENT_TRACK, this.playlist.getCurrentIndex());
	    		}
	    		// commit writes synchronously, so the values are on disk before onPause returns.
	    		editor.commit();
	    	}
	    }
	}

	/**
	 * Text source in order of preference: the service's now-playing text while it is prepared
	 * (excluding no_track), then the local current item, then the screen title.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		
		String extraText = "";
		String title = "";
		// The service's current item URI is appended after the now-playing text when the item asks
		// for it.
		if (this.audioService != null && this.audioService.isPrepared()) {
			title = this.audioService.getNowPlayingText();
			
			if (title != null && title.length() > 0 &&
					!title.equals(getString(R.string.no_track))) {
				extraText = getString(R.string.listening_to, title);
			}
			
			AudioItem item = this.audioService.getCurrentItem();
		
			if (item != null && item.shouldShowUri()) {
				if (extraText.length() > 0) {
					extraText += " ";
				}

				extraText += item.getUri();
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			// describeItem already wraps the text in listening_to, so this branch needs no more
			// formatting.
			extraText = this.describeItem(this.playlist.getCurrentItem());
		}
		
		if (extraText.length() == 0) {
			// Example: a prepared service whose text is no_track and whose item does not ask for
			// its URI leaves extraText empty, so the screen title from ActionBarHelper is shared
			// instead.
			extraText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex));
		}
		
		shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);
		return shareIntent;
	}
	
	/**
	 * Before the options menu exists there is no item to decorate. The request is remembered in
	 * progressPending, and onCreateOptionsMenu replays it.
	 */
	private void showRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		} else {
			this.progressPending = true;
		}
	}
	
	/**
	 * progressPending is cleared as well, so a spinner hidden before the menu existed is not
	 * replayed when onCreateOptionsMenu runs.
	 */
	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		
		this.progressPending = false;
	}
	
	/**
	 * The seek bar is looked up again on every call because onStop drops the reference. It is
	 * enabled only while the service is playing this playlist.
	 */
	final void initPlaybackViews() {
		this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		
		// When this is false only setEnabled(false) runs, so the bar's progress and range, the
		// labels and the buttons keep their last values.
		boolean enable = this.audioService != null && this.isPlayingTrack();
		
		if (this.seekBar != null) {
			if (enable) {
				this.seekBar.setEnabled(true);
				
				// An unprepared service gives the bar progress 0 but leaves its range and the
				// labels as they were.
				if (this.audioService.isPrepared()) {
					// The bar's range is the track duration, so progress and position share the
					// same unit.
					this.seekBar.setMax(this.audioService.getDuration());

					if (this.titleView == null) {
						this.setTrackTitle(this.audioService.getNowPlayingText());
					}
					
					// Example: with a range of 200000 set above and a position of 65000, the thumb
					// sits at 65000 / 200000, about a third of the way along.
					int position = this.audioService.getPosition();
					
					// -1 means the position is unknown, which shows as 0:00.
					if (position != -1) {
						this.seekBar.setProgress(position);
						this.setCurrentTime(TimeFormatter.format(position));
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
						// This self-reposting via positionUpdater is what keeps the bar moving; it
						// stops once isPlaying turns false.
						this.seekBar.postDelayed(this.positionUpdater, SEEKBAR_QUERY_DELAY);
					}
				} else {
					this.seekBar.setProgress(0);
				}
				
		        // The listener is installed again on every refresh.
		        this.seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener2(this));

		        // isPlaying is false for a prepared but paused player, so the play button shows.
		        this.updatePlayButtons(this.audioService.isPlaying());
			} else {
				this.seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * As in expandPlaylist, the playlist is handed over through the static setter before the
	 * service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("application.khassida.touba.com.Audio53364.PlaylistManager.action.SAVE", null, this, Audio53364_PlaylistManager.class);
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		Audio53364_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}
	
	/**
	 * The item id carries the adapter position set in onCreateContextMenu, and offset turns it
	 * into a playlist index. The group id selects the action. An item id of IGNORE_ITEM_VIEW_TYPE
	 * goes straight to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem aItem) {
		boolean selected = true;
		// Example: with offset 0, the entry built for adapter position 3 acts on playlist index 3.
		int index = aItem.getItemId();
		if (index != BaseAdapter.IGNORE_ITEM_VIEW_TYPE) {
			index += this.offset;
			switch (aItem.getGroupId()) {
			case PLAY_CONTEXT_MENU_ID:
				// Play and start both go through playTrack, which needs the list adapter and does
				// nothing more without a bound service.
				this.playTrack(index);
				break;
			case START_CONTEXT_MENU_ID:
				this.playTrack(index);
				break;
			case PAUSE_CONTEXT_MENU_ID:
				// Pause and stop act only when the chosen row is the current track of the playlist
				// the service is playing.
				if (this.audioService != null && 
						this.playlist != null && 
						this.playlist.isSameAs(this.audioService.getPlaylist()) &&
						this.playlist.isCurrentIndex(index)) {
					this.audioService.saveState();
					this.audioService.setResuming(false);
					// saveState and setResuming(false) run before the pause intent, as they do
					// before play in playTrack.
					this.startService(new Intent(this.audioService.getPauseAction(), null, Audio53364.this, Audio53364.this.audioService.getClass()));
				}
				break;
			case STOP_CONTEXT_MENU_ID:
				if (this.audioService != null && 
						this.playlist != null && 
						this.playlist.isSameAs(this.audioService.getPlaylist()) &&
						this.playlist.isCurrentIndex(index)) {
					this.audioService.saveState();
					this.audioService.setResuming(false);
					this.startService(new Intent(this.audioService.getStopAction(), null, Audio53364.this, Audio53364.this.audioService.getClass()));
				}
				break;
			case RESET_CONTEXT_MENU_ID:
				if (this.audioService != null && 
						this.playlist != null) {
					// For the current track, the service seeks to 0 and the cached progress is
					// cleared. For any other track, only the cached progress is cleared, and only
					// if the cache service is bound.
					boolean current = this.playlist.isSameAs(this.audioService.getPlaylist());
					boolean track = current && this.playlist.isCurrentIndex(index);
					boolean reset = track;
					if (reset) {
						this.audioService.saveState();
						this.audioService.setResuming(false);
						this.audioService.seekTo(0);
						if (this.cacheService != null) {
							// Cached progress is keyed by the track's URI, so the row for this
							// index shows 0 after the redraw.
							this.cacheService.setProgress(this.playlist.getUri(index), 0);
						}
					} else if (this.cacheService != null) {
						this.cacheService.setProgress(this.playlist.getUri(index), 0);
						reset = true;
					}
					
					// Redraws the rows so the cleared progress shows.
					if (reset) {
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case DOWNLOAD_AND_PLAY_CONTEXT_MENU_ID:
				if (this.playlist != null) {
					AudioItem item = this.playlist.getItem(index);
					if (item != null) {
						// Live streams and items not marked downloadable are skipped without a
						// toast.
						if (item.isDownloadable() && !item.getType().isLiveStream()) {
							if (this.cacheService != null) {
								// The third argument matches the AUTOPLAY extra sent when the
								// cache service is unbound: true here, false for the plain
								// download.
								this.cacheService.download(item.getUri(), false, true);
							} else {
								Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("application.khassida.touba.com.extra.FROM_URI", item.getUri());
								intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
								this.startService(intent);
							}
						}
					}
				}
				break;
			case DOWNLOAD_CONTEXT_MENU_ID:
				if (this.playlist != null) {
					AudioItem item = this.playlist.getItem(index);
					if (item != null) {
						if (item.isDownloadable() && !item.getType().isLiveStream()) {
							if (this.cacheService != null) {
								this.cacheService.download(item.getUri(), false, false);
							} else {
								Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("application.khassida.touba.com.extra.FROM_URI", item.getUri());
								intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
								this.startService(intent);
							}
						}
					}
				}
				break;
			case CANCEL_DOWNLOAD_CONTEXT_MENU_ID:
				if (this.playlist != null && this.cacheService != null) {
					AudioItem item = this.playlist.getItem(index);
					if (item != null) {
						// Cancelling needs a bound cache service; unlike download and delete,
						// there is no intent fallback.
						this.cacheService.cancelDownload(item.getUri());
					}
				}
				break;
			case DELETE_DOWNLOAD_CONTEXT_MENU_ID:
				if (this.playlist != null) {
					AudioItem item = this.playlist.getItem(index);
					if (item != null) {
						if (this.cacheService != null) {
							this.cacheService.deleteCached(item.getUri());
						} else {
							Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("application.khassida.touba.com.extra.FROM_URI", item.getUri());
							this.startService(intent);
						}
					}
				}
				break;
			case INFO_CONTEXT_MENU_ID:
				if (this.playlist != null) {
					AudioItem item = this.playlist.getItem(index);
					if (item != null) {
						item.getType().isLiveStream();
						this.pendingItem = item;
						// pendingItem must be set before showDialog, because
						// onPrepareDialog(PROGRESS_DIALOG) reads it to start the info task.
						this.showDialog(PROGRESS_DIALOG);
					}
				}
				break;
			// Case order in this switch has no effect; the default branch only runs for group ids
			// that no case matches.
			default:
				selected = super.onContextItemSelected(aItem);
				break;
			case RINGTONE_CONTEXT_MENU_ID:
				// The allowed flags are checked here as well as when the menu is built.
				if (this.ringtoneAllowed) {
					this.setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case NOTIFICATION_CONTEXT_MENU_ID:
				if (this.notificationAllowed) {
					this.setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ALARM_CONTEXT_MENU_ID:
				if (this.alarmAllowed) {
					this.setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case SHARE_CONTEXT_MENU_ID:
				if (this.shareAllowed) {
					// shareIntent stays null on both toast branches, so startActivity runs only
					// for a found item.
					Intent shareIntent = null;
					if (this.playlist != null) {
						AudioItem item = this.playlist.getItem(index);
						
						if (item != null) {
							// The text comes from the chosen row's item, whereas the options-menu
							// share uses the service's now-playing text first.
							String extraText = this.describeItem(item);
							
							if (extraText.length() == 0) {
								extraText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex));
							}
							
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						this.startActivity(shareIntent);
					}
				}
				break;
			}
		} else {
			selected = super.onContextItemSelected(aItem);
		}
		
		return selected;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(application.khassida.touba.com.R.layout.audio_list);
		
		boolean showInfoOnStartup = false;
		
		// The controls bar lives in a ViewStub inflated once here; the button and indicator
		// lookups below only find views after it.
		ViewStub controls = (ViewStub) this.findViewById(R.id.music_controls);
		if (controls != null) {		
			controls.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated view keeps the id from its own layout, which the lookups
			// below rely on.
			controls.setInflatedId(View.NO_ID);
			View inflated = controls.inflate();
			if (inflated == null) {
				controls.setVisibility(View.GONE);
			} else {
			
				TextView title = (TextView) inflated.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// If the color is rejected, the title keeps the layout's color.
						title.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) { /* ignore */ }
				}
			}
		}
		
		if (this.playButton == null)
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		
		if (this.playButton != null) {
			// The activity is the click listener for every control, and onClick dispatches on the
			// view id.
			this.playButton.setOnClickListener(this);
		}
		
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		
		ImageButton prev = (ImageButton) this.findViewById(R.id.prev);
		if (prev != null) {
			prev.setOnClickListener(this);
		}
		
		ImageButton next = (ImageButton) this.findViewById(R.id.next);
		if (next != null) {
			next.setOnClickListener(this);
		}
		
		View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		
		View repeatBox = this.findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		
		if (this.themeIndex == -1) {
			this.themeIndex = ActionBarHelper.getThemeIndex(this);
		}
		
		ActionBar bar = this.getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setIcon(bar, false, styleHelper.getIcon(this, "gallery"));
			ActionBarHelper.applyTheme(this, bar, this.themeIndex);
		}

		ListView listView = this.getListView();
		// Registering the list makes a long press call onCreateContextMenu.
		this.registerForContextMenu(listView);

		this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			ImageLoader.load(backgroundImage, this.getResources(), R.drawable.audio53364_background_image);
		}
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB color: alpha 0x7f is 127 of 255, about half opaque, dark gray laid over the
			// background image.
			frosting.setBackgroundColor(0x7f333333);
		}
		
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
			// A saved pendingItem means a track info fetch was in progress; the progress dialog
			// will then be reopened on startup.
			this.pendingItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
			if (this.pendingItem != null) {
				showInfoOnStartup = true;
			} else {
				showInfoOnStartup = this.showingTrackInfo;
			}
			this.infoTitle = savedInstanceState.getString(KEY_INFO_TITLE);
			this.infoAlbum = savedInstanceState.getString(KEY_INFO_ALBUM);
			this.infoArtist = savedInstanceState.getString(KEY_INFO_ARTIST);
			this.infoYear = savedInstanceState.getString(KEY_INFO_YEAR);
			this.infoShoutcast = savedInstanceState.getString(KEY_INFO_SHOUTCAST);
			this.infoDescription = savedInstanceState.getString(KEY_INFO_DESCRIPTION);
			this.infoScrollY = savedInstanceState.getInt(KEY_INFO_SCROLL_Y, 0);
			this.statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			if (this.statusText != null) {
				// setTrackTitle puts the saved title into the new view before onStart registers
				// the service receiver.
				this.setTrackTitle(this.statusText);
			}
			this.progressPending = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
			this.needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
			this.playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
		}
		
		// Cleared on every creation, so refreshList does not auto-start playback.
		this.needsRestore = false;
		
		// If the manager is already loading, no second load is started. The result reaches the
		// receiver registered in onStart.
		if (!Audio53364_PlaylistManager.isLoading(this)) {
			// Expandable playlists are first read from the saved file; expansion happens only when
			// the manager answers PLAYLIST_NOT_LOADED.
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio53364_track_types, R.array.Audio53364_track_files);
			if (this.playlistExpandable) {
				// Raised so that the options menu keeps the refresh item for this playlist.
				this.needRefreshAction = true;
				// 60000 * 60 * 24 = 86,400,000 ms, one day. It is 0 while track info is shown or
				// about to be shown.
				long maxAge = this.showingTrackInfo || showInfoOnStartup? 0 : 60000 * 60 * 24;
				this.loadPlaylist(maxAge);
			} else {
				// A playlist that cannot be expanded is built directly from the resource arrays
				// and shown at once, with no refresh action.
				this.playlist = new PlaylistBuilder(this)
				.setPath(PLAYLIST)
				.setTracks(this, R.array.Audio53364_track_files, R.array.Audio53364_track_titles, R.array.Audio53364_track_descriptions, R.array.Audio53364_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(this.getPlaylistMode())
				.setRepeatMode(this.getRepeatMode())
				.setActivityName(this.getClass().getName())
				.build();
				// Built synchronously, so the list is filled right here without any manager reply.
				this.refreshList(listView);
			}
		} else {
			// Expandability is recomputed only on a fresh start; after recreation, the value saved
			// in the bundle is kept.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio53364_track_types, R.array.Audio53364_track_files);
				this.needRefreshAction = this.playlistExpandable;
			} 
			
			// A running expansion keeps its spinner; until onCreateOptionsMenu creates the refresh
			// item, the request waits in progressPending.
			if (Audio53364_PlaylistManager.isExpanding(this)) {
				this.showRefreshProgress();
			}
		}

		// Volume keys then adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityHooks.onCreate(this);
		ThemeApplier.apply(this);
		
		Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		
		if (display != null) {
			this.rotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, android.view.View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// offset is added only here to check the item. The menu ids below store the raw adapter
		// position, and onContextItemSelected adds offset again.
		int position = info.position + this.offset;
		if (this.playlist != null && this.playlist.isValidIndex(position)) {
			AudioItem item = this.playlist.getItem(position);
	
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The info entry needs a non-null item, while the other entries are added for any
				// valid index.
				menu.add(INFO_CONTEXT_MENU_ID, info.position, 0, application.khassida.touba.com.R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(application.khassida.touba.com.R.string.audio_context_menu_title);
			}
			
			// The ringtone entry needs isPhoneIdle as well as the permission flag, matching the
			// check in setRingtone.
			if (this.ringtoneAllowed && this.isPhoneIdle()) {
				menu.add(RINGTONE_CONTEXT_MENU_ID, info.position, 0, application.khassida.touba.com.R.string.audio_context_menu_ringtone);
			}
			
			if (this.notificationAllowed) {
				menu.add(NOTIFICATION_CONTEXT_MENU_ID, info.position, 0, application.khassida.touba.com.R.string.audio_context_menu_notification_sound);
			}
			
			if (this.alarmAllowed) {
				menu.add(ALARM_CONTEXT_MENU_ID, info.position, 0, application.khassida.touba.com.R.string.audio_context_menu_alarm_sound);
			}
	
			if (this.shareAllowed) {
				menu.add(SHARE_CONTEXT_MENU_ID, info.position, 0, application.khassida.touba.com.R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// The framework creates each dialog once per id and reuses it, calling onPrepareDialog
		// before every showing.
		case ABOUT_DIALOG:
			dialog = AboutDialog.create(this);
			break;
		case TRACK_INFO_DIALOG:
			// infoView is kept because onPrepareDialog fills it and onSaveInstanceState reads its
			// scroll offset.
			this.infoView = LayoutInflater.from(this).inflate(application.khassida.touba.com.R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(application.khassida.touba.com.R.string.track_info_dialog_title)
			.setView(infoView)
			.setPositiveButton(android.R.string.ok, new DialogClickListener5(this))
			.setOnCancelListener(new DialogCancelListener6(this))
			.create();
			break;
		case PROGRESS_DIALOG:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(this.getString(application.khassida.touba.com.R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new TaskCancelListener3(this));
			dialog = progress;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {   
    	MenuInflater inflater = this.getSupportMenuInflater();
    	
    	// When enabled, the share item receives a share intent built from the state at menu
    	// creation; the default menu is inflated after this one.
    	inflater.inflate(R.menu.audio_list_options_menu, menu);
    	
    	if (this.shareMenuEnabled) {
    		MenuItem share = menu.findItem(application.khassida.touba.com.R.id.share);
    		
    		if (share != null) {
    	    	// The provider receives a share intent built when the menu is created, so it
    	    	// reflects the track playing at that moment.
    	    	ShareActionProvider provider = (ShareActionProvider) share.getActionProvider();
    	    	provider.a("share_history.xml");
    	        provider.a(this.createShareIntent());
    	    }
    	} else {
    		menu.removeItem(application.khassida.touba.com.R.id.share);
    	}
    	
    	inflater.inflate(application.khassida.touba.com.R.menu.default_options_menu, menu);
    	
		// The refresh item exists only for expandable playlists. A progress request made before
		// the menu existed is replayed now that the item is available.
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(application.khassida.touba.com.R.id.refresh);
			if (this.progressPending) {
				this.showRefreshProgress();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(application.khassida.touba.com.R.id.refresh);
		}
		
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		
		super.onDestroy();
		// The ticker is stopped so that no blink reaches timeView after destruction.
		progressTicker.stop();
		
		AudioService player = this.audioService;
		
		// The info task is cancelled and pendingItem dropped, so no fetch outlives the activity.
		if (this.cacheRefreshTask != null) {
			this.cacheRefreshTask.cancel(true);
			this.cacheRefreshTask = null;
		}
		
		this.pendingItem = null;
		// Only the reference is dropped here; unbinding already happened in onStop.
		this.audioService = null;
		
		if (this.backgroundImage != null) {
			// Both drawables are released from the background view before the reference is
			// dropped.
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Clicked rows map to playlist indexes through offset; a negative result is ignored.
		int index = position + this.offset;
		if (index >= 0) {
			this.playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean selected = false;
		
    	switch (item.getItemId()) {
    	// The stop item counts as handled even without a bound service.
    	case application.khassida.touba.com.R.id.stop:
    		if (this.audioService != null) {
    			this.startService(new Intent(this.audioService.getStopAction(), null, Audio53364.this, Audio53364.this.audioService.getClass()));
    		}
    		selected = true;
    		break;
    	case application.khassida.touba.com.R.id.refresh:
    		// The scroll position is saved first so refreshList can restore it once the expanded
    		// playlist arrives.
    		this.savePlaybackPosition();
    		
    		this.expandPlaylist();
    		
    		selected = true;
    		break;
    	case application.khassida.touba.com.R.id.share:
    		// A fresh share intent is built here, so the text reflects current playback rather
    		// than the state captured when the menu was created.
    		this.startActivity(this.createShareIntent());
    		selected = true;
    		break;
    	case application.khassida.touba.com.R.id.shuffle_mode_on:
			// Leaves selected false, so the shuffle items also pass on to ActionBarHelper and the
			// superclass.
			this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
    		break;
    	case application.khassida.touba.com.R.id.shuffle_mode_off:
    		this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
    		break;
    	case application.khassida.touba.com.R.id.repeat_mode_off:
    		// Repeat choices are handled only once a playlist is loaded; otherwise they fall
    		// through to the other handlers.
    		if (this.playlist != null) {
    			this.setRepeatMode(RepeatMode.OFF, null);
				selected = true;
    		}
    		break;
    	case application.khassida.touba.com.R.id.repeat_mode_single:
    		if (this.playlist != null) {
    			this.setRepeatMode(RepeatMode.ONE_TRACK, null);
    			selected = true;
    		}
    		break;
    	case application.khassida.touba.com.R.id.repeat_mode_all:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				selected = true;
			}
    		break;
    	case R.id.goto_current_track:
    		if (this.playlist != null) {
    			AudioService current = this.audioService;
    		}
    		Toast.makeText(this, application.khassida.touba.com.R.string.no_current_track, Toast.LENGTH_LONG).show();
    		selected = true;
    		break;
    	default:
    		break;
    	}

        // The chain stops at the first true: this switch, then ActionBarHelper, then the
        // superclass.
        return selected || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		
		super.onPause();

		// The list position is saved on every pause, so refreshList can restore it after the next
		// playlist load.
		this.savePlaybackPosition();
		
		this.retainingConfig = false;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleGroup = menu.findItem(R.id.shuffle_mode);
		if (shuffleGroup != null) {
			SubMenu subMenu = shuffleGroup.getSubMenu();
			if (subMenu != null) {
				PlaylistMode mode = this.getPlaylistMode();
				// Checks the radio item that matches the stored mode each time the menu is shown.
				MenuItem item = subMenu.findItem(mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		MenuItem repeatGroup = menu.findItem(R.id.repeat_mode);
		if (repeatGroup != null) {
			SubMenu subMenu = repeatGroup.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = this.getRepeatMode();
				int id = 0;
				
				// Maps the stored repeat mode to its radio item; an unlisted mode checks the off
				// item.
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
				
				MenuItem item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == TRACK_INFO_DIALOG) {
			// Each section is hidden, heading and divider included, when its field is null or
			// empty. A missing title shows track_has_no_title instead.
			if (this.showingTrackInfo && this.infoView != null) {
				TextView titleText = (TextView) this.infoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (this.infoTitle != null && this.infoTitle.length() > 0) {
						titleText.setText(this.infoTitle);
					} else {
						titleText.setText(this.getString(R.string.track_has_no_title));
					}
				}

				// Album, year, shoutcast and description below follow this pattern, and each
				// missing heading, line or text view is skipped on its own.
				View artistHeading = this.infoView.findViewById(R.id.artist_heading);
				View artistLine = this.infoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) this.infoView.findViewById(R.id.artist_text);
				if (this.infoArtist != null && this.infoArtist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(this.infoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);
				}

				View albumHeading = this.infoView.findViewById(R.id.album_heading);
				View albumLine = this.infoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) this.infoView.findViewById(R.id.album_text);
				if (this.infoAlbum != null && this.infoAlbum.length() > 0) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(this.infoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (albumText != null) albumText.setVisibility(View.GONE);
				}

				View yearHeading = this.infoView.findViewById(R.id.year_heading);
				View yearLine = this.infoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) this.infoView.findViewById(R.id.year_text);
				if (this.infoYear != null && this.infoYear.length() > 0) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(this.infoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (yearText != null) yearText.setVisibility(View.GONE);
				}

				View shoutcastHeading = this.infoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = this.infoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) this.infoView.findViewById(R.id.shoutcast_text);
				if (this.infoShoutcast != null && this.infoShoutcast.length() > 0) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(this.infoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
				}

				View descriptionHeading = this.infoView.findViewById(R.id.description_heading);
				View descriptionLine = this.infoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) this.infoView.findViewById(R.id.description_text);
				if (this.infoDescription != null && this.infoDescription.length() > 0) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(this.infoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView) this.infoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll happens after the new text has been laid out.
							scrollView.post(new ScrollToPositionRunnable8(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null) descriptionText.setVisibility(View.GONE);
				}
				
			}
		} else if (id == PROGRESS_DIALOG) {
			// A local copy keeps the item fixed for the task and for the failure runnable.
			final AudioItem item = this.pendingItem;
			
			if (item != null) {
				// The task type follows the source: live streams use TrackInfoAsyncTask on the
				// URI, assets use MetadataAsyncTask on an asset descriptor, and everything else
				// uses UrlLoadTask.
				if (item.getType().isLiveStream()) {
					this.pendingItem = item;
					StreamMetadataCallbackAlt callback = new StreamMetadataCallbackAlt(this, item);
					// Stored in cacheRefreshTask so onDestroy can cancel it; the callback receives
					// the item it describes.
					this.cacheRefreshTask = new TrackInfoAsyncTask(callback);
					TrackInfoAsyncTask task = (TrackInfoAsyncTask) this.cacheRefreshTask;
					task.execute(item.getUri());
				} else {
					this.pendingItem = item;
					MetadataLoadedCallback2 callback = new MetadataLoadedCallback2(this, item);
					
					if (item.isAsset()) {
						this.cacheRefreshTask = new MetadataAsyncTask(callback);
						MetadataAsyncTask task = (MetadataAsyncTask) this.cacheRefreshTask;
						try {
							String inUri = item.getUri();
							String folder = this.playlist != null ? this.playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder: folder "audio" and
							// URI "a.mp3" open "audio/a.mp3".
							if (folder != null && !"".equals(folder)) {
								inUri = folder + "/" + inUri;
							}
							// openFd throws an IOException for a missing or compressed asset; the
							// catch then drops the task and pending item and posts
							// ShowInfoDialogRunnable with the item.
							AssetFileDescriptor afd = this.getAssets().openFd(inUri);
							
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();

							this.cacheRefreshTask = null;
							this.pendingItem = null;

							if (this.handler != null) {
								this.handler.post(new ShowInfoDialogRunnable(this, item));
							}
						}
					} else {
						this.cacheRefreshTask = new UrlLoadTask(callback);
						UrlLoadTask task = (UrlLoadTask) this.cacheRefreshTask;
						task.execute(item.getUri());
					}
				}
			} else {
				// Without a pending item, ShowTrackInfoErrorRunnable is posted instead.
				if (this.handler != null) {
					this.handler.post(new ShowTrackInfoErrorRunnable(this));
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// When coming back, an expanded playlist is expanded again, and a saved one is reloaded if
		// its file is at most a day old (86,400,000 ms).
		if (this.playlistExpandable) {
			ActivityHooks.onRestart();
			
			// Any other status leaves the current playlist as it is.
			PlaylistStatus status = Audio53364_PlaylistManager.readStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				this.loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Held until onResume, applied there once, then cleared.
		this.listState = savedInstanceState.getParcelable(KEY_LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// retainingConfig is set here and cleared by onPause.
		this.retainingConfig = true;
		
	    return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// listState also stays in the field, so onResume reapplies it if the activity resumes
		// without being recreated.
		this.listState = this.getListView().onSaveInstanceState();
		outState.putParcelable(KEY_LIST_STATE, this.listState);
		// Saved only while an info fetch is outstanding; onCreate reopens the progress dialog when
		// this key is present.
		if (this.pendingItem != null) {
			outState.putParcelable(KEY_GETTING_TRACK_INFO, this.pendingItem);
		}
		outState.putBoolean(KEY_SHOWING_TRACK_INFO, this.showingTrackInfo);
		
		// The scroll offset is read only while the track info dialog is showing.
		if (this.showingTrackInfo && this.infoView != null) {
			View scrollView = this.infoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.infoScrollY = scrollView.getScrollY();
				outState.putInt(KEY_INFO_SCROLL_Y, this.infoScrollY);
			}
		}
		
		// The info texts are saved even while no dialog shows, so a later showing after recreation
		// still has them.
		outState.putString(KEY_INFO_TITLE, this.infoTitle);
		outState.putString(KEY_INFO_ALBUM, this.infoAlbum);
		outState.putString(KEY_INFO_ARTIST, this.infoArtist);
		outState.putString(KEY_INFO_YEAR, this.infoYear);
		outState.putString(KEY_INFO_SHOUTCAST, this.infoShoutcast);
		outState.putString(KEY_INFO_DESCRIPTION, this.infoDescription);
		
		outState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, this.progressPending);
		outState.putBoolean(KEY_NEED_REFRESH_ACTION, this.needRefreshAction);
		outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, this.playlistExpandable);
		
		outState.putString(KEY_STATUS_TEXT, this.statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityHooks.onStart(this);
		
		ActionBarHelper.updateTheme(this.getSupportActionBar(), this.themeIndex);
		
		this.audioType = PodcastPreferences.getPlaybackMode(this);
		
		// bindRequested stops a second bind between bindService and the connection callback.
		// onStop resets both flags.
		if (!this.bound && !this.bindRequested) {
			this.bindRequested = true;
			Intent intent =  new Intent("application.khassida.touba.com.audio.action.START", null, this, AudioService.class);
			// Player type 0 is the same value the play button sends.
			intent.putExtra(Audio53364.EXTRA_PLAYER_TYPE, 0);
			this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (!this.cacheBound) {
			// cacheBound alone guards this bind; there is no pending flag like bindRequested.
			this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
		}
	
		// Each receiver is registered only while its field is null. onStop unregisters and nulls
		// it, so registrations stay balanced.
		if (this.serviceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("application.khassida.touba.com.broadcast.STATE_CHANGED");
			intentFilter.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
			intentFilter.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
			intentFilter.addAction("application.khassida.touba.com.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.serviceReceiver = new Audio53364$AudioServiceReceiver(this);
			if (this.serviceReceiver != null) {
				this.registerReceiver(this.serviceReceiver, intentFilter);
			}
		}

		if (this.ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Audio53364$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				this.registerReceiver(this.ringtoneReceiver, intentFilter);
			}
		}
		
		if (this.cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
			intentFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver is built with its default constructor, so its activity field is set
			// right after.
			this.cacheReceiver = new Audio53364$AudioCacheServiceReceiver();
			this.cacheReceiver.activity = this;
			this.registerReceiver(this.cacheReceiver, intentFilter);
		}
		
		if (this.playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("application.khassida.touba.com.Audio53364.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("application.khassida.touba.com.Audio53364.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("application.khassida.touba.com.Audio53364.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("application.khassida.touba.com.Audio53364.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("application.khassida.touba.com.Audio53364.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistReceiver = new Audio53364$PlaylistManagerReceiver(this);
			if (this.playlistReceiver != null) {
				this.registerReceiver(this.playlistReceiver, intentFilter);
			}
		}
		
		// Runs last so the seek bar reflects a service bound from an earlier start.
		this.initPlaybackViews();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// The playlist is saved on every stop unless the manager is already saving.
		if (this.playlistExpandable && !Audio53364_PlaylistManager.isSaving(this)) {
			this.savePlaylist();
		}
		
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		
		if (this.bound) {
			// Both flags are reset together, so the next onStart binds again.
			this.unbindService(this.playerConnection);
			this.bound = false;
			this.bindRequested = false;
		}
		
		if (this.cacheBound) {
			this.unbindService(this.cacheConnection);
			this.cacheBound = false;
		}
		
		if (this.cacheReceiver != null) {
			this.unregisterReceiver(this.cacheReceiver);
			this.cacheReceiver = null;
		}
		
		if (this.serviceReceiver != null) {
			this.unregisterReceiver(this.serviceReceiver);
			this.serviceReceiver = null;
		}
		
		if (this.ringtoneReceiver != null) {
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		
		if (this.playlistReceiver != null) {
			this.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}
		
		// Both views are dropped so they are looked up again on the next start.
		this.titleView = null;
		this.seekBar = null;

		// Hiding also clears progressPending, so a spinner dropped here is not replayed by the
		// next options menu.
		this.hideRefreshProgress();
		
		ActivityHooks.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}
	
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			
			if (id == R.id.play) {
				if (this.audioService != null) {
					// Like playTrack, this hands the playlist to the service and saves state, but
					// it does not call setResuming(false) and does not bind.
					this.audioService.setPlaylist(this.playlist);
					this.audioService.saveState();
					Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					// Plays the playlist's current index, or index 0 when there is no playlist.
					intent.putExtra(EXTRA_TRACK_INDEX, this.playlist != null? this.playlist.getCurrentIndex() : 0);
					intent.putExtra(EXTRA_PLAYER_TYPE, 0);
					this.startService(intent);
					
				}
			} else if (id == R.id.pause) {
				// Pause and stop send only the action, with no index.
				if (this.audioService != null) {
					this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Previous and next command the service only when it is playing this playlist.
				// Otherwise only the local cursor moves and the rows are redrawn.
				if (this.isPlayingTrack()) {
					this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
				} else if (this.playlist != null) {
					// previous and advance only move this playlist's current index, and the redraw
					// shows the new position in the rows.
					this.playlist.previous();
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, application.khassida.touba.com.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (this.isPlayingTrack()) {
					this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, application.khassida.touba.com.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {			
				// The toggle reads the stored mode, the same value the icon shows, so each tap
				// flips what the user sees.
				PlaylistMode mode = this.getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				} else {
					this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = this.getRepeatMode();
				// Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				switch (mode) {
				case OFF:
					// Each choice also shows a toast naming the new mode.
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

}
