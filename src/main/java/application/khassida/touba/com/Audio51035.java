/*
 * Lists a set of tracks described by resource arrays and controls their playback through a bound
 * audio service, with a second bound cache service for downloads and cached files. onStart binds
 * both services and registers four broadcast receivers, and onStop unbinds and unregisters them,
 * so the service and receiver fields are live only between those calls. When the tracks are
 * expandable, the playlist is not built here but requested from the playlist manager service, and
 * its receiver delivers the result back through package-private members such as playlist,
 * syncServicePlaylist and refreshList. Shuffle and repeat modes are kept in shared preferences and
 * pushed into both the local playlist and the service's playlist. Track info is fetched through
 * numbered dialogs, where showing progress dialog 3 starts the fetch in onPrepareDialog.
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

/**
 * Activity that lists the tracks of the Audio51035 playlist and controls their playback.
 * 
 */
@SuppressWarnings("unused")
public class Audio51035 extends SherlockListActivity implements View.OnClickListener {
	/** Playlist to display */
	Playlist playlist;
	/** Index offset of the first track in this playlist */
	private int indexOffset = 0;
	/** Holds whether the contextual menu for setting a ringtone uses the <EM>RINGTONE</EM> type */
	private boolean ringtoneMenuEnabled = true;
	/** Holds whether the contextual menu for setting a ringtone uses the <EM>NOTIFICATION_SOUND</EM> type */
	private boolean notificationMenuEnabled = true;
	/** Holds whether the contextual menu for setting a ringtone uses the <EM>ALARM_SOUND</EM> type */
	private boolean alarmMenuEnabled = true;
	/** Holds whether the contextual menu for sharing track info is enabled */
	private boolean shareMenuEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item from the options menu instead of
	 * setting up its share provider.
	 */
	private boolean shareOptionEnabled = true;
	/** Stored theme ID */
	int themeId = -1;
	/** Holds the currently defined streaming mode */
	private PlaybackMode streamMode = PlaybackMode.STREAM;
	/** Progress bar on the player */
	SeekBar seekBar;
	/** Toast notification object */
	private Toast toast = null;
	// Service connection stuff
	/** Service binding for audio service */
	AudioService audioService;
	/** Service connection instance for this activity */
	private ServiceConnection playerConnection = new AudioServiceConnection3(this);
	/** Service binding for audio cache service */
	AudioCacheService audioCacheService;
	/** Service connection instance for this activity */
	private ServiceConnection cacheConnection = new CacheServiceConnection8(this);
	/** Flag that indicates that the audio service is bound */
	boolean serviceBound = false;
	/** Flag that indicates the audio service has been requested to bind, but has not yet bound */
	private boolean serviceBindRequested = false;
	/** Whether the player has finished initializing */
	boolean isPlayerReady;
	/** Used for animating the player status display */
	ProgressTicker loaderController = new ProgressTicker(new BlinkRunnable4(this));
	/** Handler for publishing UI and loader state notifications */
	private final Handler handler = new Handler();
	/** Receiver for handling event notifications from the audio service */
	private Audio51035$AudioServiceReceiver audioServiceReceiver;
	/** Receiver for handling event notifications after setting a ringtone */
	private Audio51035$SetRingtoneReceiver ringtoneReceiver;
	/** Receiver for handling playlist manage events */
	private Audio51035$PlaylistManagerReceiver playlistManagerReceiver;
	/** Receiver for handling audio cache events */
	private Audio51035$AudioCacheServiceReceiver cacheServiceReceiver;
	/** Runnable that updates the player UI */
	Runnable progressUpdater = new ProgressUpdateRunnable5(this);

	
	private static boolean sAutoRefreshEnabled = true;
	/**
	 * Shared by every instance; onCreate asks it for the action bar background under the "gallery"
	 * key.
	 */
	private static ThemeHelper sFeatureHelper = new ThemeHelper(); 
	/** The loader task to use to load the playlist */
	private CacheSyncTask4 loadTask;
	/** Saved list position */
	private Parcelable listState;
	/** Flag to indicate whether we are retaining the activity states */
	private boolean retainingConfig;
	/**
	 * True when the track resources describe a playlist the playlist manager must expand; it
	 * decides whether onCreate builds the playlist itself, whether onRestart reloads it and
	 * whether onStop saves it, and it is kept across recreation.
	 */
	private boolean playlistExpandable = false;
	boolean autoPlayEnabled = false;
	/**
	 * Last text passed to setTrackTitle; the audio receiver compares it with the no_track string
	 * to decide whether to clear the title, and it is saved in the instance state so the title can
	 * be restored.
	 */
	String statusText;
	/**
	 * Whether the options menu keeps its refresh item; onCreate sets it when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	
	/**
	 * True while track info dialog 2 is showing; onPrepareDialog fills that dialog only when it is
	 * set, and a restored true value makes onCreate load the playlist with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * These six strings hold the last fetched track info that dialog 2 displays, and they are
	 * saved so the dialog can be refilled after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; it is set before dialog 3 is shown, read by
	 * onPrepareDialog to start the fetch, and saved so a fetch in progress marks the restored
	 * screen as getting track info.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Vertical scroll of the track info description, saved with the instance state and restored
	 * once the dialog is laid out.
	 */
	int trackInfoScrollY;
	/**
	 * The running track info fetch, which onDestroy cancels.
	 */
	TrackInfoTask infoTask;
	private View trackInfoView;
	/**
	 * Null until the options menu is created, and null when the refresh item is removed, which is
	 * why showRefreshProgress may have to defer the spinner.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when the spinner was requested before the refresh item existed; onCreateOptionsMenu
	 * shows the spinner if the flag is still set.
	 */
	private boolean refreshPending;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * When true, the next refreshList with a playlist and a bound service may restart playback at
	 * track 0, and clears the flag after that one check.
	 */
	boolean pendingRestore;
	RingtoneTask mRingtoneHelper;
	private int displayRotation = -1;
	
