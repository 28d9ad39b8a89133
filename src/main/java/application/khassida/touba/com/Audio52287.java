/*
 * Runs a playlist screen for a fixed set of tracks. It builds or loads the playlist through
 * Audio52287_PlaylistManager, shows it in a list, and drives AudioService and AudioCacheService
 * through start intents and bound connections. Results come back as broadcasts to the four
 * receiver classes, which call package-visible members here such as setTrackTitle, updateSeekBar
 * and syncServicePlaylist. Shuffle and repeat modes live in shared preferences and are copied onto
 * both the activity's and the service's playlist. onStart binds and registers, onStop undoes both
 * and drops lazily found views so they are looked up again.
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

public class Audio52287 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Added to list positions to get playlist indices in onListItemClick, onCreateContextMenu and
	 * onContextItemSelected. No code in this class assigns it, so it stays 0 and positions map one
	 * to one.
	 */
	private int listOffset;
	private final Handler uiHandler = new Handler();
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means not yet resolved. onCreate fills it once from ActionBarHelper, and it is passed to
     * the action bar and app-name helpers.
     */
    int themeColor = -1;
	/**
	 * Tells whether the track arrays can be expanded by the playlist manager. It decides whether
	 * onCreate loads a stored playlist, whether onRestart reloads, and whether onStop saves; it is
	 * kept across recreation in the saved state.
	 */
	private boolean playlistExpandable;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private MenuItem refreshMenuItem;
	/**
	 * Whether the options menu keeps its refresh item. refreshPending records a request to show
	 * refresh progress that arrived before that item existed, and onCreateOptionsMenu replays it.
	 */
	private boolean needRefreshAction;
	private boolean refreshPending;
	private Toast toast = null;
	/**
	 * The playlist shown in the list. It may be null until the manager delivers one, and the
	 * receivers replace it when one arrives.
	 */
	Playlist playlist;
	PlaylistBuilder playlistLoader;
	private Parcelable savedListState;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;
	private boolean retainingConfig;
	private Audio52287$AudioServiceReceiver audioServiceReceiver;
	private Audio52287$SetRingtoneReceiver setRingtoneReceiver;
	private Audio52287$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio52287$AudioCacheServiceReceiver cacheServiceReceiver;
	private TextView trackTitleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	SeekBar seekBar;
	boolean autoPlayEnabled = false;
	private int displayRotation = -1;
	boolean showingTrackInfo;

	private PlaybackMode sourceType = PlaybackMode.STREAM;
	/**
	 * True while the player service is bound; onStop unbinds only then, and clears it together
	 * with bindRequested.
	 */
	boolean serviceConnected = false;
	/** True while the cache service is bound. */
	boolean serviceBound;
	/**
	 * Marks a player bind already in flight, so onStart and playTrack do not bind a second time
	 * before the connection reports back.
	 */
	private boolean bindRequested = false;
	boolean pendingRestore = false;

	AudioCacheService audioCacheService;

	private ServiceConnection playerConnection = new PlaybackServiceConnection4(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection10(this);
	AudioService audioService;

	/**
	 * Started when playback pauses and stopped in the other states; onDestroy stops it too.
	 * seekUpdateRunnable is what updateSeekBar posts on the seek bar one second ahead while
	 * playing.
	 */
	ProgressTicker progressUpdater = new ProgressTicker(new BlinkRunnable5(this));
	Runnable seekUpdateRunnable = new ProgressUpdateRunnable7(this);
	/**
	 * The last text given to setTrackTitle, kept even when the title view is missing. The
	 * receivers compare it with the no-track string to tell whether a real title is showing, and
	 * it is saved across recreation.
	 */
	String statusText;

	/**
	 * A one-shot request consumed by refreshPlaylistView. When set, the first refresh that has
	 * both a playlist and a service may restart playback at track 0, then clears it. onCreate
	 * resets it to false.
	 */
	boolean needsPlaylistRefresh;

	/**
	 * Maps ringtone type codes to a label for messages: 1 is ringtone, 2 notification sound, 4
	 * alarm sound. Any other code throws IllegalArgumentException. The context menu's alarm group
	 * 3 is turned into type 4 before it gets here.
	 */
	private String getRingtoneTypeName(int playbackType) {
		String result = null;

		switch (playbackType) {
		case 1: {
			result = getString(R.string.ringtone);
			break;
		}

		case 2: {
			result = getString(R.string.notification_sound);
			break;
		}

		case 4: {
			result = getString(R.string.alarm_sound);
			break;
		}

		default: {
			throw new IllegalArgumentException("Invalid type: " + playbackType);
		}
		}

		return result;
	}

	/**
	 * Checks before asking SetRingtoneService to do the work: external storage must be mounted, a
	 * playlist must exist and the position must be valid. Live streams are refused for every type,
	 * and type 1 (ringtone) is refused on a device without phone support. Each refusal shows a
	 * long toast; only the last branch starts the service with the item, the playlist folder and
	 * the type.
	 */
	private void setAsRingtone(int position, int playbackType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;

				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}

				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(
								Audio52287.this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(playbackType)), Toast.LENGTH_LONG)
								.show();
					} else if (!isPhoneAvailable()
							&& playbackType == 1) {
						Toast.makeText(Audio52287.this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(Audio52287.this,
								SetRingtoneService.class);
						intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE",
								playbackType);
						startService(intent);
					}
				} else {
					Toast.makeText(
							Audio52287.this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audio52287.this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					Audio52287.this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(playbackType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Stores the text in statusText before touching any view, so it survives while the title view
	 * cannot be found. The view is looked up once and cached until playTrack or onStop clears it.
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
	 * Like setTotalTimeText, it finds its view on first use and does nothing if the layout has
	 * none.
	 */
	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Asks the playlist manager service to load the stored playlist file, passing maxAge in
	 * milliseconds: 0 from onCreate when track info was pending or showing, otherwise one day. The
	 * outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadIntent = new Intent("application.khassida.touba.com.Audio52287.PlaylistManager.action.LOAD", null,
				this, Audio52287_PlaylistManager.class);
		loadIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME",
				"Audio52287_playlist.json");
		loadIntent
				.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist. It then
	 * scrolls to the row index and pixel offset that savePlaybackPosition stored in the activity's
	 * own preferences. A null list makes the whole call do nothing.
	 */
	void refreshPlaylistView(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio52287));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Scroll to the correct item in the list
			final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Consumes needsPlaylistRefresh: playback restarts at track 0 if the service asks for
			// a restart, or if it has a track from a different playlist. The flag is cleared only
			// once both the playlist and the service are available.
			if (needsPlaylistRefresh && playlist != null && audioService != null) {
				boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());

				if (audioService.shouldRestart()
						|| (audioService.hasTrack() && !isSame)) {
					playTrack(0);
				}

				needsPlaylistRefresh = false;
			}
		}
	}

	void updateShuffleIndicator(PlaylistMode shuffleMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);

		if (shuffleIndicator != null) {
			switch (shuffleMode) {
			case SEQUENTIAL: {
				shuffleIndicator
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				break;
			}

			case SHUFFLE: {
				shuffleIndicator
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_on));
				break;
			}

			default: {
				shuffleIndicator
						.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				break;
			}
			}
		}
	}

	/**
	 * The activity's playlist is shuffled first. The service's playlist is shuffled again only
	 * when its order no longer matches the activity's, or when there is no activity playlist.
	 * Switching to SEQUENTIAL only sets the mode and reorders nothing. The mode is written to the
	 * preferences that getShuffleMode reads, and a non-empty message is toasted.
	 */
	private void setShuffleMode(PlaylistMode shuffleMode, String message) {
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
				boolean mustReshuffle = false;

				if (playlist != null) {
					mustReshuffle = !servicePlaylist.hasSameOrder(playlist);
				} else {
					mustReshuffle = true;
				}

				if (mustReshuffle) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(shuffleMode);

		SharedPreferences prefs =
				getSharedPreferences("application.khassida.touba.com.AudioActivity",
						Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor prefsEditor =
					prefs.edit();

			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", shuffleMode.name());
				prefsEditor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}

	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);

		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF: {
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}

			case ONE_TRACK: {
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			}

			case ALL_TRACKS: {
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			}

			default: {
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
			}
		}
	}

	/**
	 * Follows setShuffleMode without any reordering: the service and the playlist get the mode,
	 * the indicator is redrawn, and REPEAT_MODE is stored for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		SharedPreferences prefs =
				getSharedPreferences("application.khassida.touba.com.AudioActivity",
						Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor prefsEditor =
					prefs.edit();

			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}

	/**
	 * Creates the shared toast once with empty text and then replaces its text, so every message
	 * reuses one Toast.
	 */
	private void showMessage(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Audio52287.this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Pause shows only when the caller says playing and the service holds this playlist; in every
	 * other case play shows. For example, playing=true while the service holds another playlist
	 * gives play VISIBLE and pause GONE.
	 */
	void updatePlayPauseButtons(boolean playing) {
		final boolean isPlaying = (playing && isPlayingPlaylist());

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI, and an existing file at the path the
	 * cache service gives for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCachedPath(uri)).exists();
	}

	/**
	 * Sets the playlist's current index before handing the playlist to the service, and also sends
	 * the index in the TRACK_INDEX extra. The row item is read from the list adapter, so the
	 * adapter must already be set.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		if ((AudioItem) getListAdapter().getItem(position) != null
				&& audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.saveState();
			audioService.setAutoResume(false);

			Intent svc = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			svc.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", position);
			startService(svc);
			// Dropping the cached title view makes the next setTrackTitle or updateSeekBar look it
			// up again.
			trackTitleView = null;

			// Starting the service does not bind it. When not yet bound, the same intent is used
			// to bind; otherwise the seek bar is refreshed at once.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(svc, playerConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// Hands the new playlist to the service, keeping its current track where possible
	void syncServicePlaylist(Playlist updatePlaylist) {
		// Acts only with both a service and a playlist. If the service holds a playlist that is
		// not equal to the activity's, the new one is taken only if isSamePlaylist matches;
		// otherwise the method returns and the service keeps its own list. When it is taken, the
		// service's current item is carried over to it.
		if (audioService != null && updatePlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();

			if (oldPlaylist != null) {
				Playlist.empty();
				boolean serviceInActivity =
						!oldPlaylist.equals((Object) playlist);

				if (serviceInActivity) {
					boolean listSame =
							oldPlaylist.isSamePlaylist(updatePlaylist);

					if (!listSame) {
						return;
					}

					int position = oldPlaylist.getCurrentIndex();

					// Index -1, or an item that no longer matches the service's current item,
					// means the old index is stale, so the current item is searched for in the new
					// list, first as an item, then by URI. For example, if the service plays an
					// item now at 5, the index becomes 5; no match gives -1, and the index is left
					// as it was.
					if (position == -1 || !AudioItem.isSame(oldPlaylist.getItem(position),
							audioService.getCurrentItem())) {
						AudioItem trackUri = audioService.getCurrentItem();

						if (trackUri != null) {
							position =
									updatePlaylist.indexOf(trackUri);

							if (position == -1) {
								position =
										updatePlaylist.indexOfUri(trackUri.getUri());
							}
						} else {
							position = -1;
						}
					}

					if (updatePlaylist.isValidIndex(position)) {
						updatePlaylist.setCurrentIndex(position);
					}
				}

				// The new list also takes the service's player state, so the playlist reports the
				// state the service is in.
				updatePlaylist.setPlayerState(audioService.getState());
			}

			// Reached both when the service had no playlist and when the new one was accepted
			// above.
			audioService.setPlaylist(updatePlaylist);
			audioService.saveState();
		}
	}

	/**
	 * Builds a playlist with this activity's id and current modes but no tracks, publishes it as
	 * the manager's static current playlist, and asks the manager to fill it from the four track
	 * resource arrays. The manager then saves it to the same JSON file loadPlaylist reads. It
	 * answers with PLAYLIST_EXPANDED or ERROR, and progress shows until the receiver hides it.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("application.khassida.touba.com.Audio52287.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio52287_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
				.setId("Audio52287/playlist_405191_387549_52287")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode())
				.setRepeatMode(getRepeatMode()).setActivityName(this.getClass().getName())
				.build();

		if (playlist != null) {
			Audio52287_PlaylistManager.setCurrentPlaylist(playlist);
			expandIntent.putExtra(
					"application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio52287_track_files);
			expandIntent.putExtra(
					"application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio52287_track_titles);
			expandIntent.putExtra(
					"application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio52287_track_descriptions);
			expandIntent.putExtra(
					"application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio52287_track_types);
			expandIntent.putExtra(
					"application.khassida.touba.com.PlaylistManager.extra.FILENAME",
					"Audio52287_playlist.json");
			expandIntent.putExtra(
					"application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			// If the builder gives no playlist, the list is redrawn with whatever playlist the
			// activity already has.
			Toast.makeText(Audio52287.this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshPlaylistView(getListView());
		}
	}

	/**
	 * The stored preference wins, and a missing key yields OFF. The playlist and service fallback
	 * below runs only when the preferences object is null. valueOf throws IllegalArgumentException
	 * if the stored name matches no RepeatMode.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs =
				getSharedPreferences("application.khassida.touba.com.AudioActivity",
						Context.MODE_PRIVATE);

		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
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
	 * Same as getRepeatMode but for PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode shuffleMode = null;
		SharedPreferences prefs =
				getSharedPreferences("application.khassida.touba.com.AudioActivity",
						Context.MODE_PRIVATE);

		if (prefs != null) {
			shuffleMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
		}

		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getPlaylistMode();
			} else {
				shuffleMode = PlaylistMode.SEQUENTIAL;
			}
		}

		return shuffleMode;
	}

	/**
	 * Stores the first visible row and its top pixel offset (0 when the list has no child views)
	 * in the activity's own preferences, which refreshPlaylistView reads back. With a playlist it
	 * also stores the player state and current index.
	 */
	private void savePlaybackPosition() {
		// save index and top position
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();

			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", index);
				prefsEditor.putInt("listTop", top);

				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getPlayerState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				prefsEditor.commit();
			}
		}
	}

	/**
	 * True only when the service exists and holds the same playlist as this activity by
	 * isSamePlaylist. While it is false, the receivers ignore service broadcasts and the prev and
	 * next buttons move the local playlist instead.
	 */
	final boolean isPlayingPlaylist() {
		boolean result = false;

		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (playlist.isSamePlaylist(servicePlaylist)) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Defaults to true when no telephony service is returned; otherwise any phone type except none
	 * counts.
	 */
	private boolean isPhoneAvailable() {
		boolean result = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null) {
			result =
					telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}

		return result;
	}

	/**
	 * Builds the text that describes an item for sharing. With a title, the album, artist and year
	 * are added in parentheses in that order, skipping empty ones: title Song, no album, artist X,
	 * year 1999 gives Song (X, 1999). Remote items get their URI added after a space. Without a
	 * title the URI alone is used, or an empty string if it is null or empty. The result goes
	 * through the listening_to string resource.
	 */
	private String describeItem(AudioItem item) {
		String format = "";

		if (item != null) {
			String title = item.getTitle();

			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = false;
				boolean hasArtist = false;
				boolean hasYear = false;

				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}

				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}

				if (year != null && year.length() > 0) {
					hasYear = true;
				}

				format = title;

				if (hasAlbum || hasArtist || hasYear) {
					format += " (";

					if (hasAlbum) {
						format += album;

						if (hasArtist) {
							format += ", " + artist;
						}

						if (hasYear) {
							format += ", " + year;
						}
					} else {
						if (hasArtist) {
							format += artist;

							if (hasYear) {
								format += ", " + year;
							}
						} else {
							if (hasYear) {
								format += year;
							}
						}
					}

					format += ")";
				}

				if (item.isRemote()) {
					if (format.length() > 0) {
						format += " ";
					}

					format += item.getUri();
				}
			} else {
				format = item.getUri();

				if (format == null || format.length() <= 0) {
					format = "";
				} else {
					format = item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, format);
	}

	/**
	 * Uses the service's now-playing text when a track is prepared, skipping the no-track
	 * placeholder, and adds the URI for remote items. Without a prepared track it describes the
	 * playlist's current item, if there is one. If nothing produced text, the app name from
	 * ActionBarHelper fills in, so the intent always carries text.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		Intent shareIntent = null;

		if (audioService != null && audioService.isPrepared()) {
			String listeningTo = audioService.getNowPlayingText();

			if (listeningTo != null
					&& listeningTo.length() > 0 && !listeningTo.equals(getString(R.string.no_track))) {
				shareText =
						getString(R.string.listening_to, listeningTo);
			}

			AudioItem item = audioService.getCurrentItem();

			if (item != null) {
				if (item.isRemote()) {
					if (shareText.length() > 0) {
						shareText += " ";
					}

					shareText += item.getUri();
				}
			}
		} else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				shareText = describeItem(playlist.getCurrentItem());
			}
		}

		if (shareText.length() == 0) {
			String app = ActionBarHelper.getAppName(this, themeColor);
			shareText = getString(R.string.listening_to, app);
		}

		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * If the menu has not been created yet, the request is kept in refreshPending for
	 * onCreateOptionsMenu to replay; saved state also carries it across recreation.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		this.refreshPending = false;
	}

	/**
	 * Always looks the seek bar up again, since onStop clears the field. The bar is enabled only
	 * for this playlist, and filled only once the track is prepared; a position or duration of -1
	 * shows as 0:00. While playing, seekUpdateRunnable is posted 1000 ms later, and the seek
	 * listener is attached again on each call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int seekPosition = audioService.getPosition();

					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int duration = audioService.getDuration();

					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdateRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekChangeListener2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The manager reads the playlist to save from its static current playlist, so that is set
	 * before the service starts.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("application.khassida.touba.com.Audio52287.PlaylistManager.action.SAVE", null, this,
				Audio52287_PlaylistManager.class);
		saveIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME",
				"Audio52287_playlist.json");
		Audio52287_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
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

	/**
	 * Play, pause and stop become service intents. Prev and next go to the service only when it
	 * holds this playlist and otherwise move the local playlist. The shuffle box toggles shuffle,
	 * and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();

			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.saveState();

					Intent svc = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					// Without a playlist the service is told to play index 0; with one, its
					// current index is sent, which can be -1.
					svc.putExtra("application.khassida.touba.com.extra.TRACK_INDEX",
							(playlist != null ? playlist.getCurrentIndex() : 0));
					svc.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE",
							0);
					startService(svc);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent svc = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(svc);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent svc = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(svc);
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent svc = new Intent(audioService.getPrevAction(), null,
							this, audioService.getClass());
					startService(svc);
				} else {
					// Local navigation only moves the current index and redraws the rows; nothing
					// starts playing.
					if (playlist != null) {
						playlist.previous();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();

						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Audio52287.this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent svc = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(svc);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();

						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Audio52287.this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();

				switch (repeatMode) {
				case OFF: {
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				}

				case ONE_TRACK: {
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				}

				case ALL_TRACKS: {
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				}
				}
			}
		}
	}

	/**
	 * The menu item id carries the list row position (onCreateContextMenu passes info.position),
	 * and listOffset turns it into a playlist index; the group id picks the action. Alarm group 3
	 * maps to ringtone type 4. Groups 11 and 12 download with and without autoplay, 13 cancels a
	 * download, 14 and 15 play, 16 to 18 pause, stop or rewind only the service's current track,
	 * and 19 deletes the cached file. Unknown groups and id -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		final int index = item.getItemId();

		if (index != -1) {
			final int position = index + this.listOffset;

			switch (item.getGroupId()) {
			case 1: {
				if (ringtoneEnabled) {
					setAsRingtone(position, 1);
				}

				break;
			}

			case 2: {
				if (notificationEnabled) {
					setAsRingtone(position, 2);
				}

				break;
			}

			case 3: {
				if (alarmEnabled) {
					setAsRingtone(position, 4);
				}

				break;
			}

			// The share text is the item's description, or the app name when that is empty. A
			// missing playlist or item shows an error toast, and nothing is started.
			case 4: {
				if (shareEnabled) {
					Intent shareIntent = null;
					AudioItem selectedItem;

					if (playlist != null) {
						selectedItem = playlist.getItem(position);

						if (selectedItem != null) {
							String itemDescription =
									describeItem(selectedItem);

							if (itemDescription.length() == 0) {
								String app =
										ActionBarHelper.getAppName(
												this, themeColor);
								itemDescription =
										getString(R.string.listening_to, app);
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, itemDescription);
						} else {
							Toast.makeText(
									Audio52287.this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Audio52287.this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}

				break;
			}

			// Stores the item in pendingInfoItem and opens the progress dialog; onPrepareDialog
			// reads that field to start the metadata lookup.
			case 6: {
				if (playlist != null) {
					AudioItem clickedItem = playlist.getItem(position);

					if (clickedItem != null) {
						clickedItem.getType().isLiveStream();
						pendingInfoItem = clickedItem;
						showDialog(INFO_DIALOG);
					}
				}

				break;
			}

			// Downloads apply only to downloadable items that are not live streams. With the cache
			// service bound it is called directly; otherwise a DOWNLOAD intent starts it with the
			// URI and the autoplay flag.
			case 11: {
				if (playlist != null) {
					AudioItem clickedItem = playlist.getItem(position);

					if (clickedItem != null) {
						if (clickedItem.isDownloadable()
								&& !clickedItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(clickedItem.getUri(), false, true);
							} else {
								final Intent dlIntent = new Intent(
										"application.khassida.touba.com.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								dlIntent.putExtra("application.khassida.touba.com.extra.FROM_URI", clickedItem.getUri());
								dlIntent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
								startService(dlIntent);
							}
						}
					}
				}

				break;
			}

			case 12: {
				if (playlist != null) {
					AudioItem clickedItem = playlist.getItem(position);

					if (clickedItem != null) {
						if (clickedItem.isDownloadable()
								&& !clickedItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(clickedItem.getUri(), false, false);
							} else {
								final Intent dlIntent = new Intent(
										"application.khassida.touba.com.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								dlIntent.putExtra("application.khassida.touba.com.extra.FROM_URI", clickedItem.getUri());
								dlIntent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
								startService(dlIntent);
							}
						}
					}
				}

				break;
			}

			case 13: {
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem clickedItem = playlist.getItem(position);

						if (clickedItem != null) {
							audioCacheService.cancelDownload(clickedItem.getUri());
						}
					}
				}

				break;
			}

			case 14: {
				playTrack(position);
				break;
			}

			case 15: {
				playTrack(position);
				break;
			}

			// Acts only when the row is the current track of the playlist the service holds;
			// auto-resume is turned off before the pause is sent.
			case 16: {
				if (audioService != null && playlist != null) {
					boolean isSame =
							((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist
									.isCurrentIndex(position)));

					if (isSame) {
						audioService.saveState();
						audioService.setAutoResume(false);
						Intent svc = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(svc);
					}
				}

				break;
			}

			case 17: {
				if (audioService != null && playlist != null) {
					boolean isSame =
							((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist
									.isCurrentIndex(position)));

					if (isSame) {
						audioService.saveState();
						audioService.setAutoResume(false);
						Intent svc = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(svc);
					}
				}

				break;
			}

			// For the service's current track it seeks to 0 and, with the cache service bound,
			// resets the stored progress. For any other row it only resets the stored progress,
			// which needs the cache service. The rows are redrawn only when something changed.
			case 18: {
				boolean listUpdateNeeded = false;

				if (audioService != null && playlist != null) {
					boolean isSame =
							((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist
									.isCurrentIndex(position)));

					if (isSame) {
						audioService.saveState();
						audioService.setAutoResume(false);
						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getTrackUri(position), 0);
						}

						listUpdateNeeded = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getTrackUri(position), 0);
						listUpdateNeeded = true;
					}

					if (listUpdateNeeded) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();

						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}

				break;
			}

			// Deletes the cached copy directly, or through a DELETE intent when the cache service
			// is not bound.
			case 19: {
				if (playlist != null) {
					AudioItem clickedItem = playlist.getItem(position);

					if (clickedItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(clickedItem.getUri());
						} else {
							final Intent deleteIntent = new Intent(
									"application.khassida.touba.com.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("application.khassida.touba.com.extra.FROM_URI", clickedItem.getUri());
							startService(deleteIntent);
						}
					}
				}

				break;
			}

			default: {
				result = super.onContextItemSelected(item);
				break;
			}
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Inflates the controls stub, wires the buttons to onClick, applies the theme and background,
	 * and restores the track-info and refresh flags; then it decides how to get the playlist. If
	 * the manager is idle, an expandable playlist is loaded from file and arrives by broadcast;
	 * otherwise one is built at once from the resource arrays. If the manager is busy, its
	 * broadcast will deliver the playlist, and progress is shown only while it is expanding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		View musicControls = null;
		ViewStub audioControlStub = (ViewStub) findViewById(R.id.music_controls);

		if (audioControlStub != null) {
			audioControlStub.setLayoutResource(R.layout.music_controls);
			// -1 (View.NO_ID) lets the inflated layout keep its own root id.
			audioControlStub.setInflatedId(-1);
			musicControls = audioControlStub.inflate();

			if (musicControls == null) {
				audioControlStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) musicControls.findViewById(R.id.track_title);

				if (trackTitleView != null) {
					final String customColor = "#bebebe";

					try {
						trackTitleView.setTextColor(ColorParser.parseColor(customColor));
					} catch (IllegalArgumentException colorEx) {
						// Not a valid color string ... go with default
					}
				}
			}
		}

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

		if (themeColor == -1) {
			themeColor = ActionBarHelper.getThemeColor(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			final String theme = "gallery";
	        final boolean resId = themeHelper.getResourceId(this, theme);
			ActionBarHelper.setupActionBar(actionBar, false, resId);
			ActionBarHelper.applyThemeColor(this, actionBar, themeColor);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio52287_background_image);
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);

		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		boolean downloadNow = false;

		if (savedInstanceState != null) {
			showingTrackInfo =
					savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A lookup in progress or an open info dialog makes downloadNow true, which keeps the
			// load below at maxAge 0.
			downloadNow = (pendingInfoItem != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
					0);
			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshPending =
					savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction =
					savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable =
					savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsPlaylistRefresh = false;

		// The manager is idle, so this activity starts the work itself.
		if (!Audio52287_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable =
					Playlist.isExpandable(Audio52287.this,
							R.array.Audio52287_track_types,
							R.array.Audio52287_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = 0;
				// One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. It stays 0 when track
				// info was pending or showing.
				if (!showingTrackInfo && !downloadNow) {
					maxAge = 24 * 60 * 60 * 1000;
				}
				loadPlaylist(maxAge);
			} else {
				playlist = new PlaylistBuilder(this)
						.setId("Audio52287/playlist_405191_387549_52287")
						.setTracks(this, R.array.Audio52287_track_files,
								R.array.Audio52287_track_titles,
								R.array.Audio52287_track_descriptions,
								R.array.Audio52287_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setActivityName(this.getClass().getName())
						.build();
				refreshPlaylistView(listView);
			}
		} else {
			// Only a fresh start works out expandability again; after recreation the saved value
			// is kept.
			if (savedInstanceState == null) {
				playlistExpandable =
						Playlist.isExpandable(Audio52287.this,
								R.array.Audio52287_track_types,
								R.array.Audio52287_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio52287_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this);
		ThemeApplier.apply(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * The header shows the item's title when there is one. The ringtone entry appears only on
	 * devices with phone support, the same check setAsRingtone makes. Every entry uses the row
	 * position as its item id, which onContextItemSelected turns back into a playlist index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View linkView,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, linkView, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = info.position + this.listOffset;

		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem selectedItem = playlist.getItem(position);

			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled) {
				if (isPhoneAvailable()) {
					menu.add(1, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
			}

			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int INFO_DIALOG = 3;
	private static boolean autoPlay = true;
	private View trackInfoView;
	private CacheStatusTask2 trackInfoTask;
	/**
	 * The track info fields, pendingInfoItem and this scroll offset are written in
	 * onSaveInstanceState and read back in onCreate, so an open dialog or a pending lookup
	 * survives recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem pendingInfoItem;
	TrackInfoTask infoLoadTask;

	/**
	 * The framework creates a managed dialog once per id and calls onPrepareDialog each time it is
	 * shown, so content is filled in there.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case ABOUT_DIALOG: {
			dialog = AboutDialog.create(this);
			break;
		}

		case TRACK_INFO_DIALOG: {
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ClickFlagListener(this))
					.setOnCancelListener(new CancelFlagListener(this))
					.create();
			break;
		}

		case INFO_DIALOG: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new AudioCancelListener2(this));
			break;
		}

		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}

		return dialog;
	}

	/**
	 * The share item, when enabled, gets the intent from buildShareIntent as it is when the menu
	 * is created. The refresh item is kept only when needRefreshAction is set, and a pending
	 * progress request is applied to it as soon as it exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);

			if (menuItem != null) {
				ShareActionProvider sap = (ShareActionProvider) menuItem.getActionProvider();
				sap.a("share_history.xml");
				sap.a(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		mi.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Stops the progress ticker, cancels a running metadata task, and drops the service reference,
	 * the pending item and the background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		progressUpdater.stop();

		AudioService playerInstance = audioService;

		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}

		pendingInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A tapped row starts its track unless the offset position is negative.
	 */
	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		final int absPosition = this.listOffset + position;

		if (absPosition >= 0) {
			playTrack(absPosition);
		}

		super.onListItemClick(lv, v, position, id);
	}

	/**
	 * Stop, refresh, share, repeat (when a playlist exists) and go-to-current are handled here.
	 * The shuffle items leave handled false after changing the mode, so the item still reaches
	 * ActionBarHelper and the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {

		case R.id.stop: {
			handled = true;

			if (audioService != null) {
				Intent svc = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(svc);
			}

			break;
		}

		// The list position is stored before expanding, so refreshPlaylistView scrolls the rebuilt
		// list back to it.
		case R.id.refresh: {
			handled = true;
			savePlaybackPosition();
			expandPlaylist();
			break;
		}

		case R.id.share: {
			handled = true;

			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			break;
		}

		case R.id.shuffle_mode_on: {
			handled = false;
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		}

		case R.id.shuffle_mode_off: {
			handled = false;
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
		}

		case R.id.repeat_mode_off: {
			handled = false;
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		}

		case R.id.repeat_mode_single: {
			handled = false;
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		}

		case R.id.repeat_mode_all: {
			handled = false;
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		}

		// Always ends with the no-current-track toast.
		case R.id.goto_current_track: {
			if (playlist != null) {
				AudioService source = audioService;
			}

			Toast.makeText(Audio52287.this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		}

		return handled || ActionBarHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * Saving the list position here lets refreshPlaylistView restore it after any later reload.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		savePlaybackPosition();
		retainingConfig = false;
	}

	/**
	 * For TRACK_INFO_DIALOG, each section (artist, album, year, shoutcast, description), with its
	 * heading and rule, shows only when its field is non-empty, and the description also posts
	 * ScrollToEndRunnable22 on the scroll view. For INFO_DIALOG, it starts the metadata lookup for
	 * pendingInfoItem and keeps the task in infoLoadTask so onDestroy can cancel it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)
						trackInfoView.findViewById(R.id.title_text);

				if (titleText != null) {
					if (trackInfoTitle != null
							&& trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistTitle = trackInfoView.findViewById(R.id.artist_heading);
				View artistRule = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)
						trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null
						&& trackInfoArtist.length() > 0) {
					if (artistTitle != null) {
						artistTitle.setVisibility(View.VISIBLE);
					}

					if (artistRule != null) {
						artistRule.setVisibility(View.VISIBLE);
					}

					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistTitle != null) {
						artistTitle.setVisibility(View.GONE);
					}

					if (artistRule != null) {
						artistRule.setVisibility(View.GONE);
					}

					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumTitle = trackInfoView.findViewById(R.id.album_heading);
				View albumRule = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)
						trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null
						&& trackInfoAlbum.length() > 0) {
					if (albumTitle != null) {
						albumTitle.setVisibility(View.VISIBLE);
					}

					if (albumRule != null) {
						albumRule.setVisibility(View.VISIBLE);
					}

					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumTitle != null) {
						albumTitle.setVisibility(View.GONE);
					}

					if (albumRule != null) {
						albumRule.setVisibility(View.GONE);
					}

					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearTitle = trackInfoView.findViewById(R.id.year_heading);
				View yearRule = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)
						trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null
						&& trackInfoYear.length() > 0) {
					if (yearTitle != null) {
						yearTitle.setVisibility(View.VISIBLE);
					}

					if (yearRule != null) {
						yearRule.setVisibility(View.VISIBLE);
					}

					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearTitle != null) {
						yearTitle.setVisibility(View.GONE);
					}

					if (yearRule != null) {
						yearRule.setVisibility(View.GONE);
					}

					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastTitle = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastRule = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)
						trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastTitle != null) {
						shoutcastTitle.setVisibility(View.VISIBLE);
					}

					if (shoutcastRule != null) {
						shoutcastRule.setVisibility(View.VISIBLE);
					}

					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastTitle != null) {
						shoutcastTitle.setVisibility(View.GONE);
					}

					if (shoutcastRule != null) {
						shoutcastRule.setVisibility(View.GONE);
					}

					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionTitle = trackInfoView.findViewById(R.id.description_heading);
				View descriptionRule = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)
						trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionTitle != null) {
						descriptionTitle.setVisibility(View.VISIBLE);
					}

					if (descriptionRule != null) {
						descriptionRule.setVisibility(View.VISIBLE);
					}

					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView dialogScrollView = (ScrollView)
								trackInfoView.findViewById(R.id.scrollview);

						if (dialogScrollView != null) {
							dialogScrollView.post(new ScrollToEndRunnable22(this, dialogScrollView));
						}
					}
				} else {
					if (descriptionTitle != null) {
						descriptionTitle.setVisibility(View.GONE);
					}

					if (descriptionRule != null) {
						descriptionRule.setVisibility(View.GONE);
					}

					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == INFO_DIALOG) {
			AudioItem selectedItem = pendingInfoItem;

			if (selectedItem != null) {
				// Live streams are read by TrackInfoAsyncTask from their URI, bundled assets by
				// MetadataAsyncTask from an asset file descriptor, and everything else by
				// UrlLoadTask; all but live streams report to a TrackInfoCallback7.
				if (selectedItem.getType().isLiveStream()) {
					pendingInfoItem = selectedItem;
					MetadataLoadCallback callback =
							new MetadataLoadCallback(this, selectedItem);
					TrackInfoAsyncTask requestor = new TrackInfoAsyncTask(callback);
					infoLoadTask = requestor;
					requestor.execute(selectedItem.getUri());
				} else {
					pendingInfoItem = selectedItem;
					TrackInfoCallback7 callback =
							new TrackInfoCallback7(this, selectedItem);

					if (selectedItem.isAsset()) {
						MetadataAsyncTask requestor = new MetadataAsyncTask(callback);
						infoLoadTask = requestor;

						try {
							String uri = selectedItem.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
	
							// Asset paths are relative to the playlist folder when one is set:
							// folder audio with URI a.mp3 opens audio/a.mp3.
							if (folder != null && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}

							requestor.execute(getAssets().openFd(uri));
						} catch (IOException e) {
							// When the asset cannot be opened, the lookup state is cleared and a
							// runnable for the item is posted through uiHandler instead.
							e.printStackTrace();
							infoLoadTask = null;
							pendingInfoItem = null;

							if (uiHandler != null) {
								uiHandler.post(new TrackInfoRunnable2(this, selectedItem));
							}
						}
					} else {
						UrlLoadTask requestor = new UrlLoadTask(callback);
						infoLoadTask = requestor;
						requestor.execute(selectedItem.getUri());
					}
				}
			} else {
				// With no pending item, the error runnable is posted.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorRunnable6(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * is about to show.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);

		if (shuffleModeMenu != null) {
			SubMenu subMenu = shuffleModeMenu.getSubMenu();

			if (subMenu != null) {
				final int action = (getShuffleMode() == PlaylistMode.SEQUENTIAL ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				MenuItem selectedItem = subMenu.findItem(action);

				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}

		MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);

		if (repeatModeMenu != null) {
			SubMenu subMenu = repeatModeMenu.getSubMenu();

			if (subMenu != null) {
				int action = R.id.repeat_mode_off;

				switch (getRepeatMode()) {
				case OFF: {
					action = R.id.repeat_mode_off;
					break;
				}

				case ONE_TRACK: {
					action = R.id.repeat_mode_single;
					break;
				}

				case ALL_TRACKS: {
					action = R.id.repeat_mode_all;
					break;
				}

				default: {
					action = R.id.repeat_mode_off;
					break;
				}
				}

				MenuItem selectedItem = subMenu.findItem(action);

				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, it expands again if the manager last expanded it, or reloads
	 * with a one-day age (86,400,000 ms) if it was last saved; any other status leaves it as it
	 * is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus playlistStatus = Audio52287_PlaylistManager.readStatus(this);

			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				long oneDay = 24 * 60 * 60 * 1000;
				loadPlaylist(oneDay);
			}
		}
	}

	/**
	 * The list scroll state saved in onSaveInstanceState is held here until onResume applies it
	 * once and drops it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The dialog's scroll offset is read only while track info is showing; otherwise the stored
	 * trackInfoScrollY is not written.
	 */
	@Override
	public void onSaveInstanceState(Bundle stateMap) {
		super.onSaveInstanceState(stateMap);
		savedListState = getListView().onSaveInstanceState();
		stateMap.putParcelable("listState", savedListState);

		if (pendingInfoItem != null) {
			stateMap.putParcelable("GettingTrackInfo", pendingInfoItem);
		}

		stateMap.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View dialogScrollView =
					trackInfoView.findViewById(R.id.scrollview);

			if (dialogScrollView != null) {
				trackInfoScrollY = dialogScrollView.getScrollY();
				stateMap.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		stateMap.putString("TrackInfoTitle", trackInfoTitle);
		stateMap.putString("TrackInfoAlbum", trackInfoAlbum);
		stateMap.putString("TrackInfoArtist", trackInfoArtist);
		stateMap.putString("TrackInfoYear", trackInfoYear);
		stateMap.putString("TrackInfoShoutcast", trackInfoShoutcast);
		stateMap.putString("TrackInfoDescription", trackInfoDescription);
		stateMap.putBoolean("StartProgressWhenActionReady", refreshPending);
		stateMap.putBoolean("NeedRefreshAction", needRefreshAction);
		stateMap.putBoolean("PlaylistIsExpandable", playlistExpandable);
		stateMap.putString("StatusText", statusText);
	}

	/**
	 * Binds the player service unless it is bound or a bind is pending, binds the cache service,
	 * and registers the four receivers. Each receiver field is non-null exactly while it is
	 * registered, which onStop restores, so a restart does not register twice. It ends with
	 * updateSeekBar to match the current service state.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
        ActionBarHelper.refreshActionBar(getSupportActionBar(), themeColor);
		sourceType = PodcastPreferences.getPlaybackMode(Audio52287.this);

		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("application.khassida.touba.com.audio.action.START",
					null, Audio52287.this, AudioService.class);
			intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}
		if (!serviceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		if (cacheServiceReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
			// This receiver is built with no arguments, so its activity field is set directly.
			cacheServiceReceiver = new Audio52287$AudioCacheServiceReceiver();
			cacheServiceReceiver.activity = this;
			registerReceiver(cacheServiceReceiver, cacheFilter);
		}

		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("application.khassida.touba.com.broadcast.STATE_CHANGED");
            audioFilter.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
            audioFilter.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
            audioFilter.addAction("application.khassida.touba.com.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio52287$AudioServiceReceiver(Audio52287.this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneFilter = new IntentFilter(
					"application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio52287$SetRingtoneReceiver(Audio52287.this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, setRingtoneFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter playlistReceiverFilter = new IntentFilter(
					"application.khassida.touba.com.Audio52287.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistReceiverFilter.addAction("application.khassida.touba.com.Audio52287.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistReceiverFilter.addAction("application.khassida.touba.com.Audio52287.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistReceiverFilter.addAction("application.khassida.touba.com.Audio52287.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistReceiverFilter.addAction("application.khassida.touba.com.Audio52287.PlaylistManager.broadcast.ERROR");
			playlistReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio52287$PlaylistManagerReceiver(Audio52287.this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistReceiverFilter);
			}
		}

		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels
	 * trackInfoTask, unbinds both services and unregisters every receiver, undoing onStart. The
	 * cached title view and seek bar are cleared so they are looked up again later.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable
				&& !Audio52287_PlaylistManager.isSavingOrExpanding(Audio52287.this)) {
			savePlaylist();
		}

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		if (serviceConnected) {
			unbindService(playerConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (serviceBound) {
			unbindService(cacheConnection);
			serviceBound = false;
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

		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService source = audioService;
	}

	/*
	 * Members the connection, callback and runnable classes bound to this screen call.
	 */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/** Without the seek bar there is nothing to update; updateSeekBar looks it up again. */
	static void stopSeekUpdates() {
	}

	/** The track the audio service is put on when this screen connects: none, so it keeps its own. */
	static int getCurrentIndex() {
		return -1;
	}

	/** The lookup is over: no item is waiting for its track info. */
	void resetTrackInfoState() {
		pendingInfoItem = null;
	}

	/** A new track info dialog opens at its top. */
	void refreshTrackInfo() {
		trackInfoScrollY = 0;
	}

	/**
	 * Starts the same ticker the Paused broadcast starts.
	 */
	void syncPausedState() {
		progressUpdater.start();
	}

	void restorePlaylistState() {
		refreshPlaylistView(getListView());
	}

	void clearPlaylistRefreshFlag() {
		needsPlaylistRefresh = false;
	}

	/**
	 * Redraws both indicators from the stored preferences.
	 */
	void onPlaybackConnected() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * With the reference cleared, isCached returns false and the context menu's cache actions fall
	 * back to intents.
	 */
	void onCacheDisconnected() {
		audioCacheService = null;
	}
}
