/*
 * Drives one playlist screen. It builds or requests the playlist and shows it in a list. Play,
 * pause, stop, skip, shuffle, repeat and context-menu actions go to AudioService,
 * AudioCacheService, SetRingtoneService and the playlist manager, by intent or by direct call.
 * onStart binds the services and registers four receivers and onStop undoes each of them, so
 * service references and cached views hold only between the two. Results arrive asynchronously:
 * the receivers and the static helpers at the end call back into package-private fields and
 * methods such as updateSeekBar, setTrackTitle and updatePlaylistView. Modes live in a named
 * preferences file and scroll position in the activity's own preferences, while track-info and
 * spinner state travel in the saved-instance bundle.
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

import java.io.IOException;

/**
 * Lists one playlist's tracks, with transport controls bound to AudioService. A non-expandable
 * playlist is built from resource arrays. An expandable one is loaded or expanded by
 * Audio49828_PlaylistManager, and the result comes back by broadcast to PlaylistManagerReceiver.
 */
public class Audio49828 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Never reassigned in this class; getCurrentCacheKey and refreshPlayerUi both return it.
	 */
	static boolean playlistEnabled = true;

    /**
     * -1 means the theme style has not been resolved yet; onCreate asks ActionBarHelper only while
     * it is still -1.
     */
    int themeStyle = -1;
    
    /**
     * Re-read from PodcastPreferences on every onStart, so a preference change takes effect the
     * next time the screen starts.
     */
    private PlaybackMode playbackSource = PlaybackMode.STREAM;

	/**
	 * Created lazily by showToast and then reused for every message.
	 */
	private Toast toast = null;

	/**
	 * serviceBindRequested is set as soon as bindService is called, so onStart does not bind a
	 * second time before the connection callback arrives. onStop clears both flags after
	 * unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	
	/**
	 * These flags decide which context-menu entries are added, and onContextItemSelected checks
	 * them again before acting.
	 */
	private boolean allowRingtone = true;
	private boolean allowNotificationSound = true;
	private boolean allowAlarmSound = true;
	private boolean allowShare = true;
	private boolean allowShareMenu = true;

	boolean blinkVisible = false;

	/**
	 * Each receiver field is non-null exactly while registered: onStart creates and registers it,
	 * and onStop unregisters it and sets it back to null.
	 */
	private Audio49828$AudioServiceReceiver audioServiceReceiver;
	private Audio49828$SetRingtoneReceiver ringtoneReceiver;
	private Audio49828$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Created during construction on the UI thread, so runnables posted from onPrepareDialog run
	 * on that thread after the current callback returns.
	 */
	final private Handler handler = new Handler();

	/**
	 * Cancelled and cleared both by onStop and by clearCacheState.
	 */
	private CacheSyncTask trackInfoTask;
	/**
	 * onStart binds the cache service while this is false, and onStop sets it false after
	 * unbinding.
	 */
	boolean cacheServiceBound;
	private Audio49828$AudioCacheServiceReceiver cacheServiceReceiver;

	/**
	 * Rotation of the default display, captured at the end of onCreate; it is -1 until then.
	 */
	private int displayRotation = -1;

	/**
	 * refreshMenuItem is null until the menu is built, or when the refresh item was removed. In
	 * that case refreshSpinnerPending remembers a spinner request so onCreateOptionsMenu can
	 * replay it; the flag also survives recreation through the bundle.
	 */
	private MenuItem refreshMenuItem;
	private boolean refreshSpinnerPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set only for expandable
	 * playlists and carried across recreation as NeedRefreshAction.
	 */
	private boolean needRefreshAction;
	/**
	 * Saved list scroll state. onResume applies it once and then clears it, so later resumes keep
	 * the user's own scrolling.
	 */
	private Parcelable listState;

	/**
	 * Added to adapter positions to get playlist indexes; with 0, list row 3 is track 3.
	 */
	private int listOffset;

	/**
	 * Computed by Playlist.isExpandable from the track type and file arrays. onRestart and onStop
	 * act on the playlist only when this is true.
	 */
	private boolean playlistExpandable;
	/**
	 * Read and cleared by updatePlaylistView, which may then start track 0 on the service.
	 */
	boolean needsSync;

	/**
	 * The list this screen shows. PlaylistManagerReceiver replaces it on load or expansion, and
	 * isPlayingPlaylist compares it with the service's list.
	 */
	Playlist playlist;
	/**
	 * Starts null and is cleared again in onDestroy; most methods test it before use.
	 */
	AudioService audioService;
	/**
	 * When null, downloads and deletes fall back to service intents, and cancelling a download
	 * does nothing.
	 */
	AudioCacheService cacheService;
	/**
	 * Last text passed to setTrackTitle. It is kept even when no title view exists, and the
	 * receivers compare it with the no_track string.
	 */
	String statusText;
	
	/**
	 * Whether the track-info dialog should be filled in. It is saved as ShowingTrackInfo and read
	 * first in onCreate.
	 */
	boolean showingTrackInfo;
	/**
	 * These hold the results of the last track-info lookup. They are saved in the bundle under the
	 * TrackInfo keys and written into the dialog by onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoExtra;
	
	/**
	 * Scroll offset of the track-info dialog. It is taken live in onSaveInstanceState and set back
	 * to 0 by prepareTrackInfoDialog.
	 */
	int trackInfoScrollY;
	/**
	 * Inflated once in onCreateDialog. onSaveInstanceState reads its scroll view, and
	 * onPrepareDialog fills its text fields.
	 */
	private View trackInfoView;
	
	/**
	 * activeTask is the track-info loader in flight; onDestroy cancels it. pendingTrackItem is the
	 * item being looked up, saved as "GettingTrackInfo" so a recreated activity reopens the
	 * lookup.
	 */
	TrackInfoTask activeTask;
	AudioItem pendingTrackItem;
	
	/**
	 * Each connection object is created once per activity, so every bindService has a matching
	 * unbindService on the same instance.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection49828(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection49828(this);
	
	/**
	 * Looked up lazily by onCreate and updatePlayPauseButtons, and never cleared afterwards.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Cached by updateSeekBar and resetSeekBar and set to null by onStop; the receivers test it
	 * for null before use.
	 */
	SeekBar seekBar;
	RingtoneTask playlistController;
	/**
	 * The elapsed-time text that setCurrentTime writes and stopTimeBlink makes visible again.
	 */
	TextView blinkView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	/**
	 * Runs BlinkRunnable49828 for the paused time display; startTimeBlink and stopTimeBlink switch
	 * it.
	 */
	ProgressTicker seekUpdater = new ProgressTicker(new BlinkRunnable49828(this));
	/**
	 * updateSeekBar posts this one second ahead, and only while the service is playing.
	 */
	Runnable seekRunnable = new ProgressUpdateRunnable49828(this);
	
	/**
	 * Set in onCreate; onDestroy clears its drawables and drops it.
	 */
	private ImageView backgroundImage;
	
	boolean needsRefresh;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in the following onPause.
	 */
	private boolean retainingConfig;
	
	@Override
	public void onBackPressed() {
		// ActivityHooks sees the press before the default handling finishes the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * The keys written here are read back in onCreate, except "listState", which
	 * onRestoreInstanceState reads.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		
		// The field is refreshed too, so the value written matches the list as it is now and not
		// an earlier restore.
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		
		// A missing key tells onCreate that no track-info lookup was running; its presence forces
		// the track-info path.
		if (pendingTrackItem != null)
			state.putParcelable("GettingTrackInfo", pendingTrackItem);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				// The scroll offset is taken live from the dialog so the reopened dialog can
				// return to the same spot.
				trackInfoScrollY = sv.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoExtra);
		
		state.putBoolean("StartProgressWhenActionReady", refreshSpinnerPending);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		// Saved because a recreated activity that finds the manager still busy skips its own
		// isExpandable check and keeps this value.
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		state.putString("StatusText", statusText);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is under way; the superclass result is returned
		// unchanged.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Only the list state is restored here; it is applied in onResume.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		listState = savedState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			// The restore runs in onResume, after the adapter has been set in onCreate or by a
			// receiver, so there are rows to scroll to.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityHooks.onResume(this);
	}
	
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		
		// Scroll position and player state are written on every pause, so the preferences stay
		// current if the activity is not resumed.
		savePlayerState();
		retainingConfig = false;
	}
	
	/**
	 * Stores the first visible row and its pixel offset. For example, row 12 scrolled 30 px up
	 * gives listIndex 12 and listTop -30, which updatePlaylistView replays with
	 * setSelectionFromTop.
	 */
	private void savePlayerState() {
		int itemIndex = getListView().getFirstVisiblePosition();
		View firstVisibleItem = getListView().getChildAt(0);
		// An empty list has no child at 0, so the offset falls back to 0.
		int itemTop = firstVisibleItem == null ? 0 : firstVisibleItem.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", itemIndex);
				ed.putInt("listTop", itemTop);
				// Player state and current track are written only when a playlist exists;
				// otherwise the previous values stay.
				if (playlist != null) {
					// The state is stored under its enum name and the index under currentTrack,
					// alongside the list scroll values.
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously before the pause returns.
				ed.commit();
			}
		}
	}

	/**
	 * Looks the seek bar up again on every call because onStop drops the cached reference.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only while the service holds this activity's playlist; otherwise
			// it is greyed out and left untouched.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					// The bar's maximum is the service duration, so progress values from the
					// service and from POSITION_CHANGED broadcasts share one scale.
					seekBar.setMax(audioService.getDuration());
					// The title is written only when no title view is cached. playTrack and onStop
					// null that cache, so the title refreshes after those.
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int p = audioService.getCurrentPosition();
					// -1 from the service means the position is unknown, so the bar and clock show
					// zero instead.
					if (p != -1) {
						seekBar.setProgress(p);
						setCurrentTime(TimeFormatter.format(p));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					// p is reused here for the duration, and -1 again means unknown, which shows
					// 0:00 as the total.
					if ((p = audioService.getDuration()) != -1)
						setTotalTime(TimeFormatter.format(p));
					else
						setTotalTime("0:00");
					// No tick is queued while paused or stopped, so the clock freezes at the last
					// position.
					if (audioService.isPlaying())
						seekBar.postDelayed(seekRunnable, 1000L);
				} else {
					seekBar.setProgress(0);
				}
				// A fresh listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));
				// The buttons follow the live player state, not the last broadcast.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * A missing TelephonyManager counts as voice capable. Only PHONE_TYPE_NONE devices are
	 * excluded, and on those the ringtone entry is hidden and refused.
	 */
	private boolean isVoiceCapable() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * False whenever the service, the local playlist or the service's playlist is absent. The
	 * receivers drop every broadcast while this is false.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Applies the mode to the service and to the local playlist, redraws the indicator and
	 * persists it. A null or empty message shows no toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {

		// The service and the local list are set separately, so the service's mode changes even
		// when it holds another playlist.
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		
		updateRepeatIndicator(mode);
		
		// The mode is kept in this named preferences file, not the per-activity one, and
		// getRepeatMode reads it from there first.
		SharedPreferences prefs = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * A missing indicator view is ignored, and any mode without its own case shows the off icon.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
				case OFF: indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off)); break;
				case ONE_TRACK: indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one)); break;
				case ALL_TRACKS: indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all)); break;
				default: indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off)); break;
			}
		}
	}

	/**
	 * A stored value wins over the playlist and service settings, and OFF is the default when none
	 * is stored. A stored name that is not a RepeatMode constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF;
		}
		return mode;
	}

	/**
	 * The local playlist is reshuffled every time SHUFFLE is chosen.
	 */
	private void setShuffleMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}
		
		// The service copy is shuffled only when its order differs from the local one, so a shared
		// or already matching list is not reordered twice. Without a local playlist it is shuffled
		// unconditionally.
		Playlist svc = audioService != null ? audioService.getPlaylist() : null;
		if (svc != null) {
			svc.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
				if (playlist != null ? !svc.hasSameOrder(playlist) : true)
					svc.shuffle();
		}
		
		// The indicator is redrawn before saving, so it changes even if no preferences object is
		// returned.
		updateShuffleIndicator(mode);
		
		SharedPreferences prefs = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}
		
		if (message != null && message.length() > 0)
			showToast(message);
	}

	void updateShuffleIndicator(PlaylistMode mode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
				case SEQUENTIAL: indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)); break;
				case SHUFFLE: indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on)); break;
				default: indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)); break;
			}
		}
	}

	/**
	 * Same lookup order as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * A single Toast is reused, so quick repeated taps replace its text instead of queueing
	 * several toasts.
	 */
	private void showToast(String text) {
		if (text == null || text.length() == 0)
			return;
		// The toast is created with empty text and filled below, so one instance serves every
		// message.
		if (toast == null)
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		if (toast != null) {
			toast.setText(text);
			toast.show();
		}
	}

	/**
	 * Creates the adapter the first time and only swaps its playlist after that, so the list keeps
	 * its adapter across reloads.
	 */
	void updatePlaylistView(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				// The adapter is given the current playlist, which may still be null when the
				// activity waits for the manager.
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio49828);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			// Restores the scroll position saved by savePlayerState; with nothing saved, this is
			// row 0 at offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0),
						listTop = prefs.getInt("listTop", 0);
				// Applied on every call, so each reload or expansion returns to the last saved
				// scroll position rather than the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// An idle service starts track 0. A stopped service starts it only when it holds a
			// different playlist. Playing or paused playback is left alone.
			if (needsSync && playlist != null && audioService != null) {
				boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle()) {
					playTrack(0);
				} else if (audioService.isStopped()) {
					if (!playingThisPlaylist)
						playTrack(0);
				}
				// Cleared only after playlist and service were both present, so a sync attempted
				// before binding is retried on the next call.
				needsSync = false;
			}
		}
	}

	/** Hands the given playlist to the audio service, keeping the service's current track selected. */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Without a bound service or a new playlist nothing is handed over.
		if (audioService != null && newPlaylist != null) {
			Playlist svPlaylist = audioService.getPlaylist();
			if (svPlaylist != null) {
				// When the service playlist is neither this activity's current object nor the same
				// playlist as newPlaylist, the method returns early and the service keeps its own
				// list.
				if (svPlaylist != playlist) {
					if (!svPlaylist.isSamePlaylist(newPlaylist))
						return;
					// The service's index is trusted only if it points at the item the service is
					// actually playing. Otherwise the item is looked up by identity, then by URI.
					int i = svPlaylist.getCurrentIndex();
					// Example: the service index is 4, but item 4 is not the item being played. If
					// that item sits at 7 in newPlaylist, i becomes 7; if it is found nowhere, i
					// becomes -1.
					if (i == -1 || svPlaylist.getItem(i) == null || !svPlaylist.getItem(i).isSameItem(audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							i = newPlaylist.indexOf(item);
							if (i == -1)
								i = newPlaylist.indexOfUri(item.getUri());
						} else
							i = -1;
					}
					// -1, or an index outside newPlaylist, leaves newPlaylist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(i))
						newPlaylist.setCurrentIndex(i);
				}
				// Copies play or pause state so the new playlist reflects what the service is
				// doing.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			// Also reached when the service had no playlist. In that case newPlaylist is handed
			// over without changing its index or player state.
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}

	/**
	 * Asks the manager service to expand the playlist. Progress shows until a PLAYLIST_EXPANDED or
	 * ERROR_EXPANDING broadcast hides it.
	 */
	final void expandPlaylist() {
		Intent i = new Intent("application.khassida.touba.com.Audio49828.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio49828_PlaylistManager.class);
		// Unlike the non-expandable branch in onCreate, no tracks are set here; the track arrays
		// go to the manager as resource ids instead.
		Playlist pl = new PlaylistBuilder(this)
			.setPath("Audio49828/playlist_405191_387549_49828")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName())
			.build();
		if (pl != null) {
			// The playlist object goes through a static setter, not the intent; the intent carries
			// only resource ids and the file name.
			Audio49828_PlaylistManager.setCurrentPlaylist(pl);
			i.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID", R.array.Audio49828_track_files);
			i.putExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio49828_track_titles);
			i.putExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio49828_track_descriptions);
			i.putExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio49828_track_types);
			// The same file name is used by loadPlaylist and savePlaylist.
			i.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio49828_playlist.json");
			i.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			showRefreshProgress();
		} else {
			// After a failed build the list is redrawn with whatever playlist the activity already
			// has.
			Toast.makeText(this, getResources().getString(R.string.unable_to_expand_playlist), Toast.LENGTH_LONG).show();
			updatePlaylistView(getListView());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sets up controls and theme, restores track-info state, then either builds the playlist from
	 * resources or asks the manager to load it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		// music_controls is inflated into the stub here, and a null result hides the stub instead
		// of leaving an empty bar.
		ViewStub bottomBar = (ViewStub)findViewById(R.id.music_controls);
		if (bottomBar != null) {
			bottomBar.setLayoutResource(R.layout.music_controls);
			// With NO_ID, the inflated controls keep the ids from their own layout, which the
			// findViewById calls below rely on.
			bottomBar.setInflatedId(ViewStub.NO_ID);
			View inflated = bottomBar.inflate();
			if (inflated == null)
				bottomBar.setVisibility(View.GONE);
			else {
				TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
				// A colour string that will not parse leaves the layout's colour in place.
				if (trackTitle != null)
					try { trackTitle.setTextColor(ColorParser.parse("#d9d9d9")); } catch (IllegalArgumentException e) { }
			}
		}
		
		// The buttons are kept in fields because updatePlayPauseButtons later toggles their
		// visibility.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		ImageButton btn = (ImageButton)findViewById(R.id.prev);
		if (btn != null)
			btn.setOnClickListener(this);
		btn = (ImageButton)findViewById(R.id.next);
		if (btn != null)
			btn.setOnClickListener(this);
		
		// The whole indicator boxes take the taps, and onClick maps them to shuffle and repeat.
		View clickableView = findViewById(R.id.indicator_shuffle_box);
		if (clickableView != null)
			clickableView.setOnClickListener(this);
		
		clickableView = findViewById(R.id.indicator_repeat_box);
		if (clickableView != null)
			clickableView.setOnClickListener(this);
		
        if (themeStyle == -1)
            themeStyle = ActionBarHelper.getThemeStyle(this);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeIcon(actionBar, false, themeHelper.getIcon(this, "gallery"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView lv = getListView();
		// A long press on a row opens the menu built by onCreateContextMenu, whose item ids carry
		// that row's position.
		registerForContextMenu(lv);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.loadBackground(backgroundImage, getResources(), R.drawable.audio49828_background_image);
		View tintView = findViewById(R.id.background_frosting);
		if (tintView != null)
			tintView.setBackgroundColor(0x7f333333);
		
		boolean showTrackInfo = false;
		boolean wasGettingTrackInfo = false;
		// The statements below restore what onSaveInstanceState wrote, except listState, which is
		// left to onRestoreInstanceState.
		if (savedInstanceState != null) {
			showTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// A pending lookup item implies the track-info dialog must come back, even if it was
			// not showing yet.
			if ((pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo")) != null) {
				showTrackInfo = true;
				wasGettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoExtra = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			// A saved status text is shown at once, before the service reconnects.
			if ((statusText = savedInstanceState.getString("StatusText")) != null)
				setTrackTitle(statusText);
			
			refreshSpinnerPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// needsSync starts false, so no updatePlaylistView triggered by this creation starts
		// playback on its own.
		needsSync = false;
		// A load request is answered by a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and
		// NOT_LOADED leads to an expansion.
		if (!Audio49828_PlaylistManager.isLoadingOrExpanding(this)) {
			// playlist has not been loaded, check to see if it is expandable
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio49828_track_types, R.array.Audio49828_track_files);
			// Any saved track-info state changes the age limit from one day (86,400,000 ms) to 0.
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo || showTrackInfo || wasGettingTrackInfo ? 0 : 24L * 60L * 60L * 1000L); // accept a saved playlist up to one day old
			} else {
				// Non-expandable playlists are built synchronously from the resource arrays, so
				// the list can be filled right away.
				playlist = new PlaylistBuilder(this)
					.setPath("Audio49828/playlist_405191_387549_49828")
					.setTracks(this, R.array.Audio49828_track_files, R.array.Audio49828_track_titles, R.array.Audio49828_track_descriptions, R.array.Audio49828_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClass(getClass().getName())
					.build();
				// The list is filled here only for the synchronous build; expandable playlists
				// fill it when the manager's broadcast arrives.
				updatePlaylistView(lv);
			}
		} else {
			if (savedInstanceState == null) // fresh start, so work out again whether the playlist is expandable
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio49828_track_types, R.array.Audio49828_track_files);
			if (Audio49828_PlaylistManager.isExpanding(this)) { // still expanding
				showRefreshProgress();
			}
		}

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		ActivityHooks.onCreate(this);
		
        ThemeApplier.apply(this);
        
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * The share item must have a ShareActionProvider action provider, because the cast below is
	 * unchecked.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share provider gets its intent when the menu is built, so it describes the track
		// playing at that moment.
		MenuInflater ai = getSupportMenuInflater();
		ai.inflate(R.menu.audio_list_options_menu, menu);
		if (allowShareMenu) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
		} else {
			// With sharing turned off, the inflated share item is removed rather than hidden.
			menu.removeItem(R.id.share);
		}
		
		ai.inflate(R.menu.default_options_menu, menu);
		
		// refreshMenuItem is captured before showRefreshProgress so a spinner requested earlier
		// can attach to it now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinnerPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Check marks are recomputed from the stored modes each time the menu opens, so changes made
	 * from the indicators show up.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				// Any mode other than SEQUENTIAL checks the shuffle-on entry.
				MenuItem modeItem = shuffleMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (modeItem != null)
					modeItem.setChecked(true);
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode mode = getRepeatMode();
				// The off entry is preselected, so a mode without a case still checks an entry.
				int modeId = R.id.repeat_mode_off;
				switch (mode) {
					case OFF: modeId = R.id.repeat_mode_off; break;
					case ONE_TRACK: modeId = R.id.repeat_mode_single; break;
					case ALL_TRACKS: modeId = R.id.repeat_mode_all; break;
				}
				MenuItem modeItem = repeatMenu.findItem(modeId);
				if (modeItem != null)
					modeItem.setChecked(true);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// actionHandled stays false for the shuffle cases and for repeat without a playlist, so
		// those items also go to ActionBarHelper and then the superclass.
		boolean actionHandled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				// Stop is sent as the service's own stop action whether or not the service holds
				// this playlist.
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				actionHandled = true;
				break;
			case R.id.refresh:
				// Saving the scroll position first lets updatePlaylistView restore it after the
				// expanded list arrives.
				savePlayerState();
				expandPlaylist();
				actionHandled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				actionHandled = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat changes from the menu are handled only once a playlist exists.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					actionHandled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					actionHandled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					actionHandled = true;
				}
				break;
			case R.id.goto_current_track:
				// This item always answers with the no_current_track message and never scrolls the
				// list.
				Toast.makeText(this, getString(R.string.no_current_track), Toast.LENGTH_LONG).show();
				actionHandled = true;
				break;
		}
		
		boolean result = actionHandled;
		if (!result) {
			if (ActionBarHelper.onOptionsItemSelected(this, item))
				result = true;
			else
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	void setCurrentTime(String time) {
		// The view is looked up once and cached; a layout without it makes this a no-op.
		if (blinkView == null)
			blinkView = (TextView)findViewById(R.id.time_current);
		if (blinkView != null)
			blinkView.setText(time);
	}
	
	private void setTotalTime(String time) {
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(time);
	}

	/**
	 * Unlike updateSeekBar, this reuses the cached bar when there is one and only zeroes progress
	 * and the clock, leaving max and enabled state alone.
	 */
	void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	/**
	 * Forces the time back to visible, since blinking may have left it hidden. Nothing happens
	 * before the time view has been looked up.
	 */
	void stopTimeBlink() {
		if (seekUpdater != null && blinkView != null) {
			seekUpdater.stop();
			blinkView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		if (seekUpdater != null)
			seekUpdater.start();
	}
	
	/**
	 * Exactly one of play or pause is visible. Pause shows only while playing and the service
	 * holds this playlist.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// Example: isPlaying true while the service holds another playlist still shows play and
		// hides pause.
		boolean useLargePlayPause = isPlaying && isPlayingPlaylist();
		
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (useLargePlayPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (useLargePlayPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Also clears the pending flag, so a later menu rebuild does not restart the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshSpinnerPending = false;
	}

	/**
	 * Before the menu exists the request is only remembered; onCreateOptionsMenu replays it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			// The indeterminate layout replaces the refresh icon until hideRefreshProgress sets
			// the action view back to null.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinnerPending = false;
		} else
			refreshSpinnerPending = true;
	}

	/**
	 * The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long expirationInMilliseconds) {
		Intent i = new Intent("application.khassida.touba.com.Audio49828.PlaylistManager.action.LOAD", null, this, Audio49828_PlaylistManager.class);
		i.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio49828_playlist.json");
		// The age limit travels as a long extra; onCreate and onRestart choose its value.
		i.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationInMilliseconds);
		startService(i);
	}
	
	/**
	 * The playlist is handed to the manager before startService so the service finds it when the
	 * intent runs.
	 */
	final void savePlaylist() {
		Intent i = new Intent("application.khassida.touba.com.Audio49828.PlaylistManager.action.SAVE", null, this, Audio49828_PlaylistManager.class);
		i.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio49828_playlist.json");
		Audio49828_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

	/**
	 * statusText is updated even if the view is missing, because it is saved as "StatusText" and
	 * shown again after recreation.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}
	
	/**
	 * Order of preference: the service's now-playing text, the selected playlist item, then the
	 * app name. The "no track" placeholder never counts as a title.
	 */
	private Intent createShareIntent() {
        // Starts empty so the length test below can tell whether either branch produced text.
        String text = "";
        if (audioService != null && audioService.isPrepared()) {
			// stream has started
			String title = audioService.getNowPlayingText();
			// With a title and a shareable URL, the text becomes the listening_to string for the
			// title followed by a space and the URI.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
				text = getString(R.string.listening_to, title);
			AudioItem item = audioService.getCurrentItem();
			// A remote item adds its URI even when the title was empty or no_track, so the text
			// can be the URI alone.
			if (item != null && item.isRemote())
				text += (text.length() > 0 ? (" ") : "") + item.getUri();
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// When the service has not prepared a stream, the locally selected track is described
			// instead.
			AudioItem item = playlist.getCurrentItem();
			text = describeTrack(item);
        }
        // Reached when no text was produced, for example when there is no prepared stream and no
        // selected track.
        if (text.length() == 0)
            text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
        Intent si = new Intent(Intent.ACTION_SEND);
        si.setType("text/plain");
        si.putExtra(Intent.EXTRA_TEXT, text);
		return si;
	}
	
	/**
	 * Builds "Title (Album, Artist, Year)" and leaves out empty parts; title T with only artist A
	 * gives "T (A)". An untitled item uses its URI, and with neither the name is empty.
	 */
	private String describeTrack(AudioItem item) {
		String name = "";
		if (item != null) {
			if ((name = item.getTitle()) != null && name.length() > 0) {
				String album = item.getAlbum(),
						artist = item.getArtist(),
						year = item.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					// first line: Title (Album, Artist, Year)
					String params = name + " (";
					if (hasAlbum) {
						params += album;
						if (hasArtist)
							params += ", " + artist;
						if (hasYear)
							params += ", " + year;
					} else if (hasArtist) {
						params += artist;
						if (hasYear)
							params += ", " + year;
					} else if (hasYear)
						params += year;
					name = params + ")";
				}
				// The URI is appended only for titled items; untitled ones already show the URI as
				// their name.
				if (item.isRemote())
					name += (name.length() > 0 ? (" ") : "") + item.getUri();
			}
			else if ((name = item.getUri()) == null || name.length() == 0)
				name = "";
			else
				name = item.getUri();
		}
		// The name, empty or not, is always wrapped in the listening_to format.
		return getString(R.string.listening_to, name);
	}

	/**
	 * Only expandable playlists are refreshed. An EXPANDED status expands again, and a SAVED one
	 * reloads the file if it is at most one day old.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			// The status is the manager's stored state for this playlist; statuses other than
			// EXPANDED and SAVED leave the list as it is.
			PlaylistStatus status = Audio49828_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24L * 60L * 60L * 1000L); // accept a saved playlist up to one day old
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();		
    	ActivityHooks.onStart(this);
        ActionBarHelper.applyStyle(getSupportActionBar(), themeStyle);
    	
        playbackSource = PodcastPreferences.getPlaybackMode(this);
        
		// Binds once per start; onStop unbinds and clears both flags so the next onStart binds
		// again.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent i = new Intent("application.khassida.touba.com.audio.action.START", null, this, AudioService.class);
			// PLAYER_TYPE 0 is the same value onClick sends with play.
			i.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
			bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound whenever cacheServiceBound is false; it has no separate
		// requested flag.
		if (!cacheServiceBound)
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		if (cacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
			filter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
			// This receiver has no constructor taking the activity, so the field is set right
			// after creation and before registration.
			cacheServiceReceiver = new Audio49828$AudioCacheServiceReceiver();
			cacheServiceReceiver.activity = this;
			registerReceiver(cacheServiceReceiver, filter);
		}
		
		// Receivers are created only when null; onStop unregisters them and nulls them so each
		// start and stop pair stays balanced.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("application.khassida.touba.com.broadcast.STATE_CHANGED");
			filter.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
			filter.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
			filter.addAction("application.khassida.touba.com.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio49828$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
			filter.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio49828$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("application.khassida.touba.com.Audio49828.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("application.khassida.touba.com.Audio49828.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("application.khassida.touba.com.Audio49828.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("application.khassida.touba.com.Audio49828.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("application.khassida.touba.com.Audio49828.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio49828$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}
		
		// Refreshes the controls if the service connection is already available.
		updateSeekBar();
	}
	
	/**
	 * Menu item ids hold the adapter position, not the playlist index; onContextItemSelected adds
	 * listOffset back.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The cast holds because onCreate registered only the ListView for context menus.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only for a non-null item, while the other entries appear
				// for any valid index.
				menu.add(GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry is offered only on voice-capable devices.
			if (allowRingtone && isVoiceCapable())
				menu.add(GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			if (allowNotificationSound)
				menu.add(GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (allowAlarmSound)
				menu.add(GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (allowShare)
				menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	/**
	 * Group ids tell onContextItemSelected which action was picked; the values only need to be
	 * distinct.
	 */
	static final int GROUP_RINGTONE = 1,
							GROUP_NOTIFICATION_SOUND = 2,
							GROUP_ALARM_SOUND = 3,
							GROUP_SHARE = 4,
							GROUP_TRACK_INFO = 6,
							GROUP_DOWNLOAD_AND_PLAY = 11,
							GROUP_DOWNLOAD = 12,
							GROUP_CANCEL_DOWNLOAD = 13,
							GROUP_SWITCH_TO = 14,
							GROUP_CAST_TO = 15,
							GROUP_STREAM = 16,
							GROUP_STREAM_STOP_CASTING = 17,
							GROUP_RESET_THIS_STREAM_AND_S2C = 18,
							GROUP_DELETE_CACHED_FILE = 19;

	/**
	 * Checks run in this order: storage mounted, playlist present, valid index, not a live stream,
	 * and a voice-capable device for ringtones. Only then does SetRingtoneService do the work and
	 * report to SetRingtoneReceiver.
	 */
	private void setRingtoneFromTrack(int trackIndex, int type) {
		final String externalFilesState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalFilesState)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex))
					item = playlist.getItem(trackIndex);
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!isVoiceCapable() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", item);
						// The playlist folder is sent along with the item, just as onPrepareDialog
						// prefixes it to asset URIs.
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
		} else { // external storage not mounted
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Callers pass only the three RingtoneManager types; any other value throws.
	 */
	private String ringtoneTypeName(int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION: return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM: return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: "+ type);
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int trackIndex = item.getItemId();
		// An id of -1 carries no track and is left to the superclass, as are unknown groups.
		if (trackIndex != -1) {
			trackIndex += listOffset;
			int group = item.getGroupId();
			switch (group) {
				case GROUP_RINGTONE:
					if (allowRingtone)
						setRingtoneFromTrack(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case GROUP_NOTIFICATION_SOUND:
					if (allowNotificationSound)
						setRingtoneFromTrack(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case GROUP_ALARM_SOUND:
					if (allowAlarmSound)
						setRingtoneFromTrack(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
				case GROUP_SHARE:
					if (allowShare) {
						Intent si = null;
						if (playlist != null) {
							AudioItem itm = playlist.getItem(trackIndex);
							if (itm != null) {
								String text = describeTrack(itm);
								if (text.length() == 0)
									text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
								si = new Intent(Intent.ACTION_SEND);
								si.setType("text/plain");
								si.putExtra(Intent.EXTRA_TEXT, text);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (si != null)
							startActivity(si);
					}
					break;
				case GROUP_STREAM:
					if (audioService != null && playlist != null) {
						// Stream actions act only when the chosen row is the current track of the
						// playlist the service holds.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
							audioService.applyPlaylist();
							audioService.setCasting(false);
							// Casting is turned off first, and then the service is sent its pause
							// action, so playback pauses on the current track.
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					break;
				case GROUP_SWITCH_TO:
					playTrack(trackIndex);
					break;
				case GROUP_STREAM_STOP_CASTING:
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
							audioService.applyPlaylist();
							audioService.setCasting(false);
							// The same checks as GROUP_STREAM, but here the service is sent its
							// stop action.
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					break;
				case GROUP_RESET_THIS_STREAM_AND_S2C:
					if (audioService != null && playlist != null) {
						boolean changed = false;
						// For the current track this rewinds playback and zeroes cached progress.
						// Other tracks only get their cached progress zeroed, and only when the
						// cache service is bound.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
							audioService.applyPlaylist();
							audioService.setCasting(false);
							audioService.seekTo(0);
							changed = true;
							if (cacheService != null)
								cacheService.setProgress(playlist.getItem(trackIndex).getUri(), 0);
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getItem(trackIndex).getUri(), 0);
							changed = true;
						}
						// The redraw lets the rows show the progress that was just reset.
						if (changed) {
							BaseAdapter ad = (BaseAdapter)getListAdapter();
							if (ad != null)
								ad.notifyDataSetChanged();
						}
					}
					break;
				case GROUP_TRACK_INFO:
					if (playlist != null) {
						AudioItem itm = playlist.getItem(trackIndex);
						if (itm != null) {
							itm.getTrackType().isLiveStream();
							pendingTrackItem = itm;
							// Showing the dialog runs onPrepareDialog, which starts the lookup for
							// pendingTrackItem.
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case GROUP_CAST_TO:
					// Like GROUP_SWITCH_TO, this calls playTrack, which also turns casting off.
					playTrack(trackIndex);
					break;
				case GROUP_DOWNLOAD_AND_PLAY:
					if (playlist != null) {
						AudioItem itm = playlist.getItem(trackIndex);
						// Live streams and non-cacheable items are never downloaded.
						if (itm != null && itm.isCacheable() && !itm.getTrackType().isLiveStream()) {
							if (cacheService != null)
								cacheService.download(itm.getUri(), false, true);
							else {
								// Without a bound cache service the request goes by intent;
								// AUTOPLAY is true only for download-and-play.
								Intent i = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								i.putExtra("application.khassida.touba.com.extra.FROM_URI", itm.getUri());
								i.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
								startService(i);
							}
						}
					}
					break;
				case GROUP_DOWNLOAD:
					if (playlist != null) {
						AudioItem itm = playlist.getItem(trackIndex);
						if (itm != null && itm.isCacheable() && !itm.getTrackType().isLiveStream()) {
							if (cacheService != null)
								cacheService.download(itm.getUri(), false, false);
							else {
								Intent i = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								i.putExtra("application.khassida.touba.com.extra.FROM_URI", itm.getUri());
								i.putExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
								startService(i);
							}
						}
					}
					break;
				case GROUP_CANCEL_DOWNLOAD:
					// Cancelling needs a bound cache service; without one the selection does
					// nothing.
					if (playlist != null && cacheService != null) {
						AudioItem itm = playlist.getItem(trackIndex);
						if (itm != null) {
							cacheService.cancelDownload(itm.getUri());
						}
					}
					break;
				case GROUP_DELETE_CACHED_FILE:
					if (playlist != null) {
						AudioItem itm = playlist.getItem(trackIndex);
						if (itm != null) {
							if (cacheService != null)
								cacheService.deleteCached(itm.getUri());
							else {
								Intent i = new Intent("application.khassida.touba.com.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								i.putExtra("application.khassida.touba.com.extra.FROM_URI", itm.getUri());
								startService(i);
							}
						}
					}
					break;
				default:
					// Unknown groups return the superclass result directly and never reach handled
					// = true.
					return super.onContextItemSelected(item);
			}
			// Every known group counts as handled, even when its checks fail and nothing happens.
			handled = true;
		} else
			handled = super.onContextItemSelected(item);
		return handled;
	}
	
	@Override
	protected void onListItemClick(ListView list, View v, int position, long id) {
		int trackIndex = position + listOffset;
		// Negative indexes, such as header rows, start nothing.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(list, v, position, id);
	}
	
	/**
	 * Selects the track locally, then hands the whole playlist to the service and asks it to play
	 * that index.
	 */
	private void playTrack(int index) {
		// The index is set on the local list first, so the playlist handed to the service already
		// points at the track.
		if (playlist != null)
			playlist.setCurrentIndex(index);
		// A null row item or a missing service leaves only the local index changed, with no intent
		// sent.
		if ((AudioItem)getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setCasting(false);
			Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			i.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", index);
			startService(i);
			// Dropping the cached title view makes the next updateSeekBar rewrite the title.
			trackTitleView = null;
			// The play intent doubles as the bind intent when the service is not bound yet.
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
			} else
				updateSeekBar();
		}
	}
	
	/**
	 * These are managed dialogs: each id is created once and cached, while onPrepareDialog runs
	 * before every showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialog.create(this);
				break;
			case DIALOG_TRACK_INFO:
				// The view is inflated with no parent, since the dialog becomes its container.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.track_info_dialog_title))
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissClickListener49828(this))
					.setOnCancelListener(new DismissCancelListener49828(this))
					.create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				// The progress dialog is indeterminate, and cancelling it goes to
				// CancelTaskListener49828.
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new CancelTaskListener49828(this));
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
		switch (id) {
			case DIALOG_TRACK_INFO:
				// Each section is shown only when its text is non-empty; empty ones hide their
				// heading and divider too.
				if (showingTrackInfo && trackInfoView != null) {
					TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (text != null) {
						// An empty title shows the track_has_no_title text instead of hiding the
						// section.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
							text.setText(trackInfoTitle);
						else
							text.setText(getString(R.string.track_has_no_title));
					}
					View hdrText = trackInfoView.findViewById(R.id.artist_heading);
					View lineView = trackInfoView.findViewById(R.id.artist_line);
					text = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (hdrText != null)
							hdrText.setVisibility(View.VISIBLE);
						if (lineView != null)
							lineView.setVisibility(View.VISIBLE);
						if (text != null) {
							text.setText(trackInfoArtist);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (hdrText != null)
							hdrText.setVisibility(View.GONE);
						if (lineView != null)
							lineView.setVisibility(View.GONE);
						if (text != null)
							text.setVisibility(View.GONE);
					}
					hdrText = trackInfoView.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					text = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (hdrText != null)
							hdrText.setVisibility(View.VISIBLE);
						if (lineView != null)
							lineView.setVisibility(View.VISIBLE);
						if (text != null) {
							text.setText(trackInfoAlbum);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (hdrText != null)
							hdrText.setVisibility(View.GONE);
						if (lineView != null)
							lineView.setVisibility(View.GONE);
						if (text != null)
							text.setVisibility(View.GONE);
					}
					hdrText = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					text = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (hdrText != null)
							hdrText.setVisibility(View.VISIBLE);
						if (lineView != null)
							lineView.setVisibility(View.VISIBLE);
						if (text != null) {
							text.setText(trackInfoYear);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (hdrText != null)
							hdrText.setVisibility(View.GONE);
						if (lineView != null)
							lineView.setVisibility(View.GONE);
						if (text != null)
							text.setVisibility(View.GONE);
					}
					hdrText = trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (hdrText != null)
							hdrText.setVisibility(View.VISIBLE);
						if (lineView != null)
							lineView.setVisibility(View.VISIBLE);
						if (text != null) {
							text.setText(trackInfoShoutcast);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (hdrText != null)
							hdrText.setVisibility(View.GONE);
						if (lineView != null)
							lineView.setVisibility(View.GONE);
						if (text != null)
							text.setVisibility(View.GONE);
					}
					hdrText = trackInfoView.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					text = (TextView)trackInfoView.findViewById(R.id.description_text);
					// Only the description section restores the scroll offset, so without a
					// description the saved offset is not applied.
					if (trackInfoExtra != null && trackInfoExtra.length() > 0) {
						if (hdrText != null)
							hdrText.setVisibility(View.VISIBLE);
						if (lineView != null)
							lineView.setVisibility(View.VISIBLE);
						if (text != null) {
							text.setText(trackInfoExtra);
							text.setVisibility(View.VISIBLE);
							// Restoring the scroll offset is posted so it runs after the dialog
							// has laid out its contents.
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
								scrollView.post(new ScrollToPositionRunnable49828(this, scrollView));
						}
					} else {
						if (hdrText != null)
							hdrText.setVisibility(View.GONE);
						if (lineView != null)
							lineView.setVisibility(View.GONE);
						if (text != null)
							text.setVisibility(View.GONE);
					}
				}
				break;
			case DIALOG_GETTING_TRACK_INFO:
				// Live streams go to TrackInfoAsyncTask, packaged assets to MetadataAsyncTask and
				// other items to UrlLoadTask. With no pending item, ShowTrackInfoErrorRunnable49828 is posted.
				if (pendingTrackItem != null) {
					final AudioItem item = pendingTrackItem;
					if (item.getTrackType().isLiveStream()) {
						// pendingTrackItem stays set while the task runs, so a rotation saves it
						// and onCreate reopens the lookup.
						pendingTrackItem = item;
						StreamInfoListener49828 cb = new StreamInfoListener49828(this, item);
						TrackInfoAsyncTask streamTask = new TrackInfoAsyncTask(cb);
						activeTask = streamTask;
						streamTask.execute(new String[] { item.getUri() });
					} else {
						pendingTrackItem = item;
						MetadataListener49828 cb = new MetadataListener49828(this, item);
						if (item.isAsset()) {
							MetadataAsyncTask assetTask = new MetadataAsyncTask(cb);
							activeTask = assetTask;
							try {
								String path = item.getUri();
								// A non-empty playlist folder prefixes the asset path; folder "f"
								// and URI "a.mp3" give "f/a.mp3".
								String parentPath = playlist != null ? playlist.getFolder() : null;
								if (parentPath != null && !"".equals(parentPath))
									path = parentPath +"/"+ path;
								// openFd throws for missing assets and for compressed ones, and
								// both cases land in the catch below.
								AssetFileDescriptor afd = getAssets().openFd(path);
								assetTask.execute(new AssetFileDescriptor[] { afd });
							} catch (IOException e) {
								// On failure the task and item are cleared, and the failure is
								// reported by a handler post after onPrepareDialog returns.
								e.printStackTrace();
								activeTask = null;
								pendingTrackItem = null;
								if (handler != null)
									handler.post(new ShowTrackInfoRunnable49828(this, item));
							}
						} else {
							UrlLoadTask urlTask = new UrlLoadTask(cb);
							activeTask = urlTask;
							urlTask.execute(new String[] { item.getUri() });
						}
					}
				} else if (handler != null)
					handler.post(new ShowTrackInfoErrorRunnable49828(this));
				break;
		}
	}

	/**
	 * Cancels the track-info lookup and drops references to the service and the background image.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		
		super.onDestroy();

		if (activeTask != null) {
			activeTask.cancel(true);
			activeTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		
		// The blink ticker is stopped so BlinkRunnable49828 no longer runs for this activity.
		seekUpdater.stop();
		
		// Clearing the drawables releases the background bitmap along with the view reference.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless the manager reports it as saved already.
		if (playlistExpandable) {
			if (!Audio49828_PlaylistManager.isSavingOrExpanding(this))
				savePlaylist();
		}
		// trackInfoTask is cancelled on every stop, while activeTask is cancelled only in
		// onDestroy.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Unbinds and unregisters everything onStart set up, so each start and stop pair stays
		// balanced.
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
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
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}
		if (cacheServiceReceiver != null) {
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}
		// Cached views are dropped; the next onStart and updateSeekBar look them up again.
		trackTitleView = null;
		seekBar = null;
		
		// Clearing the spinner here also clears its pending flag, so a rebuilt menu does not
		// replay it.
		hideRefreshProgress();
				
		ActivityHooks.onStop(this);
	}

	/**
	 * The screen's playlist flag, which the connections hand the service as its pending resume;
	 * they and the progress runnable read it under these names.
	 */
	static boolean getCurrentCacheKey() {
		return playlistEnabled;
	}

	static boolean refreshPlayerUi() {
		return playlistEnabled;
	}

	/**
	 * The same formatting the receivers use for positions and durations.
	 */
	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

	/**
	 * Both helpers forward to the instance setCurrentTime, which looks up and caches the time
	 * view.
	 */
	static void updateCurrentTime(Audio49828 audio, String time) {
		audio.setCurrentTime(time);
	}

	static void setCurrentTime(Audio49828 audio, String time) {
		audio.setCurrentTime(time);
	}

	/**
	 * The same two steps the audio receiver takes for a Paused state.
	 */
	static void showPausedState(Audio49828 audio) {
		audio.updatePlayPauseButtons(false);
		audio.startTimeBlink();
	}

	/** Runs the list update that waited for the service. */
	static void loadPendingPlaylist(Audio49828 audio) {
		audio.updatePlaylistView(audio.getListView());
	}

	/**
	 * Clearing needsSync stops the next updatePlaylistView from starting track 0.
	 */
	static void refreshPendingState(Audio49828 audio) {
		audio.needsSync = false;
	}

	/** Controls follow the service. */
	static void refreshAfterConnect(Audio49828 audio) {
		// Callers must have set audioService first, because it is not tested here.
		audio.updatePlayPauseButtons(audio.audioService.isPlaying());
	}

	/**
	 * The same cancellation that onStop performs.
	 */
	static void clearCacheState(Audio49828 audio) {
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			audio.trackInfoTask = null;
		}
	}

	/** Whether the id is the URI of this playlist's current track. */
	static boolean isItemProtected(Audio49828 audio, String id) {
		// Without a playlist or a current item the result is false.
		AudioItem current = audio.playlist != null ? audio.playlist.getCurrentItem() : null;
		return current != null && current.getUri().equals(id);
	}

	/** The lookup has ended: nothing is pending to restore. */
	static void refreshTrackInfoState(Audio49828 audio) {
		audio.activeTask = null;
		audio.pendingTrackItem = null;
	}

	static void clearTrackInfoStatus(Audio49828 audio) {
		// Hides the refresh spinner and drops any pending request for it.
		audio.hideRefreshProgress();
	}

	/** New track info opens its description at the top. */
	static void prepareTrackInfoDialog(Audio49828 audio) {
		audio.trackInfoScrollY = 0;
	}

	@Override
	protected void onUserLeaveHint() {
		// nothing to do when the user leaves the activity
	}

	/**
	 * Play uses the playlist's current index, or 0 without a playlist. Prev and next drive the
	 * service only when it holds this playlist; otherwise they just move the local selection.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play always hands this activity's playlist to the service first, even when
					// the service holds another one.
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// TRACK_INDEX is the local current index, which can be -1, the value other
					// code here treats as no selection.
					i.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					i.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
					startService(i);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(i);
				} else {
					// Moving the selection here starts no playback; only the list is redrawn.
					if (playlist != null) {
						playlist.previous();
						BaseAdapter a = (BaseAdapter)getListAdapter();
						if (a != null)
							a.notifyDataSetChanged();
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(i);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter a = (BaseAdapter)getListAdapter();
						if (a != null)
							a.notifyDataSetChanged();
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The toggle reads the stored mode, so it also follows changes made from the
				// options menu.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap moves one step through OFF, one track, all tracks and back to OFF.
				RepeatMode mode = getRepeatMode();
				// A mode without a case leaves the repeat setting unchanged.
				switch(mode) {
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
	 * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Shared by all instances; onCreate asks it for the gallery icon.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
}