	/**
	 * Builds the share text for one track: the title, then the non-empty artist, album and year in
	 * brackets separated by commas, then the URI if the item asks for it. For title "T", artist
	 * "A", no album and year "Y" the item text is "T (A, Y)". An empty title falls back to the URI
	 * alone and a null item gives an empty string, and the result is always passed through the
	 * listening_to string.
	 */
	private String describeItem(AudioItem audioItem) {
		String item = (audioItem != null) ? audioItem.getTitle() : "";
		if (audioItem == null)
			item = "";
		else if (item == null || item.length() <= 0) {
			String uri = audioItem.getUri();
			if (uri != null && uri.length() > 0)
				item = audioItem.getUri();
			else
				item = "";
		} else {
			String artist = audioItem.getArtist();
			String album = audioItem.getAlbum();
			String year = audioItem.getYear();
			boolean hasArtist = artist != null && artist.length() > 0;
			boolean hasAlbum = album != null && album.length() > 0;
			boolean hasYear = year != null && year.length() > 0;
			if (hasArtist || hasAlbum || hasYear) {
				item = item + " (";
				if (hasArtist) {
					item = item + artist;
					if (hasAlbum)
						item = item + ", " + album;
					if (hasYear)
						item = item + ", " + year;
				} else if (hasAlbum) {
					item = item + album;
					if (hasYear)
						item = item + ", " + year;
				} else if (hasYear) {
					item = item + year;
				}
				item = item + ")";
			}
			if (audioItem.showUri()) {
				if (item.length() > 0)
					item = item + " ";
				item = item + audioItem.getUri();
			}
		}
		return this.getString(R.string.listening_to, item);
	}

