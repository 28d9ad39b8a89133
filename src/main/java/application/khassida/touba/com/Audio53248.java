/*
 * Runs one track-list screen on top of two bound services. onStart binds AudioService and
 * AudioCacheService and registers four receivers, and onStop saves, unbinds and unregisters, so
 * none of them is live between stop and start. The playlist reaches the list either at once or
 * later through a manager broadcast; updateList then installs the adapter, and syncServicePlaylist
 * reconciles it with whatever the service is playing. Buttons, list taps and both menus become
 * intents or direct calls on the services, while the receivers turn service broadcasts back into
 * UI changes through package-level fields they share with this class. Shuffle and repeat modes
 * live in one preferences file that the setters commit and the getters read on every call.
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

/**
 * Lists this screen's tracks and drives playback through AudioService. The playlist is either
 * built straight from the Audio53248 resource arrays or, when expandable, loaded and expanded by
 * Audio53248_PlaylistManager. Dialog ids used here: 0 is About, 2 shows track info, and 3 is the
 * progress dialog shown while track info is fetched.
 */
public class Audio53248 extends SherlockListActivity implements View.OnClickListener {

	static private boolean initialized = true;

	/**
	 * -1 means the theme is not resolved yet; onCreate fills it from ActionBarHelper only while it
	 * is still -1.
	 */
	int themeId = -1;
	private Audio53248$PlaylistManagerReceiver playlistManagerReceiver;
	private CacheRefreshTaskAlt cacheRefreshTask;
	/**
	 * Inflated by onCreateDialog for dialog 2, then read by onPrepareDialog and
	 * onSaveInstanceState. It stays null until that dialog is first created, and both readers
	 * check for that.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info dialog, saved in onSaveInstanceState so the description
	 * reopens at the same place.
	 */
	int scrollY;
	/**
	 * Shown by onPrepareDialog for dialog 2 and saved under the TrackInfo keys in
	 * onSaveInstanceState. A null or empty infoText shows the track_has_no_title string instead.
	 */
	String infoText, trackAlbum, trackArtist, trackTitle;
	String streamInfo, itemDetails;
	/**
	 * The item whose info is being fetched. It is saved under GettingTrackInfo, and cleared by
	 * onDestroy, clearLoading or a failed asset open.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running lookup task, kept so onDestroy can cancel it. prepareDialog and a failed asset
	 * open set it back to null.
	 */
	TrackInfoTask metadataTask;
	/**
	 * One-shot request for updateList to start track 0 when the service is waiting to play, or is
	 * idle on another playlist; updateList clears it after use.
	 */
	boolean restoreRequested;
	private PlaybackMode sourceType = PlaybackMode.STREAM;
	/**
	 * showProgressOnAction records a refresh spinner asked for before the refresh menu item
	 * existed; onCreateOptionsMenu applies it. needRefreshAction decides whether the refresh item
	 * stays in the menu at all.
	 */
	private boolean retainingConfig, showProgressOnAction, needRefreshAction;
	/**
	 * onPrepareDialog fills dialog 2 only while this is true, and onSaveInstanceState reads the
	 * scroll offset only then.
	 */
	boolean infoDialogShown;
	private Parcelable savedListState;
	/**
	 * Added to a list row position to get the playlist index, so row n is playlist index n +
	 * playlistOffset.
	 */
	private int playlistOffset;
	/**
	 * Null until built in onCreate or delivered by a manager broadcast, so almost every use checks
	 * it first.
	 */
	Playlist playlist;
	RingtoneTask playlistLoadTask;
	private TextView timeTotal;
	private MenuItem refreshItem;
	private ImageView backgroundImage;
	private static ThemeHelper galleryHelper = new ThemeHelper();
	/**
	 * Null while no audio connection is live and again after onDestroy. Callers check it, or go
	 * through isPlaybackActive, before use.
	 */
	AudioService service;
	private Audio53248$AudioServiceReceiver audioServiceReceiver;
	boolean cacheBound;
	/**
	 * While this is null, the download and delete context actions fall back to starting
	 * AudioCacheService with an intent, and isCached reports false.
	 */
	AudioCacheService cacheService;
	/**
	 * Mirrors the title text. The receiver compares it with the no_track placeholder, and it is
	 * saved under StatusText.
	 */
	String statusText;
	private Audio53248$SetRingtoneReceiver setRingtoneReceiver;
	private Audio53248$AudioCacheServiceReceiver cacheServiceReceiver;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Shared with the receiver and helper classes. onStop nulls it, and initService or the
	 * receiver's Stopped branch looks it up again.
	 */
	SeekBar progressBar;
	/**
	 * The current-time view. The receiver makes it visible again after stopBlinking, and
	 * updateTimeText writes into it.
	 */
	TextView blinkView;
	private TextView trackTitleView;
	private Toast statusToast = null;

	/**
	 * serviceBound says the audio connection is live. bindRequested keeps onStart from binding a
	 * second time while a bind is still pending. onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * Feature switches for the ringtone, notification, alarm and share context menu entries and
	 * for the share action in the options menu.
	 */
	private boolean playlistExpandable, ringtoneEnabled = true, notificationEnabled = true;
	private boolean alarmEnabled = true, shareEnabled = true, shareMenuEnabled = true;
	boolean blinkVisible = false;
	/**
	 * Created with the activity. onPrepareDialog posts its track info fallbacks through it instead
	 * of running them inline.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;

	/* connection to the service */
	private ServiceConnection audioConnection
		= new PlayerServiceConnection5(this);
		
	/* connection to the cache service */
	private ServiceConnection cacheConnection
		= new CacheServiceConnection11(this);

	/**
	 * Ticker behind the blinking current-time view while playback is paused.
	 */
	ProgressTicker progressTimer
		= new ProgressTicker(new ToggleVisibilityRunnable2(this));
	
	/**
	 * Posted on the seek bar one second after initService finds the service playing.
	 */
	Runnable progressRunnable;
	
	{
		// Assigned per instance, because the runnable is built around this activity.
		progressRunnable = new ProgressUpdateRunnable8(this);
	}

