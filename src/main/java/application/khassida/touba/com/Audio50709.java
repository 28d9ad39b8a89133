/*
 * Shows a fixed set of audio tracks as a list with a player footer, driving a bound AudioService
 * and AudioCacheService through start intents and direct calls. onCreate builds the playlist from
 * resource arrays or asks Audio50709_PlaylistManager to load or expand it; the manager replies by
 * broadcast, and the playlist receiver attaches the result to the service. onStart binds the
 * services and registers four receivers, and onStop undoes both. Shuffle and repeat modes live in
 * shared preferences and are pushed into the playlist, the service and the footer icons together.
 */
package application.khassida.touba.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio50709 extends SherlockListActivity implements
		View.OnClickListener {

	private static boolean autoResume = true;

	/**
	 * Supplies the action bar background looked up under the key "gallery" in onCreate; static, so
	 * all instances share it.
	 */
	private static ThemeHelper galleryHelper = new ThemeHelper();

	private Audio50709$PlaylistManagerReceiver playlistManagerReceiver;
	private CacheRefreshTask3 backgroundTask;

	private View trackInfoView;

	/**
	 * Vertical scroll of the track info dialog; onSaveInstanceState records it while the dialog is
	 * shown, onCreate restores it and refreshTrackInfo resets it to 0.
	 */
	int trackInfoScrollY;

	// Track info
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	/**
	 * The track info strings are saved to and restored from the instance bundle; onPrepareDialog
	 * hides the heading, divider and text of any that is null or empty.
	 */
	String trackInfoDescription;

	// Item whose track info is being loaded
	AudioItem pendingItem;
	/**
	 * The track info lookup started in onPrepareDialog; onDestroy cancels it with interruption and
	 * resetTrackInfoDialog forgets it.
	 */
	TrackInfoTask loadTask;
	/**
	 * Result of Playlist.isExpandable for the track types and files arrays; it decides whether the
	 * playlist goes through the manager in onCreate and onRestart and whether onStop saves it.
	 */
	private boolean playlistExpandable;

	/**
	 * When set, the next refreshList with a bound service may start track 0 and then clears it;
	 * onCreate and syncCache clear it too.
	 */
	boolean playlistNeedsSync;
	private boolean retainingInstance;
	/**
	 * List view state read in onRestoreInstanceState and applied once in onResume, after which it
	 * is cleared so a later resume does not jump back.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Set when a spinner was requested before the options menu existed; onCreateOptionsMenu
	 * replays it, and the flag survives recreation through the bundle.
	 */
	private boolean refreshProgressPending;
	/**
	 * Whether the options menu keeps its refresh item; it is set from playlistExpandable or read
	 * back from the bundle.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog is up; onCreate then loads the saved playlist with a zero
	 * max age.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to each list position to get the playlist index, in row taps and in both context menu
	 * methods.
	 */
	private int listOffset;
	/**
	 * This screen's playlist; null until built in onCreate or delivered by the playlist manager.
	 */
	Playlist playlist;

	RingtoneTask ringtoneTask;
	/**
	 * Cleared in onStop and found again by refreshPlayerUi and by the Stopped branch of the
	 * service receiver.
	 */
	SeekBar seekBar;

	TextView currentTimeView;

	private TextView totalTimeView;
	private TextView trackTitleView;

	private ImageView backgroundImage;

	private ImageButton playButton;

	private ImageButton pauseButton;
	/**
	 * -1 until onCreate asks ActionBarHelper for the theme id; the share fallback label is also
	 * taken from it.
	 */
	int themeId = -1;

	/**
	 * Last text passed to setStatusText, kept even when the title view is missing so it can be
	 * saved, restored and compared with the no_track string.
	 */
	String statusText;
	// The audio cache service to handle audio caching
	AudioCacheService audioCacheService;
	// The bound audio service
	AudioService audioService;
	private Audio50709$AudioServiceReceiver audioServiceReceiver;

	/**
	 * onStart binds the cache service while this is false; onStop unbinds and clears it when true.
	 */
	boolean cacheEnabled;
	private PlaybackMode streamMode = PlaybackMode.STREAM;
	private Audio50709$SetRingtoneReceiver setRingtoneReceiver;
	private Audio50709$AudioCacheServiceReceiver cacheServiceReceiver;

	/**
	 * One toast reused by showToast, so a new mode message replaces the text of the one on screen.
	 */
	private Toast toast = null;
	// True if connected to the audio service
	boolean serviceConnected = false;
	// True if we requested to bind to the audio service but have not got the
	// callback yet
	private boolean serviceBindRequested = false;
	// Defines if we want to show the ringtone context menu item
	private boolean ringtoneAllowed = true;
	// Defines if we want to show the notification sound context menu item
	private boolean notificationAllowed = true;
	// Defines if we want to show the alarm sound context menu item
	private boolean alarmAllowed = true;
	// Defines if we want to show the share context menu item
	private boolean shareAllowed = true;
	// Defines if we want to show the share menu item in the options menu
	private boolean shareMenuEnabled = true;
	boolean trackInfoLoading = false;
	/**
	 * Posts the track info fallback and error tasks from onPrepareDialog onto the thread that
	 * created the activity.
	 */
	private final Handler uiHandler = new Handler();
	// Display rotation recorded on creation
	private int rotation = -1;

	/**
	 * Used by bindService in onStart and playTrack and by unbindService in onStop.
	 */
	private ServiceConnection audioConnection = new AltPlayerServiceConnection(this);

	/**
	 * Used to bind the cache service in onStart and to unbind it in onStop.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection50709(this);
	/**
	 * Paused and resumed by the service receiver on state changes and stopped in onDestroy.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new BlinkRunnable50709(this));

	/**
	 * Posted on the seek bar one second after refreshPlayerUi finds the service playing.
	 */
	Runnable progressTicker = new ProgressUpdateRunnable50709(this);

	/**
	 * Builds the share text for one item: its title, then a bracketed list of whichever of artist,
	 * album and year are present, then its URL when the item has detail; an item without a title
	 * falls back to its URL alone. For example title Song, artist A, no album and year 1999 give
	 * "Song (A, 1999)". The result is always wrapped in the listening_to string, with an empty
	 * description for a null item.
	 */
	private String describeItem(AudioItem item) {
		String description = "";

		if (item != null) {
			description = item.getTitle();

			if (description == null || description.length() == 0) {
				String url = item.getUrl();

				if (url != null && url.length() > 0) {
					description = item.getUrl();
				} else {
					description = "";
				}
			} else {
				// We have a title, try to add the metadata
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasArtist || hasAlbum || hasYear) {
					description += " (";

					if (hasArtist) {
						description += artist;

						if (hasAlbum) {
							description += ", " + album;
						}

						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasAlbum) {
						description += album;

						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasYear) {
						description += year;
					}

					description += ")";
				}

				if (item.hasDetail()) {
					if (description.length() > 0) {
						description += " ";
					}

					description += item.getUrl();
				}
			}
		}

		description = getString(R.string.listening_to, description);
		return description;
	}

	/**
	 * Checks in order that external storage is mounted, that a playlist exists, that index is
	 * valid, that the item is not a live stream and that a ringtone is only set on a device with
	 * telephony; each failure shows a long toast. On success SetRingtoneService receives the item,
	 * the playlist folder and the RingtoneManager type.
	 */
	private void setAsRingtone(int index, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			AudioItem item = null;

			if (playlist != null) {
				if (playlist.isValid(index)) {
					item = playlist.getItem(index);
				}

				if (item != null) {
					String itemTypeName;

					if (item.getType().isLive()) {
						itemTypeName = getRingtoneTypeName(type);
						Toast.makeText(
										this,
										getString(
												R.string.unable_to_set_live_stream,
												itemTypeName), Toast.LENGTH_LONG)
								.show();
					} else if (!hasTelephony()
							&& type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
							this,
							getString(R.string.unable_to_set_no_external_storage,
									getRingtoneTypeName(type)),
							Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load Audio50709_playlist.json, passing maxAge as
	 * MAX_AGE_MILLISECS; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the
	 * playlist receiver, and the latter starts an expansion.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
				"application.khassida.touba.com.Audio50709.PlaylistManager.action.LOAD",
				null, Audio50709.this, Audio50709_PlaylistManager.class);
		intent.putExtra(
				"application.khassida.touba.com.PlaylistManager.extra.FILENAME",
				"Audio50709_playlist.json");
		intent.putExtra(
				"application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);

		startService(intent);
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
	 * scroll position that savePlaylistPosition stored in the activity preferences (row and pixel
	 * offset, 0 and 0 by default). Nothing happens when listView is null.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio50709));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int y = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, y);
			}

			// Start the first track of a newly synced playlist if needed
			if (playlistNeedsSync && playlist != null
					&& audioService != null) {
				boolean matchesSavedPlaylist = playlist
						.matchesPlaylist(audioService.getPlaylist());

				// Track 0 starts when the service is actively playing anything, or is paused on a
				// playlist that does not match this one; the flag is cleared whether or not it
				// starts.
				if (audioService.isActivelyPlaying()
						|| (audioService.isPaused() && !matchesSavedPlaylist)) {
					playTrack(0);
				}

				playlistNeedsSync = false;
			}
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the unlit icon; a missing icon view is ignored.
	 */
	void updateShuffleIcon(PlaylistMode playlistMode) {
		ImageView shuffleIcon = (ImageView) this
				.findViewById(R.id.indicator_shuffle);

		if (shuffleIcon != null) {
			// If we're in shuffle mode show the shuffle icon as lit
			switch (playlistMode) {
			case SHUFFLE:
				shuffleIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			case SEQUENTIAL:
				shuffleIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			default:
				// Default to shuffle off
				shuffleIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to this screen's playlist and to the service's playlist, reshuffling on
	 * SHUFFLE, then updates the icon and stores PLAYLIST_MODE in the file getPlaylistMode reads.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
		// Update the playlist object
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);

			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist playlist2 = null;

		if (audioService != null) {
			playlist2 = audioService.getPlaylist();
		}

		if (playlist2 != null) {
			playlist2.setPlaylistMode(playlistMode);

			// The service's copy is shuffled here only when there is no screen playlist or
			// containsPlaylist does not find it inside; otherwise it is left to the shuffle above.
			if (playlistMode == PlaylistMode.SHUFFLE) {
				if (playlist == null || !playlist2.containsPlaylist(playlist)) {
					playlist2.shuffle();
				}
			}
		}

		// Update the shuffle icon in the footer
		updateShuffleIcon(playlistMode);

		// Save the setting
		SharedPreferences prefs = getSharedPreferences(
				"application.khassida.touba.com.AudioActivity",
				MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		// The options menu passes null, so only the footer toggle shows a toast.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);

		if (repeatIcon != null) {
			// If we're in repeat mode show the repeat icon as lit
			switch (repeatMode) {
			case OFF:
				repeatIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				// Default to repeat off
				repeatIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Pushes the repeat mode into the service and the playlist, refreshes the footer icon and
	 * stores REPEAT_MODE, which getRepeatMode reads back first.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		// Update the service and the playlist
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		// Update the repeat button in the footer
		updateRepeatIcon(repeatMode);

		// Save the setting
		SharedPreferences prefs = getSharedPreferences(
				"application.khassida.touba.com.AudioActivity",
				MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Null or empty text shows nothing.
	 */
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
	 * The pause button shows only when isPlaying is true and the service holds this screen's
	 * playlist; otherwise the play button shows. Both views are looked up lazily.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True if the cache service holds an existing file for the given URL
	boolean isCached(String url) {
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getCachedFilePath(url)).exists();
	}

	/**
	 * Marks index as current, hands the playlist to the service with autoplay off and sends the
	 * service's play action with TRACK_INDEX. The item is read from the list adapter, so
	 * refreshList must have set one; a null item or a missing service leaves only the index
	 * change.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setIndex(index);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(index);

		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.prepare();
				audioService.setAutoPlay(false);

				Intent startIntent = new Intent(audioService.getPlayAction(),
						null, Audio50709.this, audioService.getClass());
				startIntent
						.putExtra(
								"application.khassida.touba.com.extra.TRACK_INDEX",
								index);
				startService(startIntent);
				// Make sure we will refresh the UI
				trackTitleView = null;

				// Bind to the service
				if (!serviceConnected) {
					// serviceBindRequested stops onStart from issuing a second bind before the
					// connection callback arrives.
					serviceBindRequested = true;
					bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
				} else {
					// With trackTitleView cleared above, refreshPlayerUi looks the title view up
					// again and writes the service's track title into it.
					refreshPlayerUi();
				}
			}
		}
	}

	/**
	 * Hands newObject to the service, keeping the service's position when it already plays an
	 * equivalent list. If the service holds a playlist that differs from this screen's and does
	 * not match newObject, nothing is attached. Otherwise the old index is reused when it still
	 * points at the service's current item, else the current item is looked up in newObject by
	 * item and then by URL; old index -1 with the current item at 5 in newObject selects 5. The
	 * service's player state is copied across before setPlaylist and prepare.
	 */
	void attachPlaylist(Playlist newObject) {
		if (audioService != null) {
			if (newObject != null) {
				Playlist oldObject = audioService.getPlaylist();

				if (oldObject != null) {
					Playlist.clearOrder();

					if (!oldObject.equalsPlaylist(playlist)) {
						if (!oldObject.matchesPlaylist(newObject)) {
							return;
						}

						// Preserve the current index in the new playlist
						int oldIndex = oldObject.getCurrentIndex();

						if (oldIndex == -1 || !AudioItem.isSameItem(oldObject.getItem(oldIndex), audioService.getCurrentItem())) {
							// The old index doesn't match the current item, look the current item up
							AudioItem item = audioService.getCurrentItem();

							if (item != null) {
								oldIndex = newObject.indexOf(item);

								if (oldIndex == -1) {
									oldIndex = newObject.indexOfUrl(item.getUrl());
								}
							} else {
								oldIndex = -1;
							}
						}

						if (newObject.isValid(oldIndex)) {
							newObject.setIndex(oldIndex);
						}
					}

					newObject.setPlayerState(audioService.getState());
				}

				audioService.setPlaylist(newObject);
				audioService.prepare();
			}
		}
	}

	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * Names the type for toasts; only the alarm, notification and ringtone constants are accepted,
	 * and setAsRingtone is only called with those.
	 */
	private String getRingtoneTypeName(int type) {
		String result;

		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return result;
	}

	void setCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * Stores the text before touching the view, so statusText is kept even when the footer is not
	 * inflated.
	 */
	final void setStatusText(String message) {
		statusText = message;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(message);
		}
	}

	/**
	 * Seeds the manager's static current playlist with a playlist built without resources but with
	 * this screen's id, modes and owner, then asks the manager to expand it from the four resource
	 * arrays and save it to Audio50709_playlist.json. The spinner shows until the playlist
	 * receiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If the builder returns null a
	 * toast is shown and the list is refreshed with the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"application.khassida.touba.com.Audio50709.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio50709_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this)
				.setId("Audio50709/playlist_405191_387549_50709")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName());
		Playlist newPlaylist = builder.build();

		if (newPlaylist != null) {
			Audio50709_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra(
					"application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio50709_track_files);
			intent.putExtra(
					"application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio50709_track_titles);
			intent.putExtra(
					"application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio50709_track_descriptions);
			intent.putExtra(
					"application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio50709_track_types);
			intent.putExtra(
					"application.khassida.touba.com.PlaylistManager.extra.FILENAME",
					"Audio50709_playlist.json");
			intent.putExtra(
					"application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Reads REPEAT_MODE from the shared preferences, defaulting to OFF; valueOf throws if a stored
	 * name is not a RepeatMode constant. The playlist, service and OFF fallbacks are reached only
	 * when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(
				"application.khassida.touba.com.AudioActivity",
				MODE_PRIVATE);

		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Same lookup as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences(
				"application.khassida.touba.com.AudioActivity",
				MODE_PRIVATE);

		if (prefs != null) {
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Stores the first visible row and its top offset in pixels, which refreshList feeds back to
	 * setSelectionFromTop; with no child view the offset is 0. It also stores the playlist's
	 * player state, which must be non-null for name(), and its current index.
	 */
	private void savePlaylistPosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int y = view == null ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", y);

				if (playlist != null) {
					// Save the last known player state
					PlayerState currentState = playlist.getPlayerState();
					editor.putString("playerState", currentState.name());

					// Save the current track
					int currentIndex = playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentIndex);
				}

				editor.commit();
			}
		}
	}

	/**
	 * True only when both the service and the playlist exist and matchesPlaylist accepts the
	 * service's playlist; the service receiver ignores broadcasts while this is false.
	 */
	final boolean isPlayingPlaylist() {
		boolean result = false;

		if (audioService != null && playlist != null) {
			result = playlist.matchesPlaylist(audioService
					.getPlaylist());
		}

		return result;
	}

	/**
	 * Only a phone type of NONE counts as no telephony; a missing TelephonyManager is treated as
	 * telephony present.
	 */
	private boolean hasTelephony() {
		boolean result = true;
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				result = false;
		}

		return result;
	}

	/**
	 * Prefers the service's current track: its title unless it is the no_track string, plus the
	 * item's URL when it has detail. Without a service track it describes the playlist's current
	 * item, and if the text is still empty it falls back to listening to the theme label.
	 */
	private Intent createShareIntent() {
		boolean playingPlaylist = audioService != null
				&& audioService.hasTrack();
		String playingStr = "";

		if (playingPlaylist) {
			// There is a current track in the service
			String title = audioService.getTrackTitle();

			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				playingStr = getString(R.string.listening_to, title);
			}

			// Add the URL of the current audio item if it has detail
			AudioItem currentItem = audioService.getCurrentItem();

			if (currentItem != null && currentItem.hasDetail()) {
				if (playingStr.length() > 0) {
					playingStr += " ";
				}

				playingStr += currentItem.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Describe the current audio item of the playlist
			playingStr = describeItem(playlist.getCurrentItem());
		}

		if (playingStr.length() == 0) {
			playingStr = getString(R.string.listening_to,
					ActionBarHelper.getThemeLabel(this, themeId));
		}

		// Send it
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", playingStr);
		return intent;
	}

	/**
	 * The refresh item exists only after onCreateOptionsMenu, so an early request is remembered
	 * and replayed there.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(
					R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			// Set a flag to show it when the menu item becomes available
			refreshProgressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		refreshProgressPending = false;
	}

	/**
	 * Looks the seek bar up every time, since onStop clears it. The controls are enabled only when
	 * the service plays this screen's playlist: with a track the bar's max becomes the duration,
	 * position and times are shown (0:00 for -1), and a tick is scheduled while playing. Otherwise
	 * the bar is disabled and left where it is.
	 */
	final void refreshPlayerUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				// Enable UI
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					int currentPosition;

					// Set max seek value based on total track duration
					seekBar.setMax(audioService.getDuration());

					// Force a refresh of the track title
					if (trackTitleView == null) {
						setStatusText(audioService.getTrackTitle());
					}

					// Update seek progress to match current position
					currentPosition = audioService.getPosition();

					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration = audioService.getDuration();

					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						// Call the tick method
						int tickDelay = 1000;
						seekBar.postDelayed(progressTicker, tickDelay);
					}
				} else {
					// No audio is loaded, return progress to beginning of track
					seekBar.setProgress(0);
				}

				// A fresh listener is installed on each refresh.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener50709(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// Disable UI
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The manager reads the playlist from its static slot, so the slot is set before the SAVE
	 * intent starts the manager.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"application.khassida.touba.com.Audio50709.PlaylistManager.action.SAVE",
				null, Audio50709.this,
				Audio50709_PlaylistManager.class);
		intent.putExtra(
				"application.khassida.touba.com.PlaylistManager.extra.FILENAME",
				"Audio50709_playlist.json");
		Audio50709_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// ActivityHooks runs before the default back handling closes the screen.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes footer taps. Play hands the playlist to the service and plays its current index, or
	 * index 0 without a playlist; pause and stop send the service's matching actions.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.prepare();

					// Start service
					Intent intent = new Intent(
							audioService.getPlayAction(), null,
							Audio50709.this,
							audioService.getClass());
					int index = 0;

					if (playlist != null) {
						index = playlist.getCurrentIndex();
					}

					intent.putExtra(
									"application.khassida.touba.com.extra.TRACK_INDEX",
									index);
					intent.putExtra(
									"application.khassida.touba.com.extra.PLAYER_TYPE",
									0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
									Audio50709.this,
									audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(), null,
							Audio50709.this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// Prev and next go through the service only when it plays this playlist; otherwise
				// they just move the playlist's cursor and redraw the list without starting
				// playback.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(
							audioService.getPrevAction(), null,
							Audio50709.this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Audio50709.this,
							R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(
							audioService.getNextAction(), null,
							Audio50709.this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Audio50709.this,
							R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode current = getRepeatMode();

				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with a
				// toast.
				switch (current) {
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
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id is the list position that onCreateContextMenu stored, and the group id picks the
	 * action; unknown groups and id -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean handled;

		if (itemId != -1) {
			// The item id holds the list position of the selected row
			int index = listOffset + itemId;

			switch (item.getGroupId()) {
			case 1:
				// Ringtone
				if (ringtoneAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}

				break;
			case 2:
				// Notification sound
				if (notificationAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}

				break;
			case 3:
				// Alarm sound
				if (alarmAllowed) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}

				break;
			case 4:
				// Share
				if (shareAllowed) {
					Intent intent = null;

					if (playlist != null) {
						AudioItem selectedItem = null;
						selectedItem = playlist.getItem(index);

						if (selectedItem != null) {
							// Create the message and Intent
							String text = describeItem(selectedItem);

							if (text.length() == 0) {
								text = getString(R.string.listening_to,
										ActionBarHelper.getThemeLabel(this, themeId));
							}

							intent = new Intent("android.intent.action.SEND");
							intent.setType("text/plain");
							intent.putExtra("android.intent.extra.TEXT", text);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						// Start the activity:
						startActivity(intent);
					}
				}
				break;

			// Track info keeps the item in pendingItem and opens dialog 3, whose preparation
			// starts the lookup.
			case 6:
				if (playlist != null) {
					// Track info
					AudioItem selectedItem = playlist.getItem(index);

					if (selectedItem != null) {
						selectedItem.getType().isLive();
						// Try to get the track info
						pendingItem = selectedItem;
						showDialog(3);
					}
				}
				break;

			// Cacheable, non-live items are downloaded through the bound cache service, or through
			// a DOWNLOAD intent when it is not bound; autoplay is true here and false for group
			// 12.
			case 11:
				// Download
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);

					if (selectedItem != null && selectedItem.isCacheable()) {
						boolean isLiveStream = selectedItem.getType()
								.isLive();

						if (!isLiveStream) {
							// Download
							if (audioCacheService != null) {
								audioCacheService.download(
										selectedItem.getUrl(), false,
										true);
							} else {
								Intent intent = new Intent(
										"application.khassida.touba.com.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"application.khassida.touba.com.extra.FROM_URI",
										selectedItem.getUrl());
								intent.putExtra(
										"application.khassida.touba.com.extra.AUTOPLAY",
										true);
								startService(intent);
							}
						}
					}
				}
				break;

			case 12:
				// Download without playing
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);

					if (selectedItem != null && selectedItem.isCacheable()) {
						boolean isLiveStream = selectedItem.getType()
								.isLive();

						if (!isLiveStream) {
							if (audioCacheService != null) {
								audioCacheService.download(
										selectedItem.getUrl(), false,
										false);
							} else {
								Intent intent = new Intent(
										"application.khassida.touba.com.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"application.khassida.touba.com.extra.FROM_URI",
										selectedItem.getUrl());
								intent.putExtra(
										"application.khassida.touba.com.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
				}
				break;

			case 13:
				// Cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem selectedItem = playlist.getItem(index);

					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem
								.getUrl());
					}
				}
				break;

			case 14:
				// Start
				playTrack(index);
				break;

			case 15:
				// Resume
				playTrack(index);
				break;

			case 16:
				// Pause
				if (audioService != null && playlist != null
						&& playlist.matchesPlaylist(audioService.getPlaylist())
						&& playlist.isPlayingIndex(index)) {
					audioService.prepare();
					// Prevent AutoPlay since we are going into paused mode
					audioService.setAutoPlay(false);

					Intent intent = new Intent(
							audioService.getPauseAction(), null,
							Audio50709.this,
							audioService.getClass());
					startService(intent);
				}

				break;

			case 17:
				// Stop
				if (audioService != null && playlist != null
						&& playlist.matchesPlaylist(audioService.getPlaylist())
						&& playlist.isPlayingIndex(index)) {
					audioService.prepare();
					// Prevent AutoPlay since we are going into stopped mode
					audioService.setAutoPlay(false);

					Intent intent = new Intent(
							audioService.getStopAction(), null,
							Audio50709.this,
							audioService.getClass());
					startService(intent);
				}

				break;

			// Restart rewinds the playing track and clears its cached progress; for any other row
			// only the cached progress is cleared, and only with a bound cache service. The list
			// redraws when either happened.
			case 18:
				// Restart
				if (audioService != null && playlist != null) {
					boolean changed = false;

					if (playlist.matchesPlaylist(audioService.getPlaylist())
							&& playlist.isPlayingIndex(index)) {
						audioService.prepare();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getTrackFile(index), 0);
						}

						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(
								playlist.getTrackFile(index), 0);
						changed = true;
					}

					if (changed) {
						// Refresh the list
						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}

				break;

			// Delete removes the cached file through the bound service, or through a DELETE intent
			// when it is not bound.
			case 19:
				// Delete
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);

					if (selectedItem != null) {
						// Delete cached file
						if (audioCacheService != null) {
							audioCacheService.deleteCached(selectedItem
									.getUrl());
						} else {
							Intent intent = new Intent(
									"application.khassida.touba.com.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"application.khassida.touba.com.extra.FROM_URI",
									selectedItem.getUrl());
							startService(intent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}

			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Inflates the footer, wires its buttons to onClick, themes the action bar and restores saved
	 * track info and status. If the playlist manager is idle, an expandable playlist is loaded
	 * from its saved file and any other playlist is built straight from the resource arrays and
	 * shown. If the manager is busy, the playlist arrives later by broadcast and only the spinner
	 * state is restored.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// Inflate the audio controls stub
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();

			if (inflated == null) {
				// Inflation failed
				stub.setVisibility(View.GONE);
			} else {
				// Inflation worked
				TextView trackTitle = (TextView) inflated
						.findViewById(R.id.track_title);

				if (trackTitle != null) {
					// An unparsable color leaves the title's default text color.
					try {
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Swallow
					}
				}
			}
		}

		// Set listeners on the footer buttons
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

		ImageButton imageButton = (ImageButton) findViewById(R.id.prev);

		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}

		imageButton = (ImageButton) findViewById(R.id.next);

		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}

		// Set listeners on the shuffle and repeat box overlays
		View overlayBox = findViewById(R.id.indicator_shuffle_box);

		if (overlayBox != null) {
			overlayBox.setOnClickListener(this);
		}

		overlayBox = findViewById(R.id.indicator_repeat_box);

		if (overlayBox != null) {
			overlayBox.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar ab = getSupportActionBar();

		if (ab != null) {
			ActionBarHelper.setBackground(ab, false,
					galleryHelper.getBackground(this, "gallery"));
			ActionBarHelper.applyTheme(this, ab, themeId);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader
					.load(backgroundImage,
							getResources(),
							R.drawable.audio50709_background_image);
		}

		// Set the frosting color
		View frostingView = findViewById(R.id.background_frosting);

		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}

		boolean restoringTrackInfo;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			// Track info
			pendingItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			// A pending lookup or an open dialog counts as restoring track info, which sets the
			// max age below to 0.
			restoringTrackInfo = pendingItem != null || showingTrackInfo;

			// Track info
			trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null) {
				setStatusText(statusText);
			}

			refreshProgressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		playlistNeedsSync = false;

		// Expandable playlists go through the manager, whose reply reaches the playlist receiver.
		if (!Audio50709_PlaylistManager.isLoadingOrExpanding(this)) {
			// Load the playlist if it's expandable
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio50709_track_types,
					R.array.Audio50709_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age is 24*60*60*1000 = 86,400,000 ms, one day, or 0 while track info is
				// shown or being restored.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo
						? 24 * 60 * 60 * 1000 : 0);
			} else {
				playlist = new PlaylistBuilder(this)
						.setId("Audio50709/playlist_405191_387549_50709")
						.setResources(this, R.array.Audio50709_track_files,
								R.array.Audio50709_track_titles,
								R.array.Audio50709_track_descriptions,
								R.array.Audio50709_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();

				refreshList(listView);
			}
		} else {
			// On first creation no bundle carries the flags, so they are computed here.
			if (savedInstanceState == null) {
				// Set the playlist expandable flag on the first instantiation
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio50709_track_types,
						R.array.Audio50709_track_files);
				needRefreshAction = playlistExpandable;
			}

			// Restore loading state
			if (Audio50709_PlaylistManager
					.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Let the volume keys control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Activity hooks
		ActivityHooks.onCreate(this);
		// Apply the user-selected theme
		ThemeApplier.applyTheme(this);
		// Record rotation on initial startup
		Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null) {
			this.rotation = display.getRotation();
		}
	}

	/**
	 * Menu items store info.position, without listOffset, as their id; onContextItemSelected adds
	 * the offset back. Rows outside the playlist get no items, and the ringtone item also needs
	 * telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;

		// Only add the context menu to valid audio entries
		if (playlist != null && playlist.isValid(index)) {
			AudioItem item = playlist.getItem(index);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info
				menu.add(
						6,
						info.position, ContextMenu.NONE,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Note that this only applies if Telephony services are available
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1,
						info.position, ContextMenu.NONE,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationAllowed) {
				menu.add(2,
						info.position, ContextMenu.NONE,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmAllowed) {
				menu.add(3,
						info.position, ContextMenu.NONE,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareAllowed) {
				menu.add(4,
						info.position, ContextMenu.NONE,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 2 keeps its inflated view in trackInfoView for onPrepareDialog and
	 * onSaveInstanceState; dialog 3 is an indeterminate progress dialog shown while track info
	 * loads.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			dialog = AboutDialog.create2(this);
			break;
		case 2:
			// Track info
			LayoutInflater inflateService = LayoutInflater.from(this);
			trackInfoView = inflateService.inflate(R.layout.audio_track_info,
					null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView);
			builder.setPositiveButton(android.R.string.ok,
					new DismissClickListener50709(this));
			builder.setOnCancelListener(new DismissCancelListener50709(this));
			dialog = builder.create();
			break;
		case 3: {
			// Waiting for the track info
			dialog = new ProgressDialog(this);
			String message = getString(R.string.getting_track_info);
			((ProgressDialog) dialog).setMessage(message);
			((ProgressDialog) dialog).setIndeterminate(true);
			dialog.setOnCancelListener(new CancelTaskListener50709(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * The share provider gets its intent when the menu is created, so its text reflects the track
	 * at that moment. The refresh item is kept only when needRefreshAction is set, and a pending
	 * spinner is shown on it right away.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		// Inflate the audio options menu first
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);

			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item
						.getActionProvider();
				actionProvider.a("share_history.xml");
				actionProvider.a(createShareIntent());
			}
		} else {
			// Remove the share menu item from the options menu
			menu.removeItem(R.id.share);
		}

		// Inflate the default options menu items
		menuInflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (refreshProgressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;

			// Remove the refresh menu item from the options menu
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Stops the progress timer, cancels a running track info lookup and drops the service and
	 * background image references.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		progressTimer.stop();
		AudioService p = audioService;

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		pendingItem = null;
		this.audioService = null;

		// Release the background image
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;

		// Negative indexes are ignored.
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(),
						null, Audio50709.this,
						audioService.getClass());
				startService(intent);
			}

			handled = true;
			break;

		case R.id.refresh:
			// The list position is stored before expanding so refreshList can restore it
			// afterwards.
			savePlaylistPosition();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			Intent intent = createShareIntent();
			// Start the activity:
			startActivity(intent);
			handled = true;
			break;

		// Shuffle items leave handled false, so after changing the mode they are also offered to
		// ActionBarHelper and the superclass.
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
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

		// This item always ends in the no_current_track toast.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService p = audioService;
			}

			Toast.makeText(Audio50709.this,
					R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		if (!handled) {
			handled = ActionBarHelper.handleHomeItem(this, item) || super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Saves the list position and player state on every pause.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// Save the list position and the playlist state
		savePlaylistPosition();

		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case 2:
			// Dialog 2 is filled only while showingTrackInfo is set and its view exists; each of
			// the five rows follows the same show-or-hide pattern.
			if (showingTrackInfo && trackInfoView != null) {
				// Title
				TextView titleView = (TextView) trackInfoView
						.findViewById(R.id.title_text);

				if (titleView != null) {
					String title = trackInfoTitle;

					if (title != null && title.length() > 0) {
						titleView.setText(title);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				// Artist
				View headerView = trackInfoView
						.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				String artist = trackInfoArtist;

				if (artist != null && artist.length() > 0) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (artistView != null) {
						artistView.setText(artist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				// Album
				headerView = trackInfoView
						.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				String album = trackInfoAlbum;

				if (album != null && album.length() > 0) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (albumView != null) {
						albumView.setText(album);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}

				// Year
				headerView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				String year = trackInfoYear;

				if (year != null && year.length() > 0) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (yearView != null) {
						yearView.setText(year);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}

				// Shoutcast
				headerView = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				String shoutcast = trackInfoShoutcast;

				if (shoutcast != null && shoutcast.length() > 0) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (shoutcastView != null) {
						shoutcastView.setText(shoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

				// Description
				headerView = trackInfoView
						.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				String description = trackInfoDescription;

				if (description != null && description.length() > 0) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}

					if (descriptionView != null) {
						descriptionView.setText(description);
						descriptionView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);

						if (scrollView != null) {
							scrollView
									.post(new ScrollPositionRestorer(this,
											scrollView));
						}
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}

					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}

					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}

			break;
		// Dialog 3 starts the lookup for pendingItem: a live stream uses TrackInfoAsyncTask on its
		// URL, a non-asset item UrlLoadTask, and an asset MetadataAsyncTask on the asset's file
		// descriptor. Without a pending item an error task is posted.
		case 3: {
			// Get the pending item set when the user selected View Track Info
			AudioItem item = pendingItem;

			if (item != null) {
				boolean isLiveStream = item.getType().isLive();

				if (isLiveStream) {
					// Load the track info of the live stream in the background
					pendingItem = item;
					AltTrackInfoLoadedCallback callback = new AltTrackInfoLoadedCallback(
							this, item);
					TrackInfoAsyncTask task = new TrackInfoAsyncTask(callback);
					loadTask = task;
					task.execute(item.getUrl());
				} else {
					// Load the track info from the asset or the URL
					pendingItem = item;
					TrackInfoCallback4 callback = new TrackInfoCallback4(
							this, item);

					if (!item.isAsset()) {
						UrlLoadTask task = new UrlLoadTask(callback);
						loadTask = task;
						task.execute(item.getUrl());
					} else {
						MetadataAsyncTask task = new MetadataAsyncTask(callback);
						loadTask = task;

						try {
							String itemUrl = item.getUrl();
							// Assets live under the playlist folder when one is set, so folder
							// audio and URL a.mp3 open audio/a.mp3.
							String playlistFolder = playlist != null ? playlist
									.getFolder() : null;

							if (playlistFolder != null
									&& !"".equals(playlistFolder)) {
								itemUrl = playlistFolder + "/" + itemUrl;
							}

							task.execute(getAssets().openFd(itemUrl));
						} catch (IOException e) {
							e.printStackTrace();
							loadTask = null;
							pendingItem = null;

							if (uiHandler != null) {
								uiHandler.post(new TrackInfoFallbackTask(
										this, item));
							}
						}
					}
				}
			} else {
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorTask(this));
				}
			}

			break;
		}
		}
	}

	/**
	 * Checks the submenu items that match the stored shuffle and repeat modes each time the menu
	 * is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);

		if (item != null) {
			// Set the current checked shuffle mode
			SubMenu subMenu = item.getSubMenu();

			if (subMenu != null) {
				int id;

				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				} else {
					id = R.id.shuffle_mode_on;
				}

				item = subMenu.findItem(id);

				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);

		if (item != null) {
			// Set the current checked repeat mode
			SubMenu subMenu = item.getSubMenu();

			if (subMenu != null) {
				int id;
				RepeatMode mode = getRepeatMode();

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
				// Default to repeat off
				default:
					id = R.id.repeat_mode_off;
					break;
				}

				item = subMenu.findItem(id);

				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// An expandable playlist is refreshed on return: expanded again if the manager reports
		// EXPANDED, or reloaded from the file with a one-day (86,400,000 ms) max age if SAVED.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio50709_PlaylistManager.getStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Load it if it's not too old
				loadPlaylist(1 * 24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The list state from onRestoreInstanceState is applied here, once the list is showing.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list state, any pending track info item, the dialog's scroll offset while it is
	 * shown, and the fields onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the list state
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Queued track info request
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		// Track info
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// Track info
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

		outState.putBoolean("StartProgressWhenActionReady",
				refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service with its START action unless a bind is connected or pending, binds
	 * the cache service, registers each receiver not already registered and refreshes the footer;
	 * onStop undoes each registration and bind.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		// Reapply the theme to the action bar
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
		streamMode = PodcastPreferences.getPlaybackMode(this);

		IntentFilter iFilter;

		// Bind to the audio service
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent startIntent = new Intent(
					"application.khassida.touba.com.audio.action.START",
					null, this, AudioService.class);
			startIntent.putExtra(
					"application.khassida.touba.com.extra.PLAYER_TYPE",
					0);
			bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
		}
		if (!cacheEnabled) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		// Register for audio service events
		if (audioServiceReceiver == null) {
			iFilter = new IntentFilter(
					"application.khassida.touba.com.broadcast.STATE_CHANGED");
			iFilter.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iFilter.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
			iFilter.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
			iFilter.addAction("application.khassida.touba.com.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio50709$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, iFilter);
			}
		}

		// Register for set ringtone events
		if (setRingtoneReceiver == null) {
			iFilter = new IntentFilter(
					"application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
			iFilter.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio50709$SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, iFilter);
			}
		}

		// Register for playlist manager events
		if (playlistManagerReceiver == null) {
			iFilter = new IntentFilter(
					"application.khassida.touba.com.Audio50709.PlaylistManager.broadcast.PLAYLIST_LOADED");
			iFilter.addAction("application.khassida.touba.com.Audio50709.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			iFilter.addAction("application.khassida.touba.com.Audio50709.PlaylistManager.broadcast.PLAYLIST_SAVED");
			iFilter.addAction("application.khassida.touba.com.Audio50709.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			iFilter.addAction("application.khassida.touba.com.Audio50709.PlaylistManager.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio50709$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, iFilter);
			}
		}

		if (cacheServiceReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
			// This receiver has only the default constructor, so its activity field is set before
			// registration.
			cacheServiceReceiver = new Audio50709$AudioCacheServiceReceiver();
			cacheServiceReceiver.activity = this;
			registerReceiver(cacheServiceReceiver, cacheFilter);
		}

		// Refresh the player footer
		refreshPlayerUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * background task, unbinds, unregisters and clears the cached footer views so the next start
	 * looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio50709_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		// Unbind from service
		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBindRequested = false;
		}
		if (cacheEnabled) {
			unbindService(cacheConnection);
			cacheEnabled = false;
		}
		if (cacheServiceReceiver != null) {
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}

		// Unregister for audio service events
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		// Unregister for set ringtone events
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		// Unregister for playlist manager events
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Clear references to the player UI
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService p = audioService;
	}

	/*
	 * Package-level helpers for the connection, callback and runnable classes bound to this screen.
	 */

	/** The track the audio service is put on when this screen connects: none, so it keeps its own. */
	static int getPlaylistPosition() {
		return -1;
	}

	/** Without the seek bar there is nothing to update; refreshPlayerUi looks it up again. */
	static void refreshState() {
	}

	/**
	 * Rebuilds the list from the screen's current playlist.
	 */
	static void syncPlaylist(Audio50709 audio) {
		audio.refreshList(audio.getListView());
	}

	/**
	 * Drops any pending start of track 0 in refreshList.
	 */
	static void syncCache(Audio50709 audio) {
		audio.playlistNeedsSync = false;
	}

	/**
	 * Redraws both footer icons from the stored modes.
	 */
	static void updateModeIcons(Audio50709 audio) {
		audio.updateShuffleIcon(audio.getPlaylistMode());
		audio.updateRepeatIcon(audio.getRepeatMode());
	}

	/** The lookup is over: no item is waiting for its track info. */
	static void clearTrackInfoLoading(Audio50709 audio) {
		audio.pendingItem = null;
	}

	/**
	 * Forgets the track info task, so onDestroy has nothing left to cancel.
	 */
	static void resetTrackInfoDialog(Audio50709 audio) {
		audio.loadTask = null;
	}

	/** A new track info dialog opens at its top. */
	static void refreshTrackInfo(Audio50709 audio) {
		audio.trackInfoScrollY = 0;
	}
}
