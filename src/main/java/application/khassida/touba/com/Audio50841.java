/*
 * Screen that lists tracks defined in resource arrays and plays them through a bound AudioService.
 * It also uses an AudioCacheService for downloads and Audio50841_PlaylistManager to load, expand
 * and save the playlist in the background. onStart binds both services and registers four
 * broadcast receivers, and onStop saves, unbinds and unregisters them, so services and receivers
 * are live only between those calls. The activity and the service each hold a Playlist; isSameAs
 * between them decides whether broadcasts and controls act on this screen, and applyPlaylist
 * merges the two while keeping the service's current track. Shuffle and repeat modes persist in a
 * shared preferences file, and list position and track info dialog state persist in activity
 * preferences and the instance state bundle.
 */
package application.khassida.touba.com;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
 * Activity for playing back the tracks of a playlist, using the {@link AudioService}.
 */
public class Audio50841 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Current {@link Playlist} shown by this activity.
	 * 
	 * <p>
	 * The {@link AudioService} may also have a {@link Playlist} that it's using.
	 * </p>
	 */
	Playlist playlist;

	/**
	 * Receiver for events that the AudioService broadcasts.
	 */
	private Audio50841$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Handler for posting updates to the UI thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Text view for 'current' label that's displayed next to the seek bar.
	 */
	TextView timeCurrent;

	/**
	 * Shared theme helper instance.
	 */
	private static ThemeHelper actionBarHelper = new ThemeHelper();

	/**
	 * Index of the theme used by this activity, or -1 if not yet known.
	 */
	int themeId = -1;

	/**
	 * Button to pause the song that's currently playing.
	 */
	private ImageButton pauseButton;

	/**
	 * Button to play the current song.
	 */
	private ImageButton playButton;

	/**
	 * Seek bar of the currently loaded media.
	 */
	SeekBar seekBar;

	/**
	 * Activity is using AudioCacheService flag.
	 */
	boolean cacheBound;

	/**
	 * Download/cache service that this activity is interfacing with.
	 */
	AudioCacheService cacheService;

	/**
	 * Audio service that this activity is interfacing with.
	 */
	AudioService audioService;

	/**
	 * Activity is connected to the AudioService.
	 */
	boolean serviceConnected = false;

	/**
	 * Flag set when {@link #bindService(Intent, ServiceConnection, int)} has been called. Doesn't
	 * indicate when the connection has actually been established though.
	 */
	private boolean bindRequested = false;

	/**
	 * Text view for 'total' label displayed next to the seek bar.
	 */
	private TextView timeTotal;

	/**
	 * Runnable that updates the play time.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable4(this);

	/**
	 * True if the ringtone option is enabled in the ListView context menu.
	 */
	private boolean ringtoneEnabled = true;

	/**
	 * True if the notification sound option is enabled in the ListView context menu.
	 */
	private boolean notificationEnabled = true;

	/**
	 * True if the alarm sound option is enabled in the ListView context menu.
	 */
	private boolean alarmEnabled = true;

	/**
	 * True if the share link option is enabled in the ListView context menu.
	 */
	private boolean shareEnabled = true;

	/**
	 * Receiver for broadcasts from the SetRingtoneService.
	 */
	private Audio50841$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * True if the share link option is shown in the options menu.
	 */
	private boolean shareMenuVisible = true;

	/**
	 * Background image of the layout.
	 */
	private ImageView backgroundImage;

	boolean pendingStart = false;

	/**
	 * TextView that's used to display the name of the track that's playing.
	 */
	private TextView trackTitleView;

	/**
	 * Text currently shown in the track title view.
	 */
	String statusText;

	/**
	 * Registered in onStart and unregistered and set to null in onStop; null means it is not
	 * registered.
	 */
	private Audio50841$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Built with its no-argument constructor and given the activity through its field afterwards,
	 * unlike the other three receivers.
	 */
	private Audio50841$AudioCacheServiceReceiver cacheServiceReceiver;

	/**
	 * Builds a status message suitable for display in the UI and for sharing.
	 * 
	 * @param item
	 *            {@link AudioItem} describing the track file that is (or will be) playing.
	 * @return The "listening to" text for the item.
	 */
	private String describeItem(AudioItem item) {
		// Worked example: display name 'a.mp3' with title 'T', no album and artist 'R' gives
		// 'a.mp3 (T, R)'. A remote item then gets a space and its path appended. A null item
		// leaves the description empty.
		String description = "";
		String shortFilename;

		if (item != null) {
			shortFilename = item.getDisplayName();

			if (shortFilename != null && shortFilename.length() > 0) {
				String tempTitle = item.getTitle();
				String tempAlbum = item.getAlbum();
				String tempArtist = item.getArtist();

				boolean hasTitle = (tempTitle != null && tempTitle.length() > 0);
				boolean hasAlbum = (tempAlbum != null && tempAlbum.length() > 0);
				boolean hasArtist = (tempArtist != null && tempArtist.length() > 0);

				// The parenthesised part joins title, album and artist in that order with ', ',
				// skipping empty ones; when all three are empty the display name stands alone.
				if (hasTitle || hasAlbum || hasArtist) {
					description = shortFilename + " (";

					if (hasTitle) {
						description += tempTitle;
						if (hasAlbum) {
							description += ", " + tempAlbum;
						}
						if (hasArtist) {
							description += ", " + tempArtist;
						}
					}
					else if (hasAlbum) {
						description += tempAlbum;
						if (hasArtist) {
							description += ", " + tempArtist;
						}
					}
					else if (hasArtist) {
						description += tempArtist;
					}

					description += ")";
				}
				else {
					description = shortFilename;
				}

				// Remote items also carry their path, after a space.
				if (item.isRemote()) {
					if (description.length() > 0) {
						description += " ";
					}

					description += item.getPath();
				}
			}
			else {
				// Without a display name the path stands in; the description stays empty if the
				// path is empty too.
				String url = item.getPath();

				if (url != null && url.length() > 0) {
					description = item.getPath();
				}
			}
		}

		// The description is inserted as a format argument into the listening_to resource, so an
		// empty description still yields that resource's own text.
		return getString(R.string.listening_to, description);
	}

	/**
	 * Asks the SetRingtoneService to use a playlist item as a ringtone, notification or alarm
	 * sound.
	 * 
	 * @param itemIndex
	 * @param ringtoneType
	 *            One of the RingtoneManager.TYPE_* values.
	 */
	private void setAsRingtone(int itemIndex, int ringtoneType) {
		String state = Environment.getExternalStorageState();

		// Setting a sound needs mounted external storage; otherwise a long toast names the
		// requested sound type.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
					.show();
		}
		else if (playlist != null) {
			AudioItem audioItem = null;
			// An out-of-range index leaves audioItem null and leads to the 'could not get selected
			// item' toast.
			if (playlist.isValidIndex(itemIndex)) {
				audioItem = playlist.getItem(itemIndex);
			}

			if (audioItem != null) {
				if (audioItem.getSource().isLiveStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
				}
				else if (!isVoiceCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				}
				else {
					// The work is done by SetRingtoneService, which receives the item, the
					// playlist folder and the type; its result comes back as a broadcast to
					// SetRingtoneReceiver.
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", audioItem);
					intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(intent);
				}
			}
			else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist.
	 * 
	 * @param maxAgeMillis
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, handled by
		// PlaylistManagerReceiver. The file name and the age limit travel as extras.
		Intent intent = new Intent("application.khassida.touba.com.Audio50841.PlaylistManager.action.LOAD", null, this,
				Audio50841_PlaylistManager.class);
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Attaches the playlist to the list adapter and restores the list position.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls swap the playlist into the existing
			// PlaylistAdapter instead of building a new one.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio50841));
			}
			else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// Restores the first visible row and its pixel offset saved by savePlaylistState,
			// defaulting to row 0 at offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Track 0 starts when the service forces autoplay, or when autoplay is enabled and the
			// service is not already on this playlist. The flag is then cleared so this runs once;
			// it stays set until a playlist and a service both exist.
			if (pendingAutoSelect && playlist != null && audioService != null) {
				boolean isCurrentTrackPlaying = playlist.isSameAs(audioService.getPlaylist());

				if (audioService.isAutoplayForced() || (audioService.isAutoplayEnabled() && !isCurrentTrackPlaying)) {
					playTrack(0);
				}

				pendingAutoSelect = false;
			}
		}
	}

	/**
	 * Hands a playlist to the audio service, keeping the service's current track where possible.
	 */
	static void applyPlaylist(Audio50841 activity, Playlist playlist) {
		Playlist existingPlaylist;

		// Nothing happens without a service or without a playlist.
		if (activity.audioService != null && playlist != null) {
			existingPlaylist = activity.audioService.getPlaylist();

			if (existingPlaylist != null) {
				Playlist.isLoggingEnabled();

				// When the service's playlist does not match the activity's current one, the new
				// playlist is used only if it isSameAs the service's; otherwise the method returns
				// at once and the service is left alone. In the accepted case the service's track
				// position is carried over.
				if (!existingPlaylist.matches((Object) activity.playlist)) {
					if (!existingPlaylist.isSameAs(playlist)) {
						return;
					}

					int existingIndex = existingPlaylist.getCurrentIndex();

					// The service's index is trusted only if it still points at the item the
					// service is playing. Otherwise that item is searched in the new playlist,
					// first as an item and then by path, with -1 for not found. Example: the
					// service index is 4, but its current item sits at 2 in the new playlist, so 2
					// is used.
					if (existingIndex == -1 || !AudioItem.isSameItem(existingPlaylist.getItem(existingIndex), activity.audioService.getCurrentItem())) {
						AudioItem currentAudioItem = activity.audioService.getCurrentItem();
						if (currentAudioItem != null) {
							existingIndex = playlist.indexOfItem(currentAudioItem);

							if (existingIndex == -1) {
								existingIndex = playlist.indexOfPath(currentAudioItem.getPath());
							}
						}
						else {
							existingIndex = -1;
						}
					}

					// An index of -1 or one outside the new playlist leaves its current index
					// unchanged.
					if (playlist.isValidIndex(existingIndex)) {
						playlist.setCurrentIndex(existingIndex);
					}
				}

				// The new playlist takes the service's player state before it replaces the
				// service's playlist.
				playlist.setPlayerState(activity.audioService.getPlayerState());
			}

			// Reached both when the service had no playlist and after the merge above.
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refreshPlaylist();
		}
	}

	/**
	 * 
	 * @param shuffleMode
	 */
	private void updateShuffleIndicator(PlaylistMode shuffleMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			// Any mode other than SHUFFLE shows the 'off' icon.
			switch (shuffleMode) {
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

	/**
	 * 
	 * @param shuffleMode
	 * @param toastMessage
	 */
	private void setShuffleMode(PlaylistMode shuffleMode, String toastMessage) {
		Playlist servicePlaylist;

		// The activity's playlist is shuffled first. The service's playlist is then reshuffled
		// only when hasSameOrder reports that its order differs from the activity's, or when the
		// activity has no playlist.
		if (playlist != null) {
			playlist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		else {
			servicePlaylist = null;
		}

		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(shuffleMode);

			if (shuffleMode == PlaylistMode.SHUFFLE) {
				if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(shuffleMode);

		// The mode is stored by enum name under PLAYLIST_MODE_KEY, and getShuffleMode reads it
		// back with valueOf; commit writes it synchronously.
		SharedPreferences prefs = getSharedPreferences(SHARED_PREF_FILENAME, MODE_PRIVATE);

		if (prefs != null) {
			Editor prefsEditor = prefs.edit();

			if (prefsEditor != null) {
				prefsEditor.putString(PLAYLIST_MODE_KEY, shuffleMode.name());
				prefsEditor.commit();
			}
		}

		// Menu selections pass null and stay silent; the indicator box passes a message.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * 
	 * @param repeatMode
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			// Any mode other than ONE_TRACK or ALL_TRACKS shows the 'off' icon.
			switch (repeatMode) {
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

	/**
	 * 
	 * @param repeatMode
	 * @param toastMessage
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		// The service gets the repeat mode directly, while setShuffleMode changes the service's
		// playlist instead.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		SharedPreferences prefs = getSharedPreferences(SHARED_PREF_FILENAME, MODE_PRIVATE);

		if (prefs != null) {
			Editor prefsEditor = prefs.edit();

			if (prefsEditor != null) {
				// Stored by enum name under REPEAT_MODE_KEY for getRepeatMode.
				prefsEditor.putString(REPEAT_MODE_KEY, repeatMode.name());
				prefsEditor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Sets the text and makes the toast visible.
	 * 
	 * <p>
	 * Also creates the Toast if it doesn't exist.
	 * </p>
	 * 
	 * @param message
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// A single Toast is created on first use and reused, with its text replaced, for every
			// later message.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Shows either the play or the pause button.
	 * 
	 * @param active
	 */
	void updatePlayPauseButtons(boolean active) {
		// Pause shows only when the caller reports active playback and the service holds this
		// screen's playlist; in every other case play shows. Both buttons are looked up on first
		// use and cached.
		boolean servicePlaying = active && isServicePlaying();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (servicePlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (servicePlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Play a particular item from the playlist.
	 * 
	 * @param index
	 *            Index of the item in the playlist to play.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			// The activity's playlist is pointed at the track before the service receives it, so
			// the playlist and the TRACK_INDEX extra agree.
			playlist.setCurrentIndex(index);
		}

		// The item is read through the list adapter at the same index, and nothing is sent to the
		// service when it is null or no service is bound.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);

		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutostop(false);

			// Sending play with startService also keeps the service running as a started service,
			// apart from the binding.
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, Audio50841.this,
					audioService.getClass());
			serviceIntent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", index);

			startService(serviceIntent);

			// Clearing the cached title view makes syncSeekBar set the title from the service
			// again.
			trackTitleView = null;

			// If not yet connected, binds with the same intent and sets bindRequested so onStart
			// does not bind a second time; if already connected, syncs the seek bar at once.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
			}
			else {
				syncSeekBar();
			}
		}
	}

	/**
	 * Sets the total time text label.
	 * 
	 * @param durationText
	 */
	private void setTotalTime(String durationText) {
		// Looked up on first use and cached; a missing view is skipped.
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}

		if (timeTotal != null) {
			timeTotal.setText(durationText);
		}
	}

	/**
	 * Returns a localized string for the RingtoneManager.TYPE_* values.
	 * 
	 * @param ringtoneType
	 * @return
	 */
	private String ringtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			// Any value other than the three RingtoneManager types throws, so callers must pass
			// one of them.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	/**
	 * Sets the current time text label
	 * 
	 * @param elapsedText
	 */
	void setCurrentTime(String elapsedText) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrent != null) {
			timeCurrent.setText(elapsedText);
		}
	}

	/**
	 * statusText mirrors the shown title so that the receivers can compare it with 'no track' and
	 * onSaveInstanceState can keep it; the view is set only if it can be found.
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

	/**
	 * Builds a playlist with no tracks added but with the current modes, publishes it as the
	 * manager's current playlist, and asks the manager to fill it from the four track arrays and
	 * save it. The answer comes back as PLAYLIST_EXPANDED or an ERROR carrying ERROR_EXPANDING.
	 * The local playlist hides the field, which stays unchanged until the receiver takes the
	 * result.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("application.khassida.touba.com.Audio50841.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio50841_PlaylistManager.class);

		PlaylistBuilder builder = new PlaylistBuilder(this);

		Playlist playlist = builder.setName("Audio50841/playlist_405191_387549_50841").setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();

		if (playlist != null) {

			Audio50841_PlaylistManager.setCurrentPlaylist(playlist);

			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);

			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio50841_track_files);

			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio50841_track_titles);

			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio50841_track_descriptions);

			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio50841_track_types);

			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);

			// The spinner replaces the refresh action until PlaylistManagerReceiver hides it.
			showProgressAction();
		}
		else {
			// A failed build keeps the activity's existing playlist and just refreshes the list
			// with it.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Reads the repeat mode from the shared preferences, falling back to the playlist or service.
	 */
	final RepeatMode getRepeatMode() {
		// Reads the stored name with OFF as the default; valueOf throws on a stored name that is
		// not a RepeatMode constant. The playlist, service and OFF fallbacks apply only when no
		// preferences object is returned.
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(SHARED_PREF_FILENAME, MODE_PRIVATE);

		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
		}

		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * Reads the playlist mode from the shared preferences, falling back to the playlist or service.
	 */
	final PlaylistMode getShuffleMode() {
		// Same scheme as getRepeatMode, with SEQUENTIAL as the default and final fallback.
		PlaylistMode shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences(SHARED_PREF_FILENAME, MODE_PRIVATE);

		if (prefs != null) {
			shuffleMode = PlaylistMode.valueOf(prefs.getString(PLAYLIST_MODE_KEY, PlaylistMode.SEQUENTIAL.name()));
		}

		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				shuffleMode = audioService.getPlaylistMode();
			}
			else {
				shuffleMode = PlaylistMode.SEQUENTIAL;
			}
		}

		return shuffleMode;
	}

	/**
	 * True if the given file has already been downloaded to the cache.
	 */
	boolean isCached(String uri) {
		// False without a cache service or for a null or empty uri; otherwise asks the service for
		// the cache path and checks that the file exists on disk.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getCachePath(uri)).exists();
	}

	/**
	 * Moves the seek bar and the current time label back to the start.
	 */
	void resetSeekBar() {
		// The bar is looked up again if onStop cleared it; the label is reset even when no bar is
		// found.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00");
	}

	/**
	 * Stops blinking the current time label and leaves it visible.
	 */
	void stopBlinkingTime() {
		// Needs both the ticker and the label; the label is made visible again once blinking
		// stops.
		if (progressTimer != null && timeCurrent != null) {
			progressTimer.stopBlinking();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts blinking the current time label.
	 */
	void startBlinkingTime() {
		if (progressTimer != null) {
			progressTimer.startBlinking();
		}
	}

	/**
	 * Refreshes both icons from the stored modes, as done after a new playlist arrives.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Whether the track resources have to be expanded by the playlist manager. It picks between
	 * the manager path and a direct build in onCreate, and gates the save in onStop and the reload
	 * in onRestart. It is kept in the instance state.
	 */
	private boolean playlistExpandable;

	private static boolean enabled = true;

	/**
	 * Ticker that drives the blinking time label while paused; stopped in onDestroy.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new BlinkRunnable3(this));

	/**
	 * Track info dialog fields, set by the info callbacks and kept in the instance state so the
	 * dialog can be rebuilt after the activity is recreated.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog, saved in onSaveInstanceState and reset to 0 by
	 * showTrackInfoFields.
	 */
	int trackInfoScrollY;

	/**
	 * Content view of the track info dialog, inflated once in onCreateDialog and read in
	 * onPrepareDialog and onSaveInstanceState.
	 */
	private View trackInfoView;

	/**
	 * Refresh action of the options menu, or null before the menu exists or when the refresh item
	 * was removed; the progress methods swap its action view.
	 */
	private MenuItem refreshItem;

	/**
	 * True when the options menu keeps the refresh item; set for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog has details to show; onPrepareDialog fills the fields only
	 * when it is set.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose track info is being fetched; saved in the instance state and cleared by
	 * clearTrackInfo or a failed asset lookup.
	 */
	AudioItem pendingTrackInfoItem;

	/**
	 * Set when showProgressAction ran before refreshItem existed; onCreateOptionsMenu then shows
	 * the spinner.
	 */
	private boolean progressPending;
	/**
	 * Display rotation read in onCreate, or -1 when no display was returned.
	 */
	private int displayRotationValue = -1;

	/**
	 * Running info lookup started in onPrepareDialog; cancelled in onDestroy.
	 */
	TrackInfoTask infoTask;
	private TrackInfoTask infoLoadTask;
	/**
	 * Index of the first adapter row within the playlist, added to every list position before it
	 * is used as a playlist index.
	 */
	private int playlistOffset;

	PendingAction pendingAction;

	/**
	 * Service connections.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnection3(this);

	/**
	 * Connections are kept in fields because unbindService must get the same instance that was
	 * passed to bindService.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection7(this);

	/**
	 * File that the playlist manager uses to store the playlist.
	 */
	private static final String filename = "Audio50841_playlist.json";

	/**
	 * Key of the repeat mode in the {@link #SHARED_PREF_FILENAME} shared preferences.
	 */
	private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

	/**
	 * Key of the playlist mode in the {@link #SHARED_PREF_FILENAME} shared preferences.
	 */
	private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";

	/**
	 * Preferences file for audio-related settings.
	 */
	private static final String SHARED_PREF_FILENAME = "application.khassida.touba.com.AudioActivity";

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog; each needs
	 * its own value.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Keys of the instance state bundle, written in onSaveInstanceState and read in onCreate.
	 */
	private static final String SHOWING_TRACK_INFO_BOOLEAN = "ShowingTrackInfo";
	private static final String AUDIO_ITEM_PARCELABLE = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE_STRING = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_STRING = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_STRING = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_STRING = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_STRING = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_STRING = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y_INT = "TrackInfoScrollY";
	private static final String STATUS_TEXT_STRING = "StatusText";
	private static final String START_PROGRESS_FLAG = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_FLAG = "NeedRefreshAction";
	private static final String PLAYLIST_EXPANDABLE_FLAG = "PlaylistIsExpandable";

	/**
	 * Toast used by {@link #showToast(String)}.
	 */
	private Toast toast = null;

	/**
	 * Playback mode read from PodcastPreferences on every onStart.
	 */
	private PlaybackMode sourceType = PlaybackMode.STREAM;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in the next onPause.
	 */
	private boolean retainingConfig;

	/**
	 * When set, refreshList starts track 0 once a playlist and the service are both available;
	 * autoLoadPlaylist and refreshList clear it.
	 */
	boolean pendingAutoSelect;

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
	 * Handles onClick events for the widgets in this user interface.
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		Intent serviceIntent;

		if (v != null) {
			int viewId = v.getId();

			// Play hands the activity's playlist to the service and asks for its current index, or
			// 0 without a playlist.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					serviceIntent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					serviceIntent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);

					startService(serviceIntent);
				}
			}
			else if (viewId == R.id.pause) {
				// Pause and stop are only sent while a service is bound.
				if (audioService != null) {
					serviceIntent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());

					startService(serviceIntent);
				}
			}
			else if (viewId == R.id.stop) {
				if (audioService != null) {
					serviceIntent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());

					startService(serviceIntent);
				}
			}
			else if (viewId == R.id.prev) {
				// With the service on this playlist, previous and next go through the service;
				// otherwise only the activity's playlist moves and the list redraws, and nothing
				// plays.
				if (isServicePlaying()) {
					serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				else if (playlist != null) {
					playlist.previous();

					BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next) {
				if (isServicePlaying()) {
					serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);

					BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				PlaylistMode mode = getShuffleMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box) {
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step
				// with a toast.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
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
			}
		}
	}

	/**
	 * 
	 * @param item
	 *            The context menu item that was selected.
	 * @return Boolean Return false to allow normal context menu processing to proceed. True to
	 *         consume it here.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		String shortTitle;
		Intent serviceIntent;

		// The item id is the list row stored by onCreateContextMenu; the group id picks the
		// action.
		int selectedRow = item.getItemId();

		if (selectedRow != -1) {
			// Offset the row because the adapter may only hold part of the playlist.
			int itemIndex = playlistOffset + selectedRow;

			// Example: with playlistOffset 0, a long press on row 3 acts on playlist item 3.
			switch (item.getGroupId()) {
			case 14:
			case 15:
				playTrack(itemIndex);
				break;
			case 13:
				// Cancels a running download of the item's path; nothing happens without a bound
				// cache service.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(itemIndex);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getPath());
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemIndex);

					// Groups 11 and 12 download only cacheable, non-live items; 11 asks for
					// playback after the download and 12 only downloads. Without a bound cache
					// service the request goes to AudioCacheService as a started-service intent
					// with the matching AUTOPLAY flag.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
						// Load and play
						if (cacheService != null) {
							cacheService.download(audioItem.getPath(), false, true);
						}
						else {
							Intent startCacheIntent = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);

							startCacheIntent.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getPath());
							startCacheIntent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
							startService(startCacheIntent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemIndex);

					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
						// Load only
						if (cacheService != null) {
							cacheService.download(audioItem.getPath(), false, false);
						}
						else {
							Intent startCacheIntent = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);

							startCacheIntent.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getPath());
							startCacheIntent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
							startService(startCacheIntent);
						}
					}
				}
				break;
			case 16:
				// Pause and stop apply only when the row is the current track of the playlist the
				// service holds; otherwise nothing happens.
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
					audioService.refreshPlaylist();
					audioService.setAutostop(false);

					serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
					audioService.refreshPlaylist();
					audioService.setAutostop(false);

					serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				break;
			case 18:
				// Rewind: for the current track of the service's playlist the service seeks to 0
				// and the stored position is reset; for any other row only the stored position is
				// reset, which needs the cache service. Rows redraw only when something changed.
				if (audioService != null && playlist != null) {
					boolean updated = false;

					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
						audioService.refreshPlaylist();
						audioService.setAutostop(false);

						audioService.seekTo(0);

						if (cacheService != null) {
							cacheService.savePosition(playlist.getEntry(itemIndex), 0);
						}

						updated = true;
					}
					else if (cacheService != null) {
						cacheService.savePosition(playlist.getEntry(itemIndex), 0);

						updated = true;
					}

					if (updated) {
						BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
						if (playlistAdapter != null) {
							playlistAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// Delete from cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemIndex);
					// Delete goes through the bound cache service, or through a DELETE intent when
					// it is not bound.
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.delete(audioItem.getPath());
						}
						else {
							Intent deleteCacheIntent = new Intent("application.khassida.touba.com.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);

							deleteCacheIntent.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getPath());
							startService(deleteCacheIntent);
						}
					}
				}
				break;
			case 1:
				// Ringtone
				if (ringtoneEnabled) {
					setAsRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				// Notification
				if (notificationEnabled) {
					setAsRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				// Alarm
				if (alarmEnabled) {
					setAsRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 6:
				// Track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(itemIndex);
					if (audioItem != null) {
						audioItem.getSource().isLiveStream();

						// The item is stored before the dialog opens because onPrepareDialog reads
						// it to start the lookup.
						pendingTrackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}

				break;
			case 4:
				// Share
				if (shareEnabled) {
					Intent shareIntent = null;

					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(itemIndex);
						if (audioItem != null) {
							// Describes the selected row, not the playing track.
							shortTitle = describeItem(audioItem);

							if (shortTitle.length() == 0) {
								shortTitle = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shortTitle);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			default:
				// Unknown groups and rows with id -1 go to the superclass.
				handled = super.onContextItemSelected(item);
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Sets up the views and the playlist, restoring state from <code>savedInstanceState</code>
	 * where present.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls live in a ViewStub that is inflated here; if inflating yields no view, the
		// stub is hidden.
		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);

		if (musicControlsStub != null) {
			// ViewStub needs a layout resource assigned before it can be inflated.
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated root's own id instead of replacing it.
			musicControlsStub.setInflatedId(View.NO_ID);
			View musicControlsView = musicControlsStub.inflate();
			if (musicControlsView != null) {
				TextView mTrackTitleView = (TextView) musicControlsView.findViewById(R.id.track_title);
				if (mTrackTitleView != null) {
					// A color string that fails to parse leaves the default text color.
					try {
						mTrackTitleView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException ex) {

					}
				}
			}
			else {
				musicControlsStub.setVisibility(View.GONE);
			}
		}

		// Hook up to the play, pause and navigation widgets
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

		ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
		if (previousButton != null) {
			previousButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffleBox != null) {
			indicatorShuffleBox.setOnClickListener(this);
		}

		View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeatBox != null) {
			indicatorRepeatBox.setOnClickListener(this);
		}

		// Initialize the action bar.
		if (themeId == -1) {
			// themeId is -1 until first read, so the lookup runs once per instance.
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupHome(actionBar, false, actionBarHelper.getDrawableId(this, "gallery"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio50841_background_image);
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		// Restores the track info, title and progress state written in onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_BOOLEAN);
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(AUDIO_ITEM_PARCELABLE);

			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_STRING);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_STRING);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_STRING);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_STRING);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_STRING);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_STRING);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_INT, 0);

			statusText = savedInstanceState.getString(STATUS_TEXT_STRING);

			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// Whether the progress action has to be shown once the options menu exists.
			progressPending = savedInstanceState.getBoolean(START_PROGRESS_FLAG);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_FLAG);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_FLAG);
		}

		pendingAutoSelect = false;

		// While the manager is busy, no new request is sent, and the running one reports through
		// the receiver. Expandability is recomputed only on a fresh start, since a recreated
		// activity restored it from the bundle.
		if (Audio50841_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio50841_track_types,
						R.array.Audio50841_track_files);
				needRefreshAction = playlistExpandable;
			}

			// The spinner shows only while an expansion is running, not for a plain load.
			if (Audio50841_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}
		else {
			// Expandable track lists go through the manager; others are built at once from the
			// four resource arrays and shown.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio50841_track_types,
					R.array.Audio50841_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;

				// A saved playlist is accepted if it's less than a day old, unless track info
				// is being restored.
				long maxAgeMillis;

				if (showingTrackInfo || pendingTrackInfoItem != null) {
					maxAgeMillis = 0;
				}
				else {
					// 24 * 60 * 60 * 1000 = 86,400,000 ms.
					maxAgeMillis = 24 * 60 * 60 * 1000;
				}

				loadPlaylist(maxAgeMillis);
			}
			else {
				PlaylistBuilder builder = new PlaylistBuilder(this);

				playlist = builder.setName("Audio50841/playlist_405191_387549_50841")
						.addTracks(this, R.array.Audio50841_track_files, R.array.Audio50841_track_titles,
								R.array.Audio50841_track_descriptions, R.array.Audio50841_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode())
						.setOwner(this.getClass().getName()).build();

				refreshList(listView);
			}
		}

		// Let the volume buttons control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this);
		ThemeApplier.apply(this);

		// The rotation is read once here; it stays -1 when no display is returned.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotationValue = display.getRotation();
		}
	}

	/**
	 * Sets up the long list-click context menu.
	 * 
	 * @param menu
	 *            The ContextMenu being built.
	 * @param view
	 *            The view for which the context menu is being built.
	 * @param menuInfo
	 *            Extra information about the item for which the context menu should be shown.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// Items are added only for a valid playlist index. Each uses its group as the action and
		// the adapter row as its id, which onContextItemSelected offsets again. The ringtone item
		// also needs a voice-capable device.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Offset the position because the adapter may only hold part of the playlist.
		int itemPosition = info.position + playlistOffset;

		if (playlist != null && playlist.isValidIndex(itemPosition)) {
			AudioItem audioItem = playlist.getItem(itemPosition);

			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getDisplayName());

				// Track info is offered only when the item exists.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isVoiceCapable()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Constructs the about, track info and "getting track info" dialogs.
	 * 
	 * @param id
	 *            Dialog ID.
	 * @return The new dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		LayoutInflater layoutInflater;

		switch (id) {
		// The inflated view is kept in trackInfoView because onCreateDialog runs once per id,
		// while onPrepareDialog fills that same view each time the dialog is shown.
		case DIALOG_TRACK_INFO:
			layoutInflater = LayoutInflater.from(this);
			trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);

			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView);
			builder.setPositiveButton(android.R.string.ok, new ClearDialogOnClick(this));

			builder.setOnCancelListener(new ClearDialogOnCancel(this));
			dialog = builder.create();

			break;
		case DIALOG_GETTING_TRACK_INFO:
			// Indeterminate spinner; cancelling it runs CancelTrackInfoOnCancel.
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setOnCancelListener(new CancelTrackInfoOnCancel(this));
			break;
		case DIALOG_ABOUT:
			dialog = AboutDialog.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Builds the options menu.
	 * 
	 * @param menu
	 * @return
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();

				shareActionProvider.a("share_history.xml");
				shareActionProvider.a(buildShareIntent());
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item stays only for expandable playlists; a spinner requested before the
		// menu existed is shown now through progressPending.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showProgressAction();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);

		super.onDestroy();
		// The ticker is stopped and a running info lookup cancelled when the activity is
		// destroyed.
		progressTimer.stop();

		AudioService audioServiceLocal = audioService;

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		pendingTrackInfoItem = null;
		audioService = null;

		// The drawables are detached from the background image before the reference is dropped.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Plays the clicked track.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Offset the position because the adapter may only hold part of the playlist.
		int itemIndex = playlistOffset + position;

		// The offset row becomes the playlist index; negative results are ignored.
		if (itemIndex >= 0) {
			playTrack(itemIndex);
		}

		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Handle the menu
	 * 
	 * @param item
	 *            one of the items of the options menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shuffle items are not marked consumed, so they also reach ActionBarHelper and the
		// superclass; repeat items count as consumed only when a playlist exists.
		boolean consume2 = false;

		int id = item.getItemId();

		switch (id) {
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				consume2 = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				consume2 = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				consume2 = true;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			consume2 = true;
			break;

		case R.id.refresh:
			// The list position is saved first so that refreshList can restore it after the
			// expansion.
			savePlaylistState();

			expandPlaylist();

			consume2 = true;
			break;

		case R.id.stop:
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(serviceIntent);
			}
			consume2 = true;
			break;

		case R.id.share:
			startActivity(buildShareIntent());

			consume2 = true;
			break;
		}

		if (consume2 || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
			return true;
		}

		return false;
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);

		super.onPause();

		// The list position, player state and current track are saved each time the screen leaves
		// the foreground.
		savePlaylistState();

		retainingConfig = false;
	}

	/**
	 * Prepares one of the dialogs created using {@link #onCreateDialog(int)}.
	 * 
	 * @param id
	 *            Dialog ID.
	 * @param dialog
	 *            The dialog to prepare.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		TextView textView;

		switch (id) {
		case DIALOG_TRACK_INFO:
			// Fields are filled only when showingTrackInfo is set. Each optional field hides its
			// heading, line and text when empty, and a missing title shows the 'no title' text.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					View reusableView;

					textView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							textView.setText(trackInfoTitle);
						}
						else {
							textView.setText(getString(R.string.track_has_no_title));
						}
					}

					reusableView = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);

					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (reusableView != null) {
							reusableView.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (reusableView != null) {
							reusableView.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}

					reusableView = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);

					TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (reusableView != null) {
							reusableView.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (reusableView != null) {
							reusableView.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}

					reusableView = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);

					TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (reusableView != null) {
							reusableView.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (reusableView != null) {
							reusableView.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}

					reusableView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);

					TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (reusableView != null) {
							reusableView.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (reusableView != null) {
							reusableView.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}

					reusableView = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);

					TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (reusableView != null) {
							reusableView.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted to the scroll view so it runs after this pass, once the
								// description text is set.
								scrollView.post(new ScrollToPositionRunnable4(this, scrollView));
							}
						}
					}
					else {
						if (reusableView != null) {
							reusableView.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
		case DIALOG_GETTING_TRACK_INFO:
			// Live streams get a metadata task on their URL; assets are read through an
			// AssetFileDescriptor; other items use a URL load task. Each task is kept in infoTask
			// so onDestroy can cancel it.
			AudioItem audioItem = pendingTrackInfoItem;
			if (audioItem != null) {
				if (audioItem.getSource().isLiveStream()) {
					pendingTrackInfoItem = audioItem;
					ShowMetadataCallback callback = new ShowMetadataCallback(this, audioItem);
					TrackInfoAsyncTask infoAsyncTask = new TrackInfoAsyncTask(callback);
					infoTask = infoAsyncTask;
					infoAsyncTask.execute(new String[] { audioItem.getPath() });
				}
				else {
					pendingTrackInfoItem = audioItem;
					ShowTrackInfoCallback callback = new ShowTrackInfoCallback(this, audioItem);

					if (audioItem.isAsset()) {
						MetadataAsyncTask metadataAsyncTask = new MetadataAsyncTask(callback);
						infoTask = metadataAsyncTask;

						try {
							String useItem = audioItem.getPath();
							String assetsFolderPath = playlist != null ? playlist.getFolder() : null;

							if (assetsFolderPath != null && !"".equals(assetsFolderPath)) {
								// Example: folder 'audio' and path 'a.mp3' open 'audio/a.mp3' in
								// the assets.
								useItem = assetsFolderPath + "/" + useItem;
							}

							metadataAsyncTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(useItem) });
						}
						catch (IOException ex) {
							ex.printStackTrace();
							infoTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ShowEmptyInfoRunnable(this, audioItem));
							}
						}
					}
					else {
						UrlLoadTask loadTask = new UrlLoadTask(callback);
						infoTask = loadTask;

						loadTask.execute(new String[] { audioItem.getPath() });
					}
				}
			}
			else {
				// With no item to look up, ShowInfoErrorRunnable is posted.
				if (uiHandler != null) {
					uiHandler.post(new ShowInfoErrorRunnable(this));
				}
			}

			break;
		}
	}

	/**
	 * Checks the current shuffle and repeat modes in the options menu.
	 * 
	 * @param menu
	 * @return
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu shuffleModeSubMenu = shuffleModeItem.getSubMenu();
			if (shuffleModeSubMenu != null) {
				MenuItem shuffleModeOffItem;
				// Each time the menu opens, the radio items matching the stored modes are checked;
				// a repeat mode outside the three cases checks OFF.
				PlaylistMode shuffleMode = getShuffleMode();

				if (shuffleMode == PlaylistMode.SEQUENTIAL) {
					shuffleModeOffItem = shuffleModeSubMenu.findItem(R.id.shuffle_mode_off);
				}
				else {
					shuffleModeOffItem = shuffleModeSubMenu.findItem(R.id.shuffle_mode_on);
				}

				if (shuffleModeOffItem != null) {
					shuffleModeOffItem.setChecked(true);
				}
			}
		}

		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatModeSubMenu = repeatModeItem.getSubMenu();
			if (repeatModeSubMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int resId;

				switch (repeatMode) {
				case OFF:
					resId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					resId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					resId = R.id.repeat_mode_all;
					break;
				default:
					resId = R.id.repeat_mode_off;
					break;
				}

				MenuItem radioButton = repeatModeSubMenu.findItem(resId);
				if (radioButton != null) {
					radioButton.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists react here: an EXPANDED status expands again, SAVED reloads a
		// saved copy up to a day old, and any other status does nothing.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio50841_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000); // 1 day
			}
		}
	}

	/**
	 * Saved list position.
	 */
	private Parcelable listState;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is held until onResume, which runs after this call and applies it once.
		listState = savedInstanceState.getParcelable("listState");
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
	public Object onRetainNonConfigurationInstance() {
		// Marks that the instance is being retained across a configuration change.
		retainingConfig = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the list position.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Save the AudioItem whose track info is still being fetched.
		if (pendingTrackInfoItem != null) {
			outState.putParcelable(AUDIO_ITEM_PARCELABLE, pendingTrackInfoItem);
		}

		outState.putBoolean(SHOWING_TRACK_INFO_BOOLEAN, showingTrackInfo);

		// The scroll offset is written only while the dialog shows details; otherwise onCreate
		// reads the default 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				int scrollY = scrollView.getScrollY();
				trackInfoScrollY = scrollY;
				outState.putInt(TRACK_INFO_SCROLL_Y_INT, trackInfoScrollY);
			}
		}

		outState.putString(TRACK_INFO_TITLE_STRING, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_STRING, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_STRING, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_STRING, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_STRING, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_STRING, trackInfoDescription);

		outState.putBoolean(START_PROGRESS_FLAG, progressPending);
		outState.putBoolean(NEED_REFRESH_ACTION_FLAG, needRefreshAction);
		outState.putBoolean(PLAYLIST_EXPANDABLE_FLAG, playlistExpandable);

		outState.putString(STATUS_TEXT_STRING, statusText);
	}

	/**
	 * Binds the {@link AudioService} and registers the broadcast receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		// Read again on every start, so a preference change takes effect the next time the screen
		// starts.
		sourceType = PodcastPreferences.getPlaybackMode(this);

		// Service binding

		if (!serviceConnected && !bindRequested) {
			// bindRequested stops a second bind while the first connection is pending; onStop
			// clears it after unbinding a connected service.
			bindRequested = true;

			Intent serviceIntent = new Intent("application.khassida.touba.com.audio.action.START", null, this, AudioService.class);

			serviceIntent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);

			bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound on each start while cacheBound is false; this method does not
		// set the flag itself.
		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		// Receiver binding

		if (audioServiceReceiver == null) {
			// The filter holds the five actions that AudioServiceReceiver checks.
			IntentFilter intentFilter = new IntentFilter("application.khassida.touba.com.broadcast.STATE_CHANGED");

			intentFilter.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
			intentFilter.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
			intentFilter.addAction("application.khassida.touba.com.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio50841$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");

			intentFilter.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio50841$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"application.khassida.touba.com.Audio50841.PlaylistManager.broadcast.PLAYLIST_LOADED");

			intentFilter.addAction("application.khassida.touba.com.Audio50841.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("application.khassida.touba.com.Audio50841.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("application.khassida.touba.com.Audio50841.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("application.khassida.touba.com.Audio50841.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio50841$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		if (cacheServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
			intentFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
			cacheServiceReceiver = new Audio50841$AudioCacheServiceReceiver();
			cacheServiceReceiver.activity = this;
			registerReceiver(cacheServiceReceiver, intentFilter);
		}

		// syncSeekBar disables the bar when no service is bound or it holds another playlist.
		syncSeekBar();
	}

	/**
	 * Saves the playlist if needed, unbinds the service and unregisters the receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Saves only expandable playlists, and only when the manager is not already saving or
		// expanding.
		if (playlistExpandable && !Audio50841_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}

		// Unbinds only a connected service and resets both flags so onStart binds again.
		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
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

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Clear the UI hooks so that they are looked up again when needed.
		trackTitleView = null;
		seekBar = null;

		// The spinner is removed because the expand result can no longer reach the receiver that
		// was just unregistered.
		hideProgressAction();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Constructs a {@link Intent#ACTION_SEND} intent with a {@link Intent#EXTRA_TEXT} string.
	 * 
	 * @return An intent with nonempty text.
	 */
	private Intent buildShareIntent() {
		Intent shareIntent;
		String shortTitle = "";
		AudioItem audioItem;

		// Prefers the service's now-playing text when it has media, adding the path for a remote
		// item; otherwise describes the activity's current item; with neither, it falls back to
		// the theme name. Example: now playing 'Song' from a remote path 'p' gives the
		// listening_to text for 'Song' followed by ' p'.
		if (audioService != null && audioService.hasMedia()) {
			String temp = audioService.getNowPlayingText();

			// The 'no track' text is not shared.
			if (temp != null && temp.length() > 0 && !temp.equals(getString(R.string.no_track))) {
				shortTitle = getString(R.string.listening_to, temp);
			}

			audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.isRemote()) {
				if (shortTitle.length() > 0) {
					shortTitle += " ";
				}

				shortTitle += audioItem.getPath();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shortTitle = describeItem(playlist.getCurrentItem());
		}

		if (shortTitle.length() == 0) {
			shortTitle = getString(R.string.listening_to, ActionBarHelper.getThemeName(this, themeId));
		}

		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shortTitle);

		return shareIntent;
	}

	/**
	 * Shows a progress indicator in place of the refresh action, or remembers to do so once the
	 * options menu exists.
	 */
	private void showProgressAction() {
		// Before onCreateOptionsMenu sets refreshItem, the request is only remembered in
		// progressPending.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	/**
	 * Restores the refresh action.
	 */
	final void hideProgressAction() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}

		// Cleared so that a later menu build does not bring the spinner back.
		progressPending = false;
	}

	/**
	 * Updates the seek bar, time labels and play/pause buttons from the audio service.
	 */
	final void syncSeekBar() {
		// Always looked up again, since onStop sets the field to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		int progressMax;
		int progressCurrent;
		int progressDuration;
		boolean serviceActive;

		if (seekBar != null) {
			// The bar is enabled only while the service holds this screen's playlist.
			serviceActive = audioService != null && isServicePlaying();

			seekBar.setEnabled(serviceActive);

			if (serviceActive) {
				if (audioService.hasMedia()) {
					// The max is the duration, so positions from the service and from
					// POSITION_CHANGED map straight onto the bar.
					progressMax = audioService.getDuration();

					seekBar.setMax(progressMax);

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					progressCurrent = audioService.getPosition();

					// A position of -1 shows as 0:00, and so does a duration of -1.
					if (progressCurrent != -1) {
						seekBar.setProgress(progressCurrent);
						setCurrentTime(TimeFormatter.format(progressCurrent));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					progressDuration = audioService.getDuration();

					if (progressDuration != -1) {
						setTotalTime(TimeFormatter.format(progressDuration));
					}
					else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						// The first progress update is posted one second later, and only while the
						// service is actually playing.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}

				// A new listener is attached on every sync, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new PlayerSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Asks the playlist manager to save {@link #playlist}.
	 */
	final void savePlaylist() {
		Intent serviceIntent = new Intent("application.khassida.touba.com.Audio50841.PlaylistManager.action.SAVE", null, this,
				Audio50841_PlaylistManager.class);
		serviceIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);

		// The playlist reaches the manager through its static current playlist, not the intent, so
		// it must be set before the service starts.
		Audio50841_PlaylistManager.setCurrentPlaylist(playlist);

		startService(serviceIntent);
	}

	private void savePlaylistState() {
		// Save index and top position.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);

		// top is the first visible row's pixel offset from the list top, or 0 when no row is laid
		// out; refreshList passes both values to setSelectionFromTop.
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences settings = getPreferences(MODE_PRIVATE);

		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// Stores the player state by enum name and the current index, which is -1 when
					// there is none.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	final boolean isServicePlaying() {
		// True when both exist and the service's playlist isSameAs this screen's, whatever the
		// player state.
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	private boolean isVoiceCapable() {
		// Defaults to true when no TelephonyManager is returned; a PHONE_TYPE_NONE device counts
		// as not capable.
		boolean capable = true;
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		if (manager != null) {
			capable = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}

		return capable;
	}

	/*
	 * Package-level helpers for the connection, callback and runnable classes bound to this screen.
	 */

	/** The track the audio service is put on when this screen connects: none, so it keeps its own. */
	static int getPlaylistModeValue() {
		return -1;
	}

	/** Without the seek bar there is nothing to update; syncSeekBar looks it up again. */
	static void refreshPlayerView() {
	}

	void handleCacheDisconnect() {
		// Forgets the cache service when its connection drops, so isCached returns false and cache
		// actions fall back to intents.
		cacheService = null;
	}

	void autoSelectPending() {
		// Runs refreshList again, which starts track 0 if pendingAutoSelect is set and a service
		// is now available.
		refreshList(getListView());
	}

	void autoLoadPlaylist() {
		// Clears the flag so refreshList does not start a track on its own.
		pendingAutoSelect = false;
	}

	/** The lookup is over: no item is waiting for its track info. */
	void clearTrackInfo() {
		pendingTrackInfoItem = null;
	}

	void resetTrackInfoFlags() {
		// Drops the reference to the info task that has ended.
		infoTask = null;
	}

	/** A new track info dialog opens at its top. */
	void showTrackInfoFields() {
		trackInfoScrollY = 0;
	}
}