	/**
	 * Builds the "listening to" text: the title, then album, artist and details in parentheses
	 * joined by ", ", then the URI for link items. For example, title "A", no album, artist "B"
	 * and details "C" give "A (B, C)". An item without a title falls back to its bare URI. A null
	 * item formats an empty prompt.
	 */
	private String describeTrack(AudioItem item) {
		String prompt = "";

		if (item != null) {
			prompt = item.getTitle();
			if (prompt != null && prompt.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String title = item.getDetails();
				boolean playlistAlbum = album != null && album.length() > 0;
				boolean playlistArtist = artist != null && artist.length() > 0;
				boolean playlistTitle = title != null && title.length() > 0;
				if (playlistAlbum || playlistArtist || playlistTitle) {
					prompt = prompt + " (";
					if (playlistAlbum) {
						prompt = prompt + album;
						if (playlistArtist) {
							prompt = prompt + ", " + artist;
						}
						if (playlistTitle) {
							prompt = prompt + ", " + title;
						}
					} else if (playlistArtist) {
						prompt = prompt + artist;
						if (playlistTitle) {
							prompt = prompt + ", " + title;
						}
					} else if (playlistTitle) {
						prompt = prompt + title;
					}
					prompt = prompt + ")";
				}
				// Only link items get their URI appended, separated from any text by one space.
				if (item.isRemote()) {
					if (prompt.length() > 0) {
						prompt = prompt + " ";
					}
					prompt = prompt + item.getUri();
				}
			} else {
				// Without a title, a null or empty URI leaves the prompt empty, so only the
				// listening_to text is formatted around "".
				String title = item.getUri();
				if (title != null && title.length() > 0) {
					prompt = item.getUri();
				} else {
					prompt = "";
				}
			}
		}

		return getString(R.string.listening_to, prompt);
	}