	/**
	 * Sets a track as ringtone, notification or alarm sound only after these checks pass in order:
	 * external storage is mounted, a playlist exists, the index is valid, the track is not a live
	 * stream, and for TYPE_RINGTONE isNotTelephony returns true. Each failed check shows a long
	 * toast instead. The work is done by SetRingtoneService, which reports back through
	 * SetRingtoneReceiver.
	 */
	private void setRingtone(int id, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem audioItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(id))
					audioItem = playlist.getItem(id);
				if (audioItem != null) {
					// Live stream items are refused, and the refusal message names the requested
					// type via ringtoneTypeName.
					if (audioItem.getSource().isLive())
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					else if (!isNotTelephony() && type == RingtoneManager.TYPE_RINGTONE)
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", audioItem);
						// The folder goes with the item so the service can find the track file
						// inside the playlist's folder.
						intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE", type);
						this.startService(intent);
					}
				} else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
	}

	/**
	 * Asks the playlist manager to load the playlist from the Audio51035_playlist.json file,
	 * passing maxAge as the maximum age in milliseconds. The answer arrives as a PLAYLIST_LOADED
	 * or PLAYLIST_NOT_LOADED broadcast, and the receiver answers the second by calling
	 * expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("application.khassida.touba.com.Audio51035.PlaylistManager.action.LOAD", null, this, Audio51035_PlaylistManager.class);
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio51035_playlist.json");
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Shows the current playlist in the list, creating the adapter on the first call and swapping
	 * in the new playlist afterwards, then restores the scroll position written by
	 * saveListPosition. Nothing happens when the list view is null.
	 */
	void refreshList(ListView v) {
		if (v != null) {
			if (this.getListAdapter() == null)
				this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio51035));
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(this.playlist);
			}
			SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// For a saved first position of 12 whose top was 30 pixels above the list,
				// setSelectionFromTop(12, -30) brings back the same scroll; with nothing saved
				// both default to 0 and the list starts at its top.
				int position = settings.getInt("listIndex", 0);
				int offset = settings.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(position, offset);
			}
			if (this.pendingRestore && playlist != null && this.audioService != null) {
				boolean same = playlist.matches(audioService.getPlaylist());
				// Playback restarts at the first track when the service is busy, or when it is
				// paused on a playlist that does not match this one; either way the restore
				// request is used up.
				if (audioService.isBusy() || (audioService.isPaused() && !same))
					playTrack(0);
				this.pendingRestore = false;
			}
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon.
	 */
	void updateShuffleIndicator(PlaylistMode mode) {
		ImageView v = (ImageView)this.findViewById(R.id.indicator_shuffle);
		if (v != null) {
			switch (mode) {
			case SEQUENTIAL:
				v.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				v.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				v.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the shuffle mode on the local playlist and on the service's playlist, reshuffling when
	 * the mode is SHUFFLE, then updates the indicator, stores the mode name and shows the toast if
	 * one is given.
	 */
	private void setShuffleMode(PlaylistMode mode, String toast) {
		if (this.playlist != null) {
			this.playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
				this.playlist.reshuffle();
		}
		Playlist p = null;
		if (this.audioService != null)
			p = this.audioService.getPlaylist();
		if (p != null) {
			p.setPlaylistMode(mode);
			// The service's playlist is reshuffled only when sameAs does not report it as the
			// local playlist, which was already reshuffled above.
			if (mode == PlaylistMode.SHUFFLE && (this.playlist == null || !p.sameAs(this.playlist)))
				p.reshuffle();
		}
		this.updateShuffleIndicator(mode);
		// getShuffleMode reads the stored mode back from the same preferences file under the same
		// key.
		SharedPreferences settings = this.getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0)
			this.showToast(toast);
	}

	/**
	 * Any mode without its own icon shows the repeat-off icon.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView v = (ImageView)this.findViewById(R.id.indicator_repeat);
		if (v != null) {
			switch (mode) {
			case OFF:
				v.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				v.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				v.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				v.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Pushes the repeat mode to the service and the local playlist, updates the indicator and
	 * stores the mode name where getRepeatMode reads it back. A null or empty toast text shows
	 * nothing.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
		if (this.audioService != null)
			this.audioService.setRepeatMode(mode);
		if (this.playlist != null)
			this.playlist.setRepeatMode(mode);
		this.updateRepeatIndicator(mode);
		SharedPreferences settings = this.getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0)
			this.showToast(toast);
	}

	/**
	 * One Toast object is reused, so rapid toggling replaces the visible text rather than queueing
	 * one toast per tap.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (this.toast == null)
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (this.toast != null) {
				this.toast.setText(text);
				this.toast.show();
			}
		}
	}

	/**
	 * Exactly one of the two buttons is visible: pause only when show is true and this screen's
	 * playlist is the one the service holds, play in every other case, including show being true
	 * for another screen's playlist.
	 */
	void updatePlayPauseButtons(boolean show) {
		boolean playing = show && this.isPlayingPlaylist();
		if (this.playButton == null)
			this.playButton = (ImageButton)findViewById(R.id.play);
		if (this.playButton != null) {
			if (playing)
				this.playButton.setVisibility(View.GONE);
			else
				this.playButton.setVisibility(View.VISIBLE);
		}
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton)findViewById(R.id.pause);
		if (this.pauseButton != null) {
			if (playing)
				this.pauseButton.setVisibility(View.VISIBLE);
			else
				this.pauseButton.setVisibility(View.GONE);
		}
	}

	/** Returns whether the audio cache service holds a cached file for the given URI */
	boolean isCached(String uri) {
		// Returns false without touching the disk when the cache service is not bound or the URI
		// is null or empty.
		return this.audioCacheService != null && uri != null && uri.length() > 0 &&
				new File(this.audioCacheService.getCachePath(uri)).exists();
	}

	/**
	 * Hands the loaded playlist to the audio service, keeping the current track when the
	 * service was playing an equivalent playlist.
	 */
	void syncServicePlaylist(Playlist loaded) {
		// Hands the loaded playlist to the audio service, keeping the track the service is on. If
		// the service holds a playlist that isSame does not pair with this.playlist, the loaded
		// list is handed over only when it matches that playlist. The service's index is kept when
		// it points at the service's current item, otherwise the current item is looked up in the
		// loaded list by item, then by URI. For example, if the service's item is found at
		// position 5 of the loaded list, the loaded index becomes 5; if it is not found, the index
		// is -1 and the loaded index stays as it was.
		if (this.audioService != null && loaded != null) {
			Playlist current = this.audioService.getPlaylist();
			if (current != null) {
				Playlist.reset();
				if (!current.isSame(this.playlist)) {
					if (!current.matches(loaded))
						return;
					int index = current.getIndex();
					if (index == -1 || !AudioItem.isSame(current.getItem(index), this.audioService.getCurrentItem())) {
						AudioItem item = this.audioService.getCurrentItem();
						if (item != null) {
							index = loaded.indexOf(item);
							if (index == -1)
								index = loaded.indexOf(item.getUri());
						} else
							index = -1;
					}
					if (loaded.isValidIndex(index))
						loaded.setIndex(index);
				}
				// The loaded list takes over the service's player state so the list rows show the
				// same playback state as before.
				loaded.setPlayerState(this.audioService.getPlayerState());
			}
			this.audioService.setPlaylist(loaded);
			this.audioService.applyPlaylist();
		}
	}

	/**
	 * The view is looked up lazily and cached in a field; a missing view leaves the text unset.
	 */
	private void setTotalTime(String time) {
		if (this.timeTotalView == null)
			this.timeTotalView = (TextView)findViewById(R.id.time_total);
		if (this.timeTotalView != null)
			this.timeTotalView.setText(time);
	}

	/**
	 * Only the three RingtoneManager types used by the context menu have names; any other value
	 * throws IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		String name;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = this.getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = this.getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = this.getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Shared with the audio service receiver, which resets the text to 0:00 and sets it from
	 * position broadcasts.
	 */
	void setCurrentTime(String time) {
		if (this.timeCurrentView == null)
			this.timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (this.timeCurrentView != null)
			this.timeCurrentView.setText(time);
	}

	/**
	 * Asks the playlist manager to expand the playlist from the track resource arrays. A playlist
	 * with only the id, load mode, shuffle and repeat modes is first published as the manager's
	 * current playlist, then the resource ids and the save-after-expanding flag are sent. The
	 * answer arrives as PLAYLIST_EXPANDED or an ERROR broadcast, and the receiver hides the
	 * refresh spinner started here. If no playlist is built, the list is refreshed with the
	 * playlist it already has.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("application.khassida.touba.com.Audio51035.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Audio51035_PlaylistManager.class);
		Playlist p = new PlaylistBuilder(this).setId("Audio51035/playlist_405191_387549_51035")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(this.getShuffleMode())
				.setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
		if (p != null) {
			Audio51035_PlaylistManager.setCurrentPlaylist(p);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID", R.array.Audio51035_track_files);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio51035_track_titles);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio51035_track_descriptions);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio51035_track_types);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio51035_playlist.json");
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			this.showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.refreshList(this.getListView());
		}
	}

	/**
	 * Reads the mode setRepeatMode stored, defaulting to OFF. RepeatMode.valueOf returns a
	 * constant or throws on an unknown name, so the fallbacks through the playlist and the service
	 * run only when the preferences object is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences settings = this.getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (settings != null)
			mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (mode == null) {
			if (this.playlist != null)
				mode = this.playlist.getRepeatMode();
			else if (this.audioService != null)
				mode = this.audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF;
		}
		return mode;
	}

	/**
	 * Same lookup as getRepeatMode for the shuffle mode, defaulting to SEQUENTIAL; the fallbacks
	 * through the playlist and the service run only when the preferences object is null.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode mode = null;
		SharedPreferences settings = this.getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (settings != null)
			mode = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		if (mode == null) {
			if (this.playlist != null)
				mode = this.playlist.getPlaylistMode();
			else if (this.audioService != null)
				mode = this.audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * The manager's current playlist is set before the service starts because the save request
	 * carries only the file name, so the manager writes whatever playlist it holds at that time.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("application.khassida.touba.com.Audio51035.PlaylistManager.action.SAVE", null, this,
				Audio51035_PlaylistManager.class);
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio51035_playlist.json");
		Audio51035_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The hooks run before super.onBackPressed, which may finish the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Handles the player control buttons and the two mode indicators. Play and the track
		// buttons send intents to the audio service, whose state changes come back through the
		// audio receiver.
		if (v != null) {
			Intent intent = null;
			int id = v.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					// This screen's playlist is handed to the service first so that the play
					// request's track index refers to this list.
					audioService.setPlaylist(this.playlist);
					this.audioService.applyPlaylist();
					intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					// Without a playlist the play request asks for index 0.
					int index = (this.playlist != null) ? this.playlist.getIndex() : 0;
					intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", index);
					intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
					this.startService(intent);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service is playing this playlist it moves to the previous track itself;
				// otherwise only the local cursor moves and the list is redrawn.
				if (this.isPlayingPlaylist()) {
					intent = new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				} else if (this.playlist != null) {
					this.playlist.previous();
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (id == R.id.next) {
				// Same split as prev: the service advances when it is playing this playlist,
				// otherwise the local cursor advances with a manual reason.
				if (this.isPlayingPlaylist()) {
					intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				} else if (this.playlist != null) { 
					this.playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (id == R.id.indicator_shuffle_box) { 
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the indicator toggles
				// between two states.
				PlaylistMode mode = this.getShuffleMode();
				if (mode == PlaylistMode.SEQUENTIAL)
					this.setShuffleMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				else
					this.setShuffleMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
			} else if (id == R.id.indicator_repeat_box) { 
				RepeatMode mode = this.getRepeatMode();
				// Each tap moves one step through OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with
				// a toast naming the new mode.
				switch (mode) {
				case OFF:
					this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The menu item id is the list position that onCreateContextMenu stored, and the group id
		// picks the action. Groups 1 to 4 and 6 are added by onCreateContextMenu, and groups 11 to
		// 19 are handled here as well. An id of -1 and any unknown group are passed to super, and
		// every handled group returns true.
		boolean handled = false;
		int id = item.getItemId();
		if (id != -1) {
			// indexOffset maps list positions to playlist indexes; with the offset at 0, position
			// 4 is track 4.
			int index = id + this.indexOffset;
			int group = item.getGroupId();
			switch (group) {
			case 1:
				if (this.ringtoneMenuEnabled)
					this.setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (this.notificationMenuEnabled)
					this.setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (this.alarmMenuEnabled)
					this.setRingtone(index, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (this.shareMenuEnabled) {
					Intent intent = null;
					if (this.playlist != null) { 
						AudioItem audioItem = this.playlist.getItem(index);
						if (audioItem != null) {
							String text = this.describeItem(audioItem);
							// A share text with zero length is replaced by the listening_to string
							// built with the theme name.
							if (text.length() == 0)
								text = this.getString(R.string.listening_to, 
										ActionBarHelper.getThemeName(this, this.themeId));
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					if (intent != null)
						this.startActivity(intent);
				}
				break;
			case 6:
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null) {
						boolean live = audioItem.getSource().isLive();
						// The item is stored first because onPrepareDialog for dialog 3 reads it
						// to start the fetch.
						this.pendingTrackInfoItem = audioItem;
						// Progress dialog that fetches the track info
						this.showDialog(3);
					}
				}
				break;
			case 11:
				if (this.playlist != null) { // Download & play
					AudioItem audioItem = this.playlist.getItem(index);
					// Only downloadable, non-live items are downloaded. A bound cache service is
					// called directly; otherwise an intent starts the service with the URI and an
					// AUTOPLAY value that matches the third argument of the direct call.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
						if (this.audioCacheService != null)
							this.audioCacheService.download(audioItem.getUri(), false, true);
						else {
							Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
							this.startService(intent);
						}
					}
				}
				break;
			case 12:
				if (this.playlist != null) { // Download
					AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
						if (this.audioCacheService != null)
							this.audioCacheService.download(audioItem.getUri(), false, false);
						else {
							Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
							this.startService(intent);
						}
					}
				}
				break;
			case 13:
				if (this.playlist != null) {
					// Cancelling needs the bound cache service; without it this choice does
					// nothing.
					if (this.audioCacheService != null) { // Cancel Download
						AudioItem audioItem = this.playlist.getItem(index);
						if (audioItem != null)
							this.audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				this.playTrack(index);
				break;
			case 15:
				this.playTrack(index);
				break;
			case 16:
				if (this.audioService != null && this.playlist != null) { // Pause Track
					// Pause is sent only when the service holds this playlist and the chosen index
					// is its current track, so pausing another row does nothing.
					boolean ready = this.playlist.matches(audioService.getPlaylist()) &&
							this.playlist.isCurrent(index);
					if (ready)	{
						this.audioService.applyPlaylist();
						this.audioService.setAutoPlay(false);
						Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
						this.startService(intent);
					}
				}
				break;
			case 17:
				if (this.audioService != null && this.playlist != null) { // Stop Track
					boolean ready = this.playlist.matches(audioService.getPlaylist()) &&
							this.playlist.isCurrent(index);
					if (ready) {
						this.audioService.applyPlaylist();
						this.audioService.setAutoPlay(false);
						Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
						this.startService(intent);
					}
				}
				break;
			case 18:
				if (this.audioService != null && this.playlist != null) {
					// Resetting the current track seeks the service to 0; for any track the
					// cache's stored progress for its URI is set to 0, and the list is redrawn
					// only if something changed.
					boolean updateCache = false;
					boolean ready = this.playlist.matches(audioService.getPlaylist()) &&
							this.playlist.isCurrent(index);
					if (ready) { // Reset current track
						this.audioService.applyPlaylist();
						this.audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (this.audioCacheService != null)
							this.audioCacheService.setProgress(this.playlist.getUriAt(index), 0);
						updateCache = true;
					} else if (this.audioCacheService != null) {
						this.audioCacheService.setProgress(this.playlist.getUriAt(index), 0);
						updateCache = true;
					}
					if (updateCache) {
						BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null) {
						if (this.audioCacheService != null)
							this.audioCacheService.deleteCached(audioItem.getUri());
						else {
							Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getUri());
							this.startService(intent);
						}
					}
				}
				break;
			default:
				// Returning here skips the handled flag, so an unknown group reports whatever
				// super returns.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else
			handled = super.onContextItemSelected(item);
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the id the inflated layout already has on its root view.
			stub.setInflatedId(ViewStub.NO_ID);
			View view = stub.inflate();
			if (view == null)
				stub.setVisibility(View.GONE);
			else {
				TextView text = (TextView)view.findViewById(R.id.track_title);
				if (text != null) {
					try {
						// ColorParser.parse can throw IllegalArgumentException, in which case the
						// title keeps its default color.
						int color = ColorParser.parse("#bebebe");
						text.setTextColor(color);
					} catch (IllegalArgumentException error) {}
				}
			}
		}
		// The play and pause buttons are cached in fields because updatePlayPauseButtons changes
		// their visibility on every state change.
		if (this.playButton == null)
			this.playButton = (ImageButton)findViewById(R.id.play);
		if (this.playButton != null)
			this.playButton.setOnClickListener(this);
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton)findViewById(R.id.pause);
		if (this.pauseButton != null)
			this.pauseButton.setOnClickListener(this);
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null)
			button.setOnClickListener(this);
		button = (ImageButton)findViewById(R.id.next);
		if (button != null)
			button.setOnClickListener(this);
		
		// Let the user tap on the shuffle and repeat indicators to toggle the mode
		View view = this.findViewById(R.id.indicator_shuffle_box);
		if (view != null)
			view.setOnClickListener(this);
		view = this.findViewById(R.id.indicator_repeat_box);
		if (view != null)
			view.setOnClickListener(this);
		
		// themeId starts at -1, so the theme is looked up on the first create only.
		if (this.themeId == -1)
			this.themeId = ActionBarHelper.getThemeId(this);
		ActionBar bar = this.getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.applyBackground(bar, false, 
					sFeatureHelper.getBackground(this, "gallery"));
			ActionBarHelper.applyTheme(this, bar, this.themeId);
		}

		final ListView lv = this.getListView();
		// Long-pressing a row builds the menu in onCreateContextMenu and the choice goes to
		// onContextItemSelected.
		this.registerForContextMenu(lv);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, this.getResources(), R.drawable.audio51035_background_image);
		}

		view = this.findViewById(R.id.background_frosting);
		if (view != null)
			view.setBackgroundColor(0x7F333333);

		// Check for restored state
		boolean downloading = false;
		// Restores the track info state, title and refresh flags saved by onSaveInstanceState.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			boolean gettingTrackInfo = showingTrackInfo;
			this.pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item means a fetch was running, so the screen counts as getting
			// track info even if the dialog was not showing.
			if (this.pendingTrackInfoItem != null)
				gettingTrackInfo = true;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null)
				this.setTrackTitle(this.statusText);
			this.refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
			// When track info was showing or being fetched, the load below uses a maximum age of 0
			// instead of one day.
			downloading = gettingTrackInfo;
		}
		
		this.pendingRestore = false;
		// When the manager is idle, an expandable playlist is requested with a maximum age of
		// 86,400,000 ms, one day, or 0 when track info is involved; otherwise the playlist is
		// built here from the four resource arrays and shown at once.
		if (!Audio51035_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio51035_track_types, R.array.Audio51035_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				this.loadPlaylist(!this.showingTrackInfo && !downloading ? 86400000L : 0L);
			} else {
				this.playlist = new PlaylistBuilder(this).setId("Audio51035/playlist_405191_387549_51035")
					.setTracks(this, R.array.Audio51035_track_files,
							R.array.Audio51035_track_titles,
							R.array.Audio51035_track_descriptions,
							R.array.Audio51035_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(this.getShuffleMode())
					.setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
				this.refreshList(lv);
			}
		} else {
			// When the manager is already busy, its result arrives by broadcast; the refresh flags
			// are recomputed only on a fresh start, and the spinner is shown if an expansion is
			// running.
			if (savedInstanceState == null)
				this.needRefreshAction = playlistExpandable = Playlist.isExpandable(this, 
						R.array.Audio51035_track_types, R.array.Audio51035_track_files);
			if (Audio51035_PlaylistManager.isExpanding(this))
				this.showRefreshProgress();
		}
		// Volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityHooks.onCreate(this);
		ThemeApplier.apply(this);
		
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		// The rotation is read only when the default display is available; otherwise
		// displayRotation stays -1.
		Display display = wm.getDefaultDisplay();
		if (display != null)
			this.displayRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int id = mi.position + this.indexOffset;
		if (this.playlist != null && this.playlist.isValidIndex(id)) {
			AudioItem item = this.playlist.getItem(id);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, mi.position, 0, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (this.ringtoneMenuEnabled && this.isNotTelephony())
				menu.add(1, mi.position, 0, R.string.audio_context_menu_ringtone);
			if (this.notificationMenuEnabled)
				menu.add(2, mi.position, 0, R.string.audio_context_menu_notification_sound);
			if (this.alarmMenuEnabled)
				menu.add(3, mi.position, 0, R.string.audio_context_menu_alarm_sound);
			if (this.shareMenuEnabled)
				menu.add(4, mi.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0: // About
			dialog = AboutDialog.create(this);
			break;
		case 2: // Track info
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept in a field because onPrepareDialog fills it and
			// onSaveInstanceState reads its scroll position.
			this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
				.setView(this.trackInfoView)
				.setPositiveButton(android.R.string.ok, new SecondDismissFlagClickListener(this))
				.setOnCancelListener(new SecondDismissFlagCancelListener(this)).create();
			break;
		case 3: // Progress while getting the track info
			ProgressDialog progressDlg = new ProgressDialog(this);
			dialog = progressDlg;
			progressDlg.setMessage(this.getString(R.string.getting_track_info));
			progressDlg.setIndeterminate(true);
			progressDlg.setOnCancelListener(new SecondCancelTaskListener(this));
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
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (this.shareOptionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider p = (ShareActionProvider)item.getActionProvider();
				p.a("share_history.xml");
				p.a(this.createShareIntent());
			}
		} else
			menu.removeItem(R.id.share);

		inflater.inflate(R.menu.default_options_menu, menu);
		// If showRefreshProgress ran before this menu existed, its request is carried out now that
		// the refresh item can be found.
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.refreshPending)
				this.showRefreshProgress();
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		loaderController.stop();
		AudioService s = this.audioService;
		if (this.infoTask != null) {
			this.infoTask.cancel(true);
			this.infoTask = null;
		}
		this.pendingTrackInfoItem = null;
		audioService = null;
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + this.indexOffset;
		// Negative indexes are ignored and never reach playTrack.
		if (trackIndex >= 0)
			this.playTrack(trackIndex);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = false;
		switch (menuItem.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, this.audioService.getClass());
				this.startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so that refreshList restores it when the expanded
			// playlist arrives.
			this.saveListPosition();
			this.expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			this.startActivity(this.createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			this.setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			this.setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (this.playlist != null) {
				AudioService service = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		this.saveListPosition();
		// Cleared here and set again in onRetainNonConfigurationInstance.
		this.retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2:
			// Dialog 2 is filled only while track info is showing. The title falls back to
			// track_has_no_title, and each of the other fields shows its heading, line and text
			// only when its value is non-empty, hiding all three otherwise.
			if (this.showingTrackInfo && this.trackInfoView != null) {
					TextView label = (TextView)this.trackInfoView.findViewById(R.id.title_text);
					if (label != null) {
						if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0)
							label.setText(this.getString(R.string.track_has_no_title));
						else
							label.setText(this.trackInfoTitle);
					}
					View vArtistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
					View vArtistLine = this.trackInfoView.findViewById(R.id.artist_line);
					TextView vArtistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
					if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
						if (vArtistHeading != null)
							vArtistHeading.setVisibility(View.GONE);
						if (vArtistLine != null)
							vArtistLine.setVisibility(View.GONE);
						if (vArtistText != null)
							vArtistText.setVisibility(View.GONE);
					} else {
						if (vArtistHeading != null)
							vArtistHeading.setVisibility(View.VISIBLE);
						if (vArtistLine != null)
							vArtistLine.setVisibility(View.VISIBLE);
						if (vArtistText != null) {
							vArtistText.setText(this.trackInfoArtist);
							vArtistText.setVisibility(View.VISIBLE);
						}
					}
					View vAlbumHeading = this.trackInfoView.findViewById(R.id.album_heading);
					View vAlbumLine = this.trackInfoView.findViewById(R.id.album_line);
					TextView vAlbumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
					if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
						if (vAlbumHeading != null)
							vAlbumHeading.setVisibility(View.GONE);
						if (vAlbumLine != null)
							vAlbumLine.setVisibility(View.GONE);
						if (vAlbumText != null)
							vAlbumText.setVisibility(View.GONE);
					} else {
						if (vAlbumHeading != null)
							vAlbumHeading.setVisibility(View.VISIBLE);
						if (vAlbumLine != null)
							vAlbumLine.setVisibility(View.VISIBLE);
						if (vAlbumText != null) {
							vAlbumText.setText(this.trackInfoAlbum);
							vAlbumText.setVisibility(View.VISIBLE);
						}
					}
					View vYearHeading = this.trackInfoView.findViewById(R.id.year_heading);
					View vYearLine = this.trackInfoView.findViewById(R.id.year_line);
					TextView vYeartext = (TextView)this.trackInfoView.findViewById(R.id.year_text);
					if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
						if (vYearHeading != null)
							vYearHeading.setVisibility(View.GONE);
						if (vYearLine != null)
							vYearLine.setVisibility(View.GONE);
						if (vYeartext != null)
							vYeartext.setVisibility(View.GONE);
					} else {
						if (vYearHeading != null)
							vYearHeading.setVisibility(View.VISIBLE);
						if (vYearLine != null)
							vYearLine.setVisibility(View.VISIBLE);
						if (vYeartext != null) {
							vYeartext.setText(this.trackInfoYear);
							vYeartext.setVisibility(View.VISIBLE);
						}
					}
					View vShoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
					View vShoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
					TextView vShoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
					if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
						if (vShoutcastHeading != null)
							vShoutcastHeading.setVisibility(View.GONE);
						if (vShoutcastLine != null)
							vShoutcastLine.setVisibility(View.GONE);
						if (vShoutcastText != null)
							vShoutcastText.setVisibility(View.GONE);
					} else {
						if (vShoutcastHeading != null)
							vShoutcastHeading.setVisibility(View.VISIBLE);
						if (vShoutcastLine != null)
							vShoutcastLine.setVisibility(View.VISIBLE);
						if (vShoutcastText != null) {
							vShoutcastText.setText(this.trackInfoShoutcast);
							vShoutcastText.setVisibility(View.VISIBLE);
						}
					}
					View vDescHeading = this.trackInfoView.findViewById(R.id.description_heading);
					View vDescLine = this.trackInfoView.findViewById(R.id.description_line);
					TextView vDescText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
					if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
						if (vDescHeading != null)
							vDescHeading.setVisibility(View.GONE);
						if (vDescLine != null)
							vDescLine.setVisibility(View.GONE);
						if (vDescText != null)
							vDescText.setVisibility(View.GONE);
					} else {
						if (vDescHeading != null)
							vDescHeading.setVisibility(View.VISIBLE);
						if (vDescLine != null)
							vDescLine.setVisibility(View.VISIBLE);
						if (vDescText != null) {
							vDescText.setText(this.trackInfoDescription);
							vDescText.setVisibility(View.VISIBLE);
							ScrollView sv = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								// Restore the saved scroll position once laid out
								sv.post(new SecondScrollToRunnable(this, sv));
							}
						}
					}
			}
			break;
		case 3:
			// Dialog 3 starts the fetch for the pending item. Live streams use TrackInfoAsyncTask
			// on the URI; asset items open the asset file, prefixed with the playlist folder when
			// there is one; all others use UrlLoadTask on the URI. For folder "f" and URI "a.mp3"
			// the asset opened is "f/a.mp3".
			AudioItem item = this.pendingTrackInfoItem;
			if (item != null) {
					if (item.getSource().isLive()) {
						this.pendingTrackInfoItem = item;
						MetadataCallback3 callback = new MetadataCallback3(this, item);
						TrackInfoAsyncTask infoAsyncTask = new TrackInfoAsyncTask(callback);
						this.infoTask = infoAsyncTask;
						infoAsyncTask.execute(item.getUri());
					} else {
						this.pendingTrackInfoItem = item;
						SecondTrackInfoCallback callback = new SecondTrackInfoCallback(this, item);
						if (item.isAsset()) {
							MetadataAsyncTask asyncTask = new MetadataAsyncTask(callback);
							this.infoTask = asyncTask;
							try {
								AssetFileDescriptor afd;
								String filename = item.getUri();
								String folder = this.playlist != null ? this.playlist.getFolder() : null;
								if (folder != null && !"".equals(folder))
									filename = folder + "/" + filename;
								afd = this.getAssets().openFd(filename);
								asyncTask.execute(afd);
							} catch (IOException error) {
								error.printStackTrace();
								this.infoTask = null;
								this.pendingTrackInfoItem = null;
								if (this.handler != null) {
									this.handler.post(new SecondTrackInfoRunnable(this, item));
								}
							}
						} else {
							UrlLoadTask loadTask = new UrlLoadTask(callback);
							this.infoTask = loadTask;
							loadTask.execute(item.getUri());
						}
					}
			} else if (this.handler != null)
				this.handler.post(new SecondTrackInfoErrorRunnable(this));
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu shuffleMode = shuffleMenu.getSubMenu();
			if (shuffleMode != null) {
				PlaylistMode playerShuffle = this.getShuffleMode();
				MenuItem item = shuffleMode.findItem(playerShuffle == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null)
					item.setChecked(true);
			}
		}
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu repeatMode = repeatMenu.getSubMenu();
			if (repeatMode != null) {
				RepeatMode playerRepeat = this.getRepeatMode();
				int menuItemId = R.id.repeat_mode_off;
				switch (playerRepeat) {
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
				MenuItem item = repeatMode.findItem(menuItemId);
				if (item != null)
					item.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are reloaded: an EXPANDED status repeats the expansion, and a
		// SAVED status loads the saved file with a one-day maximum age.
		if (this.playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio51035_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				this.expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				this.loadPlaylist(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// The list state is kept until onResume, which applies it once and then clears it.
		this.listState = state.getParcelable("listState");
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
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the mark.
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list's own saved state is stored as well as the track info, refresh flags and status
		// text read back in onCreate.
		this.listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		// Save vital state data
		if (this.pendingTrackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View sv = this.trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				// The current scroll of the description is stored only while the dialog is
				// showing; otherwise the field keeps its last value.
				this.trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.refreshPending);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBarHelper.applyTitleStyle(this.getSupportActionBar(), this.themeId);
		this.streamMode = PodcastPreferences.getPlaybackMode(this);
		
		// Bind the local audio service to this activity
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("application.khassida.touba.com.audio.action.START", null, this, AudioService.class);
			intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
			this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound while isPlayerReady is false, and onStop unbinds it only when
		// isPlayerReady is true.
		if (!this.isPlayerReady)
			this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
		if (this.cacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
			filter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
			// This receiver has no constructor argument, so its activity field is assigned after
			// construction.
			this.cacheServiceReceiver = new Audio51035$AudioCacheServiceReceiver();
			this.cacheServiceReceiver.audio = this;
			this.registerReceiver(this.cacheServiceReceiver, filter);
		}
		
		// Register for audio service broadcasts
		if (this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("application.khassida.touba.com.broadcast.STATE_CHANGED");
			filter.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
			filter.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
			filter.addAction("application.khassida.touba.com.broadcast.ERROR");
			filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Audio51035$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null)
				this.registerReceiver(this.audioServiceReceiver, filter);
		}
		
		// Register for ringtone broadcasts
		if (this.ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
			filter.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
			filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Audio51035$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null)
				this.registerReceiver(this.ringtoneReceiver, filter);
		}
		
		// Register for playlist manager broadcasts
		if (this.playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("application.khassida.touba.com.Audio51035.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("application.khassida.touba.com.Audio51035.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("application.khassida.touba.com.Audio51035.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("application.khassida.touba.com.Audio51035.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("application.khassida.touba.com.Audio51035.PlaylistManager.broadcast.ERROR");
			filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Audio51035$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null)
				this.registerReceiver(this.playlistManagerReceiver, filter);
		}
		
		// Update UI
		this.updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (this.playlistExpandable && 
				!Audio51035_PlaylistManager.isSavingOrExpanding(this))
			this.savePlaylist();

		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}

		// Unbinding happens only for a connected service; the request flag is cleared too so the
		// next onStart binds again.
		if (this.serviceBound) {
			this.unbindService(this.playerConnection);
			this.serviceBound = false;
			this.serviceBindRequested = false;
		}
		if (this.isPlayerReady) {
			this.unbindService(this.cacheConnection);
			this.isPlayerReady = false;
		}
		if (this.cacheServiceReceiver != null) {
			this.unregisterReceiver(this.cacheServiceReceiver);
			this.cacheServiceReceiver = null;
		}
		
		if (this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		
		if (this.ringtoneReceiver != null) {
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		
		if (this.playlistManagerReceiver != null) {
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		
		// The cached views are dropped so the next use looks them up again; playTrack and
		// updateSeekBar rely on a null trackTitleView to set the title again.
		this.trackTitleView = null;
		this.seekBar = null;
		
		// The spinner is hidden and refreshPending cleared, so a refresh request made before the
		// menu existed is dropped.
		this.hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}

	/**
	 * Returns true when there is no TelephonyManager or when the phone type is anything other than
	 * PHONE_TYPE_NONE.
	 */
	private boolean isNotTelephony() {
		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Most playback controls use this check to tell whether the service is playing this screen's
	 * playlist rather than another one.
	 */
	final boolean isPlayingPlaylist() {
		return this.audioService != null && this.playlist != null &&
				this.playlist.matches(this.audioService.getPlaylist());
	}

	/**
	 * Plays the track at an index: the local cursor moves, the item is read from the list adapter,
	 * which must already be set, and the playlist is handed to the service with a play request for
	 * that index. Nothing is sent if the item or the service is null. If the service is not bound
	 * yet, the same intent is used to bind it.
	 */
	private void playTrack(int index) {
		if (this.playlist != null)
			this.playlist.setIndex(index);
		AudioItem item = (AudioItem)this.getListAdapter().getItem(index);
		if (item != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.applyPlaylist();
			this.audioService.setAutoPlay(false);
			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", index);
			this.startService(intent);
			// Clearing the view makes updateSeekBar set the title from the service again, since it
			// does so only when trackTitleView is null.
			this.trackTitleView = null;
			if (!this.serviceBound) {
				this.serviceBindRequested = true;
				this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
			} else
				this.updateSeekBar();
		}
	}
	
	private Intent createShareIntent() {
		// Prefers the title of the service's current track, skipping the no_track placeholder,
		// plus the URI when the item shows it; otherwise it describes the playlist's current item;
		// an empty result falls back to the listening_to text with the theme name.
		String text = "";
		if (this.audioService != null && this.audioService.hasTrack()) {
			String title = this.audioService.getTrackTitle();
			if (title != null && title.length() > 0 && 
					!title.equals(this.getString(R.string.no_track))) 
				text = this.getString(R.string.listening_to, title);
			AudioItem audioItem = this.audioService.getCurrentItem();
			if (audioItem != null && audioItem.showUri()) {
				if (text.length() > 0)
					text = text + " ";
				text = text + audioItem.getUri();
			}
		} else if (this.playlist != null && this.playlist.getIndex() != -1)
			text = this.describeItem(this.playlist.getCurrentItem());
		if (text.length() == 0)
			text = this.getString(R.string.listening_to,
					ActionBarHelper.getThemeName(this, this.themeId));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
		
	}
	
	final void setTrackTitle(String title) {
		// The text is stored even when the view cannot be found, so it can still be saved and
		// compared with the placeholder.
		this.statusText = title;
		if (this.trackTitleView == null)
			this.trackTitleView = (TextView)findViewById(R.id.track_title);
		if (this.trackTitleView != null)
			this.trackTitleView.setText(title);
	}
	
	private void showRefreshProgress() {
		// With no refresh item yet, the request is remembered in refreshPending and carried out by
		// onCreateOptionsMenu.
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshPending = false;
		} else
			this.refreshPending = true;
	}
	
	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null)
			this.refreshMenuItem.setActionView(null);
		this.refreshPending = false;
	}
	
	final void updateSeekBar() {
		// Looks the seek bar up on every call and disables it unless the service holds this
		// playlist. With a track loaded, the maximum is the duration, a position or duration of -1
		// shows 0:00, and progressUpdater is scheduled to run 1000 ms later while playing. A new
		// change listener is attached on each call, and the buttons follow the service's playing
		// state.
		this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			boolean enabled = this.audioService != null && this.isPlayingPlaylist();
			if (!enabled)
				this.seekBar.setEnabled(false);
			else {
				this.seekBar.setEnabled(true);
				if (this.audioService.hasTrack()) {
					this.seekBar.setMax(this.audioService.getDuration());
					if (this.trackTitleView == null)
						this.setTrackTitle(this.audioService.getTrackTitle());
					int pos = this.audioService.getPosition();
					if (pos != -1) {
						this.seekBar.setProgress(pos);
						this.setCurrentTime(TimeFormatter.format(pos));
					} else {
						this.seekBar.setProgress(0);
						this.setCurrentTime("0:00");
					}
					pos = this.audioService.getDuration();
					if (pos != -1)
						this.setTotalTime(TimeFormatter.format(pos));
					else
						this.setTotalTime("0:00");
					if (this.audioService.isPlaying())
						this.seekBar.postDelayed(this.progressUpdater, 1000);
				} else
					this.seekBar.setProgress(0);
				this.seekBar.setOnSeekBarChangeListener(new SecondSeekBarListener(this));
				this.updatePlayPauseButtons(this.audioService.isPlaying());
			}
		}
	}

	private void saveListPosition() {
		// Stores the first visible row and the pixel offset of its top, read back by refreshList.
		// With no visible child the offset is 0. The player state name and current index are
		// stored only when a playlist exists.
		int firstItem = this.getListView().getFirstVisiblePosition();
		View firstItemView = this.getListView().getChildAt(0);
		int offset = (firstItemView == null) ? 0 : firstItemView.getTop();
		SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstItem);
				editor.putInt("listTop", offset);
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist.getPlayerState().name());
					editor.putInt("currentTrack", this.playlist.getIndex());
				}
				editor.commit();
			}
		}
	}

	/* Accessors the connection, callback and runnable classes bound to this screen call */
	static String access$3000(int position) {
		// Formats a position for the progress updater using the same formatter as the time labels.
		return TimeFormatter.format(position);
	}

	static boolean access$3300(Audio51035 audio, String uri) {
		return audio.isCached(uri);
	}

	/** Without the seek bar there is nothing to update; updateSeekBar looks it up again. */
	static void access$3900() {
	}

	/** The name the audio service logs this screen's errors under. */
	static String access$4600() {
		return "Audio51035";
	}

	static void access$4400(Audio51035 audio) {
		// Clears the finished or failed fetch so onDestroy has no task to cancel.
		audio.infoTask = null;
	}

	/** A new track info dialog opens at its top. */
	static void access$4800(Audio51035 audio) {
		// Resets the stored scroll so a newly filled info dialog shows its description from the
		// top.
		audio.trackInfoScrollY = 0;
	}

	static void access$5100(Audio51035 audio) {
		// Drops the pending item once its fetch has ended, so it is no longer saved into the
		// instance state.
		audio.pendingTrackInfoItem = null;
	}

	static void access$5600(Audio51035 audio, String time) {
		audio.setCurrentTime(time);
	}

	static void access$6400(Audio51035 audio) {
		// Starts the status ticker, as the audio receiver does on a Paused state.
		audio.loaderController.start();
	}

	static void access$6700(Audio51035 audio) {
		// Redraws both indicators from the modes stored in preferences.
		audio.updateShuffleIndicator(audio.getShuffleMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	static void access$7200(Audio51035 audio) {
		// Shows the current playlist in the list and restores the saved scroll position.
		audio.refreshList(audio.getListView());
	}

	static void access$7300(Audio51035 audio) {
		// Marks the restore request as used so refreshList does not restart playback.
		audio.pendingRestore = false;
	}

	static void access$7400(Audio51035 audio) {
		// Without the cache binding, isCached returns false and the download and delete actions
		// send intents to the cache service instead of calling it.
		audio.audioCacheService = null;
	}
}