	/**
	 * Checks run in this order: external storage mounted, playlist present, index valid, not a
	 * live stream, and a phone radio present for the ringtone type. Each failure shows its own
	 * toast. The work itself happens in SetRingtoneService, and getRingtoneTypeName throws for any
	 * type other than ringtone, notification or alarm.
	 */
	private void setRingtone(int trackIndex, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				// An index outside the playlist leaves item null, which ends in the
				// could_not_get_selected_item toast.
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					// The live-stream check comes first, so a live stream on a device without a
					// phone gets the live-stream toast rather than the wifi one.
					if (item.getSourceType().isLiveStream()) {
						Toast.makeText(this,
									   getString(R.string.unable_to_set_live_stream,
												 getRingtoneTypeName(type)),
									   Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									   Toast.LENGTH_LONG).show();
					} else {
						// The item and the playlist folder both go to the service so it can locate
						// the track file.
						Intent setter = new Intent(this, SetRingtoneService.class);
						setter.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", item);
						setter.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setter.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setter);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
						   getString(R.string.unable_to_set_no_external_storage,
									 getRingtoneTypeName(type)),
						   Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to read the saved JSON. maxAgeMillis bounds how old that copy may
	 * be, for example 86400000 ms, which is 24 hours. The outcome arrives as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast. The file name must stay the same as in expandPlaylist and
	 * savePlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// The explicit component means only Audio53248_PlaylistManager handles this LOAD request.
		Intent loader = new Intent("application.khassida.touba.com.Audio53248.PlaylistManager.action.LOAD", null,
								   this, Audio53248_PlaylistManager.class);
		loader.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME",
						"Audio53248_playlist.json");
		loader.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loader);
	}

	/**
	 * Creates the adapter the first time and afterwards only swaps its playlist. It then restores
	 * the scroll position saved by savePosition. A null list does nothing at all, including the
	 * auto-play.
	 */
	void updateList(ListView list) {
		if (list != null) {
			// The adapter is null only before the first call. Later calls reuse the same
			// PlaylistAdapter and only swap its playlist.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter
					(this, playlist, R.layout.audio_list_row_audio53248);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter vaAdapter = (PlaylistAdapter) getListAdapter();
				if (vaAdapter != null) vaAdapter.setPlaylist(playlist);
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// listIndex is the first visible row and listTop is that row's pixel offset; both
				// default to 0, the top of the list.
				int position = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				// This runs on every call, including calls from broadcasts, so the list returns to
				// the position saved by the last savePosition.
				getListView().setSelectionFromTop(position, top);
			}
			// Auto-play happens at most once per request, because the flag is cleared even when no
			// track is started.
			if (restoreRequested && playlist != null && service != null) {
				boolean playlistIsCurrent = playlist.isSamePlaylist(service.getPlaylist());
				// For example, a service idle on another screen's playlist starts track 0 here,
				// but one idle on this same playlist does not.
				if (service.isPendingPlay()
					|| (service.isIdle() && !playlistIsCurrent)) {
					playTrack(0);
				}
				restoreRequested = false;
			}
		}
	}

	/**
	 * Every mode other than SHUFFLE shows the "off" icon.
	 */
	void updateShuffleIndicator(PlaylistMode mode) {
		// The indicator view is looked up on every call rather than cached, and a layout without
		// it is skipped.
		ImageView shuffleIndicator = (ImageView)
			findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable
						(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable
						(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable
						(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					 break;
			}
		}
	}

	/**
	 * Applies the mode to the local playlist and to the service's playlist, then persists it under
	 * PLAYLIST_MODE. The toast is skipped when null or empty.
	 */
	private void setShuffleMode(PlaylistMode mode, String toast) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// shuffle is called on each switch to SHUFFLE, even a repeated one. A switch to
				// SEQUENTIAL only sets the mode and keeps the current order.
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (service != null) {
			servicePlaylist = service.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// The service copy is reshuffled only when there is no local playlist or its order
				// differs from the local one.
				boolean startOver = playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true;
				if (startOver) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// getPlaylistMode and getRepeatMode read this same preferences file. commit writes
		// synchronously, so the next read sees the new value.
		SharedPreferences prefs =
			getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Picks the repeat icon for the mode; any other mode gets the off icon. A layout without the
	 * indicator is skipped.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView)
			findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
				case OFF:
					repeatIndicator.setImageDrawable
						(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable
						(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable
						(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable
						(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					 break;
			}
		}
	}

	/**
	 * Sets the mode on the service and on the local playlist, then persists it under REPEAT_MODE
	 * for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
		// Unlike setShuffleMode, the service gets the mode through its own setter, not through its
		// playlist.
		if (service != null) {
			service.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs =
			getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * One Toast instance is reused, so each new message replaces the text of the previous one.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible: pause while this playlist plays, play otherwise.
	 * initService passes the service's own playing flag, and the receiver passes the new state.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// The controls show "playing" only when the service is playing this activity's own
		// playlist; otherwise the play button stays visible.
		isPlaying = isPlaying && isPlaybackActive();

		// Button views are looked up once and cached for the life of the activity.
		if (playButton == null) playButton = (ImageButton)
			findViewById(R.id.play);
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) pauseButton = (ImageButton)
			findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Whether the cache service already holds a file for the given track.
	 */
	boolean isCached(String uri) {
		// A null or empty URI, or no bound cache service, returns false without touching the file
		// system.
		return cacheService != null && uri != null && uri.length() > 0
			&& new File(cacheService.getCachePath(uri)).exists();
	}

	/**
	 * Sets the current index before handing the playlist to the service, then starts the service
	 * with TRACK_INDEX. When no bind is live, it binds and sets bindRequested so onStart does not
	 * bind again. Nothing happens without an item at that adapter position or a connected service.
	 */
	private void playTrack(int position) {
		if (playlist != null) playlist.setCurrentIndex(position);
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && service != null) {
			service.setPlaylist(playlist);
			service.refresh();
			service.setPendingResume(false);
			Intent start = new Intent(service.getPlayAction(), null,
									  this, service.getClass());
			start.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", position);
			startService(start);
			// Cleared so the next initService reads the title again from the service.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				// The start intent also serves as the bind intent, so the connection targets the
				// same service class.
				bindService(start, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				initService();
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the current
	 * track when the service already plays from the same playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Without a service or a new playlist nothing changes. A service with no playlist simply
		// receives the new one.
		if (service != null && newPlaylist != null) {
			Playlist activePlaylist = service.getPlaylist();
			if (activePlaylist != null) {
				// When the service's playlist is identical to the local one, no reindexing is
				// done; only the player state is copied.
				if (activePlaylist != playlist) {
					// A service playing a different playlist keeps it untouched; the method
					// returns before setPlaylist.
					if (!activePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentPosition = activePlaylist.getCurrentIndex();
					// The stored index is trusted only while it still points at the playing item.
					// Otherwise the item is searched for in the new playlist, first by item and
					// then by URI, and -1 if it is not found.
					if (currentPosition == -1
						|| !activePlaylist.isValidIndex(currentPosition)
						|| !activePlaylist.getItem(currentPosition).isSameAs(service.getCurrentItem())) {
						AudioItem currentTrack = service.getCurrentItem();
						if (currentTrack != null) {
							// For example, say the service plays item X at index 2 of its old copy
							// and X sits at index 5 in the new playlist. Index 2 fails isSameAs,
							// indexOf finds 5, and the new playlist's current index becomes 5.
							currentPosition = newPlaylist.indexOf(currentTrack);
							if (currentPosition == -1) {
								currentPosition = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							currentPosition = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's own current
					// index in place.
					if (newPlaylist.isValidIndex(currentPosition)) {
						newPlaylist.setCurrentIndex(currentPosition);
					}
				}
				// Copies the service's state so the new playlist shows the track as playing or
				// paused.
				newPlaylist.setPlayerState(service.getState());
			}
			// Reached when the service had no playlist, held this same object, or held an equal
			// playlist; only a different playlist returned early.
			service.setPlaylist(newPlaylist);
			service.refresh();
		}
	}

	/**
	 * The total-time view is looked up once and then cached. The text is set only when that view
	 * exists.
	 */
	private void setTotalTime(String text) {
		if (timeTotal == null) timeTotal = (TextView)
			findViewById(R.id.time_total);
		if (timeTotal != null) {
			timeTotal.setText(text);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name and throws IllegalArgumentException for any
	 * other type.
	 */
	private String getRingtoneTypeName(int type) {
		String ringtoneTypeName = null;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneTypeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return ringtoneTypeName;
	}

	/**
	 * The view is looked up once and then cached for later calls.
	 */
	void updateTimeText(String text) {
		if (blinkView == null) blinkView = (TextView)
			findViewById(R.id.time_current);
		if (blinkView != null) {
			blinkView.setText(text);
		}
	}
	
	final void setTrackTitle(String title) {
		// statusText is stored even when the view is missing, so onSaveInstanceState can keep the
		// title across recreation.
		statusText = title;
		if (trackTitleView == null) trackTitleView = (TextView)
			findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds an empty playlist with the same id literal as onCreate and the stored modes, and
	 * hands it to the manager through its static setter. It then sends the resource arrays with
	 * EXPAND, and the manager saves the JSON after expanding. PLAYLIST_EXPANDED or ERROR_EXPANDING
	 * later hides the spinner.
	 */
	final void expandPlaylist() {
		Intent loader =
			new Intent("application.khassida.touba.com.Audio53248.PlaylistManager.action.EXPAND", null,
					   getApplicationContext(), Audio53248_PlaylistManager.class);
		Playlist list =
			new PlaylistBuilder(this)
			.setId("Audio53248/playlist_405191_387549_53248")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (list != null) {
			Audio53248_PlaylistManager.setCurrentPlaylist(list);
			loader.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID",
							R.array.Audio53248_track_files);
			loader.putExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID",
							R.array.Audio53248_track_titles);
			loader.putExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Audio53248_track_descriptions);
			loader.putExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Audio53248_track_types);
			loader.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME",
							"Audio53248_playlist.json");
			loader.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(loader);
			// The spinner is deferred to onCreateOptionsMenu when the menu does not exist yet.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// If the build fails, the list is redrawn from the current playlist.
			updateList(getListView());
		}
	}
	
	/**
	 * The stored name decides, with OFF when the key is absent. valueOf throws
	 * IllegalArgumentException for a stored string that is not a RepeatMode name.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs =
			getSharedPreferences("application.khassida.touba.com.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			String m = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(m);
		}
		// These fallbacks run only when the preferences object is null, since valueOf never
		// returns null.
		if (mode == null)
			 if (playlist != null) mode = playlist.getRepeatMode();
		else if (service != null) mode = service.getRepeatMode();
		else mode = RepeatMode.OFF;
		return mode;
	}

	/**
	 * The stored name decides, with SEQUENTIAL when the key is absent. valueOf throws for an
	 * unknown name.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs =
			getSharedPreferences("application.khassida.touba.com.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			String m = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			mode = PlaylistMode.valueOf(m);
		}
		// As in getRepeatMode, the fallback to the local playlist, then the service, then
		// SEQUENTIAL is reached only when prefs is null.
		if (mode == null)
			 if (playlist != null) mode = playlist.getPlaylistMode();
		else if (service != null) mode = service.getPlaylistMode();
		else mode = PlaylistMode.SEQUENTIAL;
		return mode;
	}
	
	/**
	 * Saves the first visible row and its pixel offset so updateList can call setSelectionFromTop.
	 * It also saves the player state and the current track. An empty list stores an offset of 0.
	 * These go to the activity's own preferences, not the shared modes file.
	 */
	private void savePosition() {
		// getFirstVisiblePosition counts adapter rows, the same index updateList passes to
		// setSelectionFromTop.
		int listIndex = getListView().getFirstVisiblePosition();
		View listTopView =
			getListView().getChildAt(0);
		
		// A first row partly scrolled off has a negative top. For example, a row scrolled 20
		// pixels up stores -20, and updateList restores that offset.
		int listTop = listTopView == null ? 0 : listTopView.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState",
												 playlist.getPlayerState().name());
					editor.putInt("currentTrack",
											  playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound and its playlist is the same as this activity's.
	 */
	final boolean isPlaybackActive() {
		boolean playingPlaylist =
			service != null
			&& playlist != null
			&& playlist.isSamePlaylist(service.getPlaylist());
		return playingPlaylist;
	}

	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE counts as no
	 * phone.
	 */
	private boolean hasPhoneService() {
		boolean hasPhone = false;

		TelephonyManager telephonyManager = (TelephonyManager)
			getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null
			|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			hasPhone = true;
		}

		return hasPhone;
	}

	/**
	 * Uses this order: the service's now-playing text, unless it is the no_track placeholder, plus
	 * the URI of a link item. Next comes the local playlist's current item. Last comes the
	 * activity title, so the shared text is never empty.
	 */
	private Intent buildShareIntent() {
		String message = "";

		if (service != null
			&& service.hasCurrentTrack()) {
			String title = service.getNowPlayingText();
			if (title != null && title.length() > 0
				&& !title.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, title);
			}
			// The URI is appended even when the title was the placeholder, so a link item can be
			// shared as its bare URI.
			AudioItem item = service.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (message.length() > 0) {
					message += " ";
				}
				message += item.getUri();
			}
		} else if (playlist != null
				   && playlist.getCurrentIndex() != -1) {
			message = describeTrack(playlist.getCurrentItem());
		}

		if (message.length() == 0) {
			message = getString(R.string.listening_to,
								ActionBarHelper.getTitle(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);

		return intent;
	}

	/**
	 * Before the menu exists, only the flag is set; onCreateOptionsMenu calls back here once
	 * refreshItem is known.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView
				(R.layout.actionbar_indeterminate_progress);
			showProgressOnAction = false;
		} else {
			showProgressOnAction = true;
		}
	}

	/**
	 * Clears the spinner and also any pending request, so a spinner asked for before the menu
	 * existed is dropped too.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		showProgressOnAction = false;
	}

	/**
	 * Looks up the seek bar again on every call, because onStop clears it. The bar is enabled only
	 * while the service plays this playlist. A position or duration of -1 shows as "0:00".
	 * Progress updates are scheduled only while the service is actually playing.
	 */
	final void initService() {
		progressBar = (SeekBar) findViewById(R.id.seekbar);
		if (progressBar != null) {
			if (service != null
			&& isPlaybackActive()) {
				progressBar.setEnabled(true);
				if (service.hasCurrentTrack()) {
					progressBar.setMax(service.getDuration());
					// The title is set only after playTrack or onStop has cleared the cached view.
					if (trackTitleView == null) {
						setTrackTitle(service.getNowPlayingText());
					}
					int position = service.getPosition();
					if (position != -1) {
						progressBar.setProgress(position);
						updateTimeText(TimeFormatter.format(position));
					} else {
						progressBar.setProgress(0);
						updateTimeText("0:00");
					}
					int duration = service.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (service.isPlaying()) {
						progressBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					progressBar.setProgress(0);
				}
				// A new listener is set on every refresh, replacing the previous one.
				progressBar.setOnSeekBarChangeListener(new ProgressSeekListenerAlt(this));
				updatePlayPauseButtons(service.isPlaying());
			} else {
				// A service playing another playlist, or no service, leaves the bar disabled but
				// keeps its present progress.
				progressBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * The manager takes the playlist through its static setter, and that setter must run before
	 * the SAVE intent is started.
	 */
	final void savePlaylist() {
		Intent saver = new Intent("application.khassida.touba.com.Audio53248.PlaylistManager.action.SAVE", null,
								  this, Audio53248_PlaylistManager.class);
		saver.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME",
					   "Audio53248_playlist.json");
		Audio53248_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The hook runs before super, which may finish the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play resumes at the local current index, or 0 without a playlist, with PLAYER_TYPE 0. Prev
	 * and next go through the service only while it plays this playlist. Otherwise they just move
	 * the local cursor and redraw the list. Shuffle toggles between its two modes, and repeat
	 * cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (service != null) {
					// Play hands the local playlist over directly, not through
					// syncServicePlaylist, so the service starts from the local current index.
					service.setPlaylist(playlist);
					service.refresh();
					Intent start = new Intent(service.getPlayAction(), null,
											  this, service.getClass());
					start.putExtra
						("application.khassida.touba.com.extra.TRACK_INDEX",
						 playlist != null ? playlist.getCurrentIndex() : 0);
					start.putExtra
						("application.khassida.touba.com.extra.PLAYER_TYPE",
						 0);
					startService(start);
				}
			} else if (id == R.id.pause) {
				if (service != null) {
					startService(new Intent
								 (service.getPauseAction(), null,
								  this, service.getClass()));
				}
			} else if (id == R.id.stop) {
				if (service != null) {
					startService(new Intent
								 (service.getStopAction(), null,
								  this, service.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlaybackActive()) {
					startService(new Intent
								 (service.getPreviousAction(), null,
								  this, service.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)
							getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

				}
			} else if (id == R.id.next) {
				if (isPlaybackActive()) {
					startService(new Intent
								 (service.getNextAction(), null,
								  this, service.getClass()));
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)
							getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so that click turns shuffle off.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE,
								   getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL,
								   getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// A mode outside these three cases changes nothing.
				switch (getRepeatMode()) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK,
									  getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS,
									  getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF,
									  getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	/**
	 * The group id picks the action and the item id is the list row. Adding playlistOffset gives
	 * the playlist index. onCreateContextMenu adds groups 1 to 4 and 6. An item id of -1 and
	 * unknown groups go to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		// Known groups always report handled, even when a feature switch or a null check skips the
		// action.
		handled = true;
		int i = item.getItemId();
		if (i != -1) {
			int position = i + playlistOffset;
			switch (item.getGroupId()) {
				case 1:
					// Set ringtone
					if (ringtoneEnabled) {
						setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					// Set notification sound
					if (notificationEnabled) {
						setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					// Set alarm tone
					if (alarmEnabled) {
						setRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					// Share
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem track = playlist.getItem(position);
							if (track != null) {
								String body = describeTrack(track);
								if (body.length() == 0) {
									body = getString(R.string.listening_to,
											ActionBarHelper.getTitle(this, themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, body);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					// Track Info
					if (playlist != null) {
						AudioItem _item = playlist.getItem(position);
						if (_item != null) {
							_item.getSourceType().isLiveStream();
							trackInfoItem = _item;
							// Dialog 3 is the progress dialog; its onPrepareDialog starts the
							// lookup for trackInfoItem.
							showDialog(3);
						}
					}
					break;
				case 11:
					// Download
					if (playlist != null) {
						AudioItem _item = playlist.getItem(position);
						if (_item != null) {
							boolean downloadable = _item.isCacheable();
							// Live streams are never downloaded, even when the item reports itself
							// cacheable.
							if (downloadable && !_item.getSourceType().isLiveStream()) {
								// A bound cache service downloads directly. Otherwise the service
								// is started with a DOWNLOAD intent carrying the URI and AUTOPLAY;
								// group 11 sets AUTOPLAY to true and group 12 sets it to false.
								if (cacheService != null) {
									cacheService.download(_item.getUri(), false, true);
								} else {
									Intent starter = new
														 Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
									starter.putExtra("application.khassida.touba.com.extra.FROM_URI", _item.getUri());
									starter.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
									startService(starter);
								}
							}
						}
					}
					break;
				case 12:
					// Download in background
					if (playlist != null) {
						AudioItem _item = playlist.getItem(position);
						if (_item != null) {
							boolean downloadable = _item.isCacheable();
							if (downloadable && !_item.getSourceType().isLiveStream()) {
								if (cacheService != null) {

									cacheService.download(_item.getUri(), false, false);
								} else {

									Intent starter = new
														 Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
									starter.putExtra("application.khassida.touba.com.extra.FROM_URI", _item.getUri());
									starter.putExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
									startService(starter);
								}
							}
						}
					}
					break;
				// Needs a bound cache service; unlike groups 11, 12 and 19, there is no intent
				// fallback.
				case 13:
					// Clear cached download
					if (playlist != null && cacheService != null) {
						AudioItem _item = playlist.getItem(position);
						if (_item != null) {
							cacheService.removeFromCache(_item.getUri());
						}
					}
					break;
				// Groups 14 and 15 both start the row's track through playTrack.
				case 14:
					// Play track
					playTrack(position);
					break;
				case 15:
					playTrack(position);
					break;
				case 16:
					// Pause track
					if (service != null
						&& playlist != null) {
						// Pause acts only when the row is the current index of the playlist the
						// service is playing; any other row is ignored. Stop below follows the
						// same rule.
						boolean playlistIsCurrent = playlist.isSamePlaylist(service.getPlaylist());
						boolean positionIsCurrent = playlist.isCurrentIndex(position);
						if (playlistIsCurrent && positionIsCurrent) {
							service.refresh();
							service.setPendingResume(false);
							Intent restart = new Intent
												 (service.getPauseAction(), null,
												  this, service.getClass());
							startService(restart);
						}
					}
					break;
				case 17:
					// Stop track
					if (service != null
						&& playlist != null) {
						boolean playlistIsCurrent = playlist.isSamePlaylist(service.getPlaylist());
						boolean positionIsCurrent = playlist.isCurrentIndex(position);
						if (playlistIsCurrent && positionIsCurrent) {
							service.refresh();
							service.setPendingResume(false);
							Intent stop = new Intent
											  (service.getStopAction(), null,
											   this, service.getClass());
							startService(stop);
						}
					}
					break;
				case 18:
					// Reset track
					if (service != null
						&& playlist != null) {
						boolean playlistIsCurrent = playlist.isSamePlaylist(service.getPlaylist());
						boolean positionIsCurrent = playlist.isCurrentIndex(position);
						boolean refresh = false;
						// On the playing track this seeks to 0 and resets the cached position. On
						// any other row only the cached position is reset. The list is redrawn
						// when either happened.
						if (playlistIsCurrent && positionIsCurrent) {
							service.refresh();
							service.setPendingResume(false);
							service.seekTo(0);
							if (cacheService != null) {
								// An index outside the playlist passes null as the source to
								// setPosition.
								String source = playlist.isValidIndex(position) ? playlist.getItem(position).getUri() : null;
								cacheService.setPosition(source, 0);
							}
							refresh = true;
						} else if (cacheService != null) {
							String source = playlist.isValidIndex(position) ? playlist.getItem(position).getUri() : null;
							cacheService.setPosition(source, 0);
							refresh = true;
						}
						if (refresh) {
							BaseAdapter adapter = (BaseAdapter)
								getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					// Delete cached download
					if (playlist != null) {
						// Unlike group 13, a missing cache service does not block deletion: a
						// DELETE intent starts AudioCacheService instead.
						AudioItem _item = playlist.getItem(position);
						if (_item != null) {
							if (cacheService != null) {
								cacheService.deleteCachedFile(_item.getUri());
							} else {
								Intent starter = new
													 Intent("application.khassida.touba.com.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
								starter.putExtra("application.khassida.touba.com.extra.FROM_URI", _item.getUri());
								startService(starter);
							}
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: the layout and controls stub come first, then listeners, theme,
		// context menu and background. Saved state is read before deciding how to obtain the
		// playlist.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The music controls are inflated from this stub. An inflate that returns null hides the
		// stub instead.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id instead of overriding it.
			stub.setInflatedId(ViewStub.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView title = (TextView)
					inflated.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// On a parse error the title keeps its default colour.
						title.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// noop
					}
				}
			}
		}
		
		if (playButton == null) playButton = (ImageButton)
			findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);

		if (pauseButton == null) pauseButton = (ImageButton)
			findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);

		ImageButton prevButton = (ImageButton)
			findViewById(R.id.prev);
		if (prevButton != null) prevButton.setOnClickListener(this);
		
		ImageButton nextButton = (ImageButton)
			findViewById(R.id.next);
		if (nextButton != null) nextButton.setOnClickListener(this);

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) shuffleBox.setOnClickListener(this);

		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) repeatBox.setOnClickListener(this);
		
		if (themeId == -1) themeId = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean defaultIcon =
				galleryHelper.isEnabled(this, "gallery");
			ActionBarHelper.setupHome(actionBar, false,
							  defaultIcon);
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView list = getListView();
		// Long-pressing a row now opens onCreateContextMenu.
		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage
				(backgroundImage,
				 getResources(), R.drawable.audio53248_background_image);
		}
		
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// The value is ARGB: alpha 0x7f, about half opaque, over a dark grey.
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}
		
		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			infoDialogShown =
				savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem =
				(AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending lookup or an open dialog both count as track info to restore.
			restoringTrackInfo = trackInfoItem != null || infoDialogShown;
			infoText =
				savedInstanceState.getString("TrackInfoTitle");
			trackAlbum =
				savedInstanceState.getString("TrackInfoAlbum");
			trackArtist =
				savedInstanceState.getString("TrackInfoArtist");
			streamInfo =
				savedInstanceState.getString("TrackInfoShoutcast");
			itemDetails =
				savedInstanceState.getString("TrackInfoDescription");
			scrollY =
				savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText =
				savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// The restored title is shown at once, before any service connects.
				setTrackTitle(statusText);
			}
			showProgressOnAction =
				savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction =
				savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable =
				savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Every creation starts with no auto-play pending.
		restoreRequested = false;

		// While the manager is idle, an expandable playlist is loaded from its saved JSON. The age
		// limit is 0 instead of 86400000 ms (24 hours) when track info is being restored. A fixed
		// playlist is built at once from the resource arrays.
		if (!Audio53248_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable
				(this, R.array.Audio53248_track_types,
					   R.array.Audio53248_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(infoDialogShown || restoringTrackInfo ? 0 : 86400000);
			} else {
				playlist = new PlaylistBuilder(this)
					.setId("Audio53248/playlist_405191_387549_53248")
					.setTracks(this, R.array.Audio53248_track_files,
								   R.array.Audio53248_track_titles,
								   R.array.Audio53248_track_descriptions,
								   R.array.Audio53248_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				// A fixed playlist fills the list at once; no manager broadcast is awaited.
				updateList(list);
			}
		} else {
			// While the manager is busy, this activity waits for its broadcast. Expandability is
			// computed only on a fresh start, because restored state already carries it.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable
					(this, R.array.Audio53248_track_types,
						   R.array.Audio53248_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Only an expansion already running shows the spinner; a plain load does not.
			if (Audio53248_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this);

		ThemeApplier.apply(this);

		WindowManager wm =
			(WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo) menuInfo;
		// The item id stored below is the raw row, info.position; onContextItemSelected adds
		// playlistOffset back.
		int position = info.position + playlistOffset;
		// An invalid index adds no items and no header.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item =
				playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				// A null item at a valid index gets the generic header and no track info entry,
				// but the other entries still appear.
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Ringtone is offered only on devices with a phone, matching the check in setRingtone.
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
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
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Dialog ids: 0 is About, 2 is the filled track info dialog, and 3 is an indeterminate
	 * progress dialog. The track info view is inflated once here and filled in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				// About
				dialog = AboutDialog.create(this);
				break;
			case 2:
				// Track info
				trackInfoView = LayoutInflater.from(this)
					.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
					.setOnCancelListener(new DialogCancelListener(this))
					.create();
				break;
			case 3:
				// Get track info
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage
					(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DownloadCancelListener(this));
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

		// The share intent is built once, when the menu is created, so it reflects the track at
		// that moment.
		if (shareMenuEnabled) {
			MenuItem shareItem =
				menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider =
					(ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider.a("share_history.xml");
				shareActionProvider.a(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable playlists. A spinner requested earlier is
		// applied now that the item exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem
				(R.id.refresh);
			if (showProgressOnAction) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		// Unbinding and receivers are handled in onStop. This only cancels the track info task and
		// drops references.
		ActivityHooks.onDestroy(this);

		super.onDestroy();
		// Stops the blink ticker so it no longer changes the time view.
		progressTimer.stop();


		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		
		trackInfoItem = null;

		service = null;

		// Both drawables are cleared so the image view no longer holds them.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view,
								   int position, long id) {
		// For example, with playlistOffset 0, tapping the third row, position 2, plays playlist
		// index 2.
		int trackIndex = position + playlistOffset;
		// Negative indexes are ignored.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Stop from the menu is sent straight to the service. Shuffle items leave handled false, so
	 * ActionBarHelper and super still see them. Repeat items apply only once a playlist exists.
	 * goto_current_track always shows the no_current_track toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int i = item.getItemId();
		if (i != R.id.stop) {
			if (i == R.id.refresh) {
				// The scroll position is saved first, so updateList can restore it when the
				// expanded playlist arrives.
				savePosition();
				expandPlaylist();
				handled = true;
			} else if (i == R.id.share) {
				Intent intent = buildShareIntent();
				startActivity(intent);
				handled = true;
			} else if (i == R.id.shuffle_mode_on) {
				setShuffleMode(PlaylistMode.SHUFFLE, null);
				handled = false;
			} else if (i == R.id.shuffle_mode_off) {
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
			} else if (i == R.id.repeat_mode_off) {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
			} else if (i == R.id.repeat_mode_single) {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
			} else if (i == R.id.repeat_mode_all) {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
			} else if (i == R.id.goto_current_track) {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
			} else {
				handled = false;
			}
		} else {
			if (service != null) {
				startService(new Intent
							 (service.getStopAction(), null,
							  this, service.getClass()));
			}
			handled = true;
		}
		return handled
			|| ActionBarHelper.handleOptionsItem(this, item)
			|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);

		super.onPause();
		
		// Saved on every pause so updateList can restore the scroll position later.
		savePosition();
		
		retainingConfig = false;
	}

	/**
	 * Dialog 2 shows each track info field with its heading and divider line, and hides all three
	 * when the value is null or empty. Dialog 3 starts the lookup for trackInfoItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
			case 2:
				// A dialog 2 shown while infoDialogShown is false keeps whatever its view already
				// holds.
				if (infoDialogShown
					&& trackInfoView != null) {
					TextView text;

					text = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (text != null) {
						if (infoText != null && infoText.length() > 0) {
							text.setText(infoText);
						} else {
							text.setText(getString(R.string.track_has_no_title));
						}
					}

					View head =
						trackInfoView.findViewById(R.id.artist_heading);
					View line =
						trackInfoView.findViewById(R.id.artist_line);
					text =
						(TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackArtist != null && trackArtist.length() > 0) {
						if (head != null) head.setVisibility(View.VISIBLE);
						if (line != null) line.setVisibility(View.VISIBLE);
						if (text != null) {
							text.setText(trackArtist);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (head != null) head.setVisibility(View.GONE);
						if (line != null) line.setVisibility(View.GONE);
						if (text != null) text.setVisibility(View.GONE);
					}

					head =
						trackInfoView.findViewById(R.id.album_heading);
					line =
						trackInfoView.findViewById(R.id.album_line);
					text =
						(TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackAlbum != null && trackAlbum.length() > 0) {
						if (head != null) head.setVisibility(View.VISIBLE);
						if (line != null) line.setVisibility(View.VISIBLE);
						if (text != null) {
							text.setText(trackAlbum);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (head != null) head.setVisibility(View.GONE);
						if (line != null) line.setVisibility(View.GONE);
						if (text != null) text.setVisibility(View.GONE);
					}

					head =
						trackInfoView.findViewById(R.id.shoutcast_heading);
					line =
						trackInfoView.findViewById(R.id.shoutcast_line);
					text =
						(TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (streamInfo != null && streamInfo.length() > 0) {
						if (head != null) head.setVisibility(View.VISIBLE);
						if (line != null) line.setVisibility(View.VISIBLE);
						if (text != null) {
							text.setText(streamInfo);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (head != null) head.setVisibility(View.GONE);
						if (line != null) line.setVisibility(View.GONE);
						if (text != null) text.setVisibility(View.GONE);
					}

					head =
						trackInfoView.findViewById(R.id.description_heading);
					line =
						trackInfoView.findViewById(R.id.description_line);
					text =
						(TextView) trackInfoView.findViewById(R.id.description_text);
					if (itemDetails != null && itemDetails.length() > 0) {
						if (head != null) head.setVisibility(View.VISIBLE);
						if (line != null) line.setVisibility(View.VISIBLE);
						if (text != null) {
							text.setText(itemDetails);
							text.setVisibility(View.VISIBLE);

							ScrollView scrollview = (ScrollView)
								trackInfoView.findViewById(R.id.scrollview);
							if (scrollview != null) {
								// Posted so the saved scroll offset is applied after the dialog is
								// laid out.
								scrollview.post
									(new ScrollRunnable(this, scrollview));
							}
						}
					} else {
						if (head != null) head.setVisibility(View.GONE);
						if (line != null) line.setVisibility(View.GONE);
						if (text != null) text.setVisibility(View.GONE);
					}
				}
				break;
			case 3:
				// Get track info
				if (trackInfoItem != null) {
					AudioItem _item = trackInfoItem;
					// Live streams use the stream metadata task. Assets are opened through the
					// asset manager, and all other items are fetched by URI.
					boolean liveStream = _item.getSourceType().isLiveStream();
					if (liveStream) {
						trackInfoItem = _item;
						OnlineMetadataCallback callback =
							new OnlineMetadataCallback(this, trackInfoItem);
						TrackInfoAsyncTask task =
							new TrackInfoAsyncTask(callback);
						metadataTask = task;
						task.execute(_item.getUri());
					} else {
						trackInfoItem = _item;
						TrackInfoCallback8 callback =
							new TrackInfoCallback8(this, trackInfoItem);
						if (_item.isAsset()) {
							MetadataAsyncTask task =
								new MetadataAsyncTask(callback);
							metadataTask = task;
							try {
								String from = _item.getUri();
								String folder = playlist != null ? playlist.getFolder() : null;
								// A non-empty folder is prefixed, for example folder "f" and URI
								// "a.mp3" give "f/a.mp3".
								if (folder != null && !"".equals(folder)) from = folder + "/" + from;
								task.execute(getAssets().openFd(from));
							} catch (IOException e) {
								e.printStackTrace();
								metadataTask = null;
								trackInfoItem = null;
								if (handler != null) handler.post(new ShowTrackInfoRunnable2(this, _item));
							}
						} else {
							UrlLoadTask task =
								new UrlLoadTask(callback);
							metadataTask = task;
							task.execute(_item.getUri());
						}
					}
				} else {
					// With no item recorded, the error runnable is posted instead of starting a
					// task.
					if (handler != null) handler.post(new TrackInfoFailedRunnable(this));
				}
				break;
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				// SEQUENTIAL checks shuffle_mode_off; every other mode checks shuffle_mode_on.
				MenuItem modeMenuItem = subMenu.findItem
					(getPlaylistMode() == PlaylistMode.SEQUENTIAL
					 ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (modeMenuItem != null) modeMenuItem.setChecked(true);
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int id = R.id.repeat_mode_off;
				switch (getRepeatMode()) {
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
				MenuItem modeMenuItem = subMenu.findItem(id);
				if (modeMenuItem != null) modeMenuItem.setChecked(true);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A playlist last saved in the EXPANDED state is expanded again. One in the SAVED state is
		// reloaded, accepting a copy up to 86400000 ms (24 hours) old.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			// Any other status keeps the playlist already held, and a fixed playlist skips this
			// block entirely.
			PlaylistStatus status = Audio53248_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which applies it to the list view once and then drops it.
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
		// Marks a configuration change; onPause clears the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These key names must match those read in onCreate and onRestoreInstanceState.
		super.onSaveInstanceState(outState);
		// The field keeps this state too, so if the same instance resumes, onResume applies it and
		// clears it.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		// Without an item no key is written, so onCreate reads GettingTrackInfo back as null.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", infoDialogShown);
		if (infoDialogShown
			&& trackInfoView != null) {
			View scrollview =
				(View) trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollview != null) {
				// The scroll offset is read only while the dialog is shown; otherwise the last
				// stored value is kept.
				scrollY =
					scrollview.getScrollY();
				outState.putInt
					("TrackInfoScrollY", scrollY);
			}
		}
		outState.putString("TrackInfoTitle", infoText);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoShoutcast", streamInfo);
		outState.putString("TrackInfoDescription", itemDetails);
		outState.putBoolean("StartProgressWhenActionReady", showProgressOnAction);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.applyBackground(actionBar, themeId);

		// The playback mode is re-read on every start, so a preference change takes effect when
		// the screen returns.
		sourceType = PodcastPreferences.getPlaybackMode(this);

		// Binds with the START action and PLAYER_TYPE 0 unless a bind is already live or pending.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent start = new Intent
				("application.khassida.touba.com.audio.action.START", null,
				 this, AudioService.class);
			start.putExtra
				("application.khassida.touba.com.extra.PLAYER_TYPE",
				 0);
			bindService(start, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			// Only cacheBound guards this bind; unlike the audio bind there is no pending flag.
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered once per start; onStop unregisters and nulls it so the next
		// onStart registers it again.
		if (audioServiceReceiver == null) {
			IntentFilter filter =
				new IntentFilter("application.khassida.touba.com.broadcast.STATE_CHANGED");
			filter.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
			filter.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
			filter.addAction("application.khassida.touba.com.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio53248$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter =
				new IntentFilter("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
			filter.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio53248$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter =
				new IntentFilter("application.khassida.touba.com.Audio53248.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("application.khassida.touba.com.Audio53248.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("application.khassida.touba.com.Audio53248.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("application.khassida.touba.com.Audio53248.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("application.khassida.touba.com.Audio53248.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio53248$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		if (cacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
			filter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
			// Unlike the other receivers, this one gets the activity through its field rather than
			// a constructor.
			cacheServiceReceiver = new Audio53248$AudioCacheServiceReceiver();
			cacheServiceReceiver.audio = this;
			registerReceiver(cacheServiceReceiver, filter);
		}

		// Runs last, after the receivers are in place.
		initService();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved only when expandable and only when the manager is not already
		// saving or expanding.
		if (playlistExpandable && !Audio53248_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		// Both flags are cleared so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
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
		
		// Cleared so both views are looked up again after the activity returns.
		trackTitleView = null;
		progressBar = null;

		// The spinner is hidden on every stop. onCreate and onRestart show it again when an
		// expansion runs.
		hideRefreshProgress();

		ActivityHooks.onStop(this);
	}


	/*
	 * Package-level helpers for the connection, callback and runnable classes bound to this screen.
	 */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/** The track the audio service is put on when this screen connects: none, so it keeps its own. */
	int getPlayMode() {
		return -1;
	}

	/** Without the seek bar there is nothing to update; initService looks it up again. */
	void refreshPlaybackState() {
	}

	/** A service found paused shows the paused controls: the current time blinks. */
	void startTimeBlinking() {
		if (progressTimer != null) progressTimer.startBlinking();
	}

	/**
	 * Redraws the list from the current playlist, which also runs the one-shot auto-play if one
	 * was requested.
	 */
	void restoreSavedPlaylist() {
		updateList(getListView());
	}

	/**
	 * Cancels a pending auto-play request without starting any track.
	 */
	void restoreSavedPosition() {
		restoreRequested = false;
	}

	/**
	 * Both indicators follow the stored modes, not the playlist's own.
	 */
	void updateControls() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Forgets the cache service, so isCached reports false and the context actions fall back to
	 * intents.
	 */
	void clearCacheState() {
		cacheService = null;
	}

	/**
	 * Gives the same result as isCached.
	 */
	boolean isProtected(String uri) {
		return isCached(uri);
	}

	/** The lookup is over: no item is waiting for its track info. */
	void clearLoading() {
		trackInfoItem = null;
	}

	/**
	 * Drops the finished lookup task, so onDestroy has nothing to cancel.
	 */
	void prepareDialog() {
		metadataTask = null;
	}

	/** A new track info dialog opens at its top. */
	void refreshInfo() {
		scrollY = 0;
	}
}
