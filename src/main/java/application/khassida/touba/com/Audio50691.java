/*
 * Drives a playlist screen. It shows the tracks in a list, sends play, pause, stop, previous and
 * next requests to an audio service as intents, and keeps the seek bar, time labels, title and
 * play/pause buttons in step with that service. The playlist is built straight from resource
 * arrays, or, when it is expandable, through a playlist manager service that loads, expands and
 * saves it and answers with broadcasts that Audio50691$PlaylistManagerReceiver handles. onStart
 * binds the audio and cache services and registers four receivers, and onStop undoes all of it.
 * Shuffle and repeat modes live in shared preferences and are copied onto both this screen's
 * playlist and the service's. The receivers and helper classes read and write the package-visible
 * fields directly, so those fields are state shared with them.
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
 * Besides being the list screen, it is the click listener for its own controls: onCreate registers
 * it on the play, pause, previous and next buttons and on the shuffle and repeat indicator boxes,
 * and onClick dispatches on the view id.
 */
public class Audio50691 extends SherlockListActivity
	implements View.OnClickListener
{
	/**
	 * -1 means the theme has not been resolved yet. onCreate asks ActionBarHelper.getThemeIndex
	 * only while the field still holds -1, and later calls pass the stored index to the action bar
	 * and share-text helpers.
	 */
	int themeIndex = -1;
	/**
	 * Overwritten from PodcastPreferences.getPlaybackMode on every onStart, so STREAM only holds
	 * before the first start.
	 */
	private PlaybackMode sourceType = PlaybackMode.STREAM;

	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing. The receivers
	 * compare it with the no_track string to decide whether to blank the title, and it is saved
	 * and restored under "StatusText".
	 */
	String statusText;
	/**
	 * If a task is set here, onStop cancels it and clears the field.
	 */
	private CacheRefreshTask2 loadTask;
	/**
	 * True when the playlist has to come through the playlist manager instead of being built
	 * directly. onRestart reloads and onStop saves only when it is set, and it is kept across
	 * recreation under "PlaylistIsExpandable".
	 */
	private boolean playlistExpandable;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item or removes it. It is saved under
	 * "NeedRefreshAction".
	 */
	private boolean refreshNeeded;
	/**
	 * True means progress was asked for while refreshItem was still null. onCreateOptionsMenu
	 * applies it once the item exists. It is saved under "StartProgressWhenActionReady" so that a
	 * request made during recreation is not lost.
	 */
	private boolean progressShowing;
	/**
	 * When set, the next refreshList with a playlist and a bound service may start track 0 and
	 * then clears it, so one request causes at most one start. onCreate resets it, and
	 * onSelectionRestore clears it without playing.
	 */
	boolean reloadPending;
	private static boolean startupPending = true;
	/**
	 * Tells onPrepareDialog to fill the track info dialog and tells onSaveInstanceState to store
	 * its scroll offset.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog. It is saved with the instance state and set back to
	 * 0 by updateTrackInfoView, so a newly opened dialog starts at its top.
	 */
	int trackInfoScrollY;
	/**
	 * These six fields hold the fetched track details shown by dialog 2. A null or empty value
	 * hides that field's heading, divider line and text. They are saved and restored through the
	 * instance-state bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details are being fetched. It is set before showDialog(3), read by
	 * onPrepareDialog to choose the lookup, and saved under "GettingTrackInfo" so a recreated
	 * screen treats the lookup as still running. resetLoadingState clears it.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Running lookup task. onPrepareDialog sets it, resetInfoState clears it, and onDestroy
	 * cancels it.
	 */
	TrackInfoTask infoTask;
	/**
	 * Set true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean changingConfiguration;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null again whenever that item is
	 * removed. This is why show and hide progress check it.
	 */
	private MenuItem refreshItem;

	/**
	 * The screen's current playlist. The playlist manager receiver replaces it on PLAYLIST_LOADED
	 * and PLAYLIST_EXPANDED, and it stays null while an expandable list is still loading, so most
	 * users check it for null.
	 */
	Playlist playlist;
	/**
	 * Added to a list position to get a playlist index in the click and context-menu handlers. For
	 * example, with an offset of 0, row 4 is playlist item 4.
	 */
	private int listOffset;
	/**
	 * Package-visible because the audio service receiver makes it visible again when it stops the
	 * ticker.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;

	/**
	 * Static, so one helper is shared by every instance of this screen. onCreate uses it to
	 * resolve the action bar resource.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Looked up lazily and cached. updatePlayPauseButtons shows exactly one of the two whenever
	 * both are found.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * refreshPlayerState looks it up again on every call, and onStop clears it. Until it is found
	 * again, the receiver skips seek position updates.
	 */
	SeekBar seekBar;
	/**
	 * Not assigned anywhere in this class.
	 */
	RingtoneTask expandTask;

	/**
	 * Each flag gates both adding its entry in onCreateContextMenu and acting on it in
	 * onContextItemSelected. All start true.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Controls only the share item in the options menu. The context-menu share entry follows
	 * shareMenuEnabled.
	 */
	private boolean shareOptionEnabled = true;

	/**
	 * onStart creates and registers each receiver only when its field is null, and onStop
	 * unregisters it and sets the field back to null, so each receiver is registered at most once
	 * at a time.
	 */
	private Audio50691$AudioServiceReceiver audioServiceReceiver;
	private Audio50691$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio50691$SetRingtoneReceiver ringtoneReceiver;
	private Audio50691$AudioCacheServiceReceiver cacheServiceReceiver;
	/**
	 * When this is null, the download and delete actions fall back to sending intents to
	 * AudioCacheService, and isCached answers false. clearCacheState sets it to null.
	 */
	AudioCacheService cacheService;
	boolean suppressUpdates = false;
	/**
	 * -1 until onCreate reads the display rotation.
	 */
	private int lastRotation = -1;

	/**
	 * Null until the service connection supplies it, and null again after onDestroy. Every use
	 * checks it for null except previous() and next(), which reach it only after isPlaylistPlaying
	 * has checked it.
	 */
	AudioService audioService;
	/**
	 * bindRequested stops onStart and playTrack from calling bindService a second time before
	 * serviceBound is set. onStop clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Marks the cache service as bound. onStart binds it while the flag is false, and onStop
	 * unbinds it and clears the flag while it is true.
	 */
	boolean serviceFlag;

	// Posts track info results to the UI thread.
	private final Handler mainHandler = new Handler();

	/**
	 * The audio service receiver stops it when playback prepares, stops or plays, and starts it
	 * when playback pauses. It also restarts after a reload into a paused state, and onDestroy
	 * stops it.
	 */
	ProgressTicker timeUpdater = new ProgressTicker(new PlaybackTickListener2(this));

	/**
	 * refreshPlayerState posts this on the seek bar 1000 ms later, but only while the service
	 * reports it is playing.
	 */
	Runnable seekUpdater = new ProgressRunnable2(this);

	/** The list view state saved with the instance state, restored in
	 * onResume(). */
	private Parcelable listState;

	/** Defines callbacks for service binding, passed to bindService(). */
	private ServiceConnection audioConnection = new PlaybackServiceConnection2(this);

	/**
	 * The same instance passed to bindService in onStart must be passed to unbindService in
	 * onStop.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection4(this);

	/** Builds the share text for the specified item. */
	private String buildNowPlayingText(AudioItem item)
	{
		// Builds the text as the friendly name plus non-empty details in parentheses. For example,
		// a name of "A", an empty second title, "B" and "C" gives "A (B, C)". A streaming item
		// then gets a space and its URI. Every result, even for a null item, is passed through
		// listening_to.
		String text = "";
		if (item != null)
		{
			String title = item.getFriendlyName();
			// With no friendly name, the URI alone is used, or an empty string when the URI is
			// null or empty. The streaming suffix is added only in the named branch.
			if (title != null && title.length() > 0)
			{
				String second = item.getFriendlyTitle2();
				String third = item.getFriendlyTitle3();
				String fourth = item.getFriendlyTitle4();

				boolean showSecond = second != null && second.length() > 0;
				boolean showThird = third != null && third.length() > 0;
				boolean showFourth = fourth != null && fourth.length() > 0;
				boolean showDetails = showSecond || showThird || showFourth;

				text = title;

				// Add line-specific details.
				if (showDetails)
				{
					// Parentheses are added only when at least one detail is non-empty. Details
					// are joined with ", " in the order second, third, fourth, and empty ones are
					// skipped. For example, only the fourth gives "A (D)".
					text += " (";

					if (showSecond)
					{
						text += second;
						if (showThird)
						{
							text += ", " + third;
						}

						if (showFourth)
						{
							text += ", " + fourth;
						}
					}
					else if (showThird)
					{
						text += third;
						if (showFourth)
						{
							text += ", " + fourth;
						}
					}
					else if (showFourth)
					{
						text += fourth;
					}

					text += ")";
				}

				// Streaming items carry their URI so that the shared text points at the stream
				// itself.
				if (item.getIsStreaming())
				{
					if (text.length() > 0)
						text += " ";
					text += item.getUri();
				}
			}
			else
			{
				text = item.getUri();
				if (text != null && text.length() > 0)
				{
					text = item.getUri();
				}
				else
				{
					text = "";
				}
			}
		}

		// The assembled text is the format argument of listening_to. For example, "A (B)" fills
		// that string's placeholder.
		text = getString(R.string.listening_to, text);

		return text;
	}

	/** Sets the specified track as a ringtone, notification sound or alarm sound. */
	private void setAsRingtone(int position, int type)
	{
		// Get the audio item to use.
		AudioItem item = null;
		// Only a "mounted" external storage state is accepted. Any other state shows a toast that
		// names the requested type.
		if ("mounted".equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				// An invalid position leaves item null, which leads to the
				// error_could_not_get_selected_item toast below.
				if (playlist.isValidIndex(position))
				{
					item = playlist.getItem(position);
				}

				if (item != null)
				{
					// Live streams cannot be used as sounds, so they only show a toast naming the
					// type.
					if (item.getType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
							getRingtoneTypeName(type)), Toast.LENGTH_LONG)
							.show();
					}
					else
					{
						// Only the ringtone type needs telephony. Notification and alarm sounds
						// are allowed on devices without a phone.
						if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						}
						else
						{
							Context context = this;
							// The copying and assignment happen in SetRingtoneService. It answers
							// with RINGTONE_SET or ERROR broadcasts, which
							// Audio50691$SetRingtoneReceiver receives without changing the UI.
							Intent intent = new Intent(context, SetRingtoneService.class);
							intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
							intent.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG)
						.show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
				getRingtoneTypeName(type)), Toast.LENGTH_LONG)
				.show();
		}
	}

	/** Tells the playlist manager service to load the saved playlist. */
	private void loadPlaylist(long maxAgeMilliseconds)
	{
		// Asks the playlist manager to load the saved file, the same file name used by
		// savePlaylist and expandPlaylist. The answer comes back as PLAYLIST_LOADED, which
		// installs the list, or PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
		Intent intent = new Intent("application.khassida.touba.com.Audio50691.PlaylistManager.action.LOAD", null, this,
			Audio50691_PlaylistManager.class);
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio50691_playlist.json");
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}

	/**
	 * The first call creates the adapter, and later calls hand the current playlist to the same
	 * adapter so the list keeps its adapter. A null list does nothing at all, including no pending
	 * playback.
	 */
	void refreshList(final ListView list)
	{
		if (list != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(
					this, playlist,	R.layout.audio_list_row_audio50691));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			// Restore the scroll position.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				// Reads the listIndex and listTop values that saveListPosition writes. Defaults of
				// 0 put the list at its top. The position is applied to getListView(), not to the
				// parameter.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Start playing if a playback request was pending.
			if (reloadPending && playlist != null && audioService != null)
			{
				// True when the service is already working on this playlist.
				boolean hasTrack = playlist.isRelatedTo(
					audioService.getPlaylist());

				// Starts from track 0 when the service is stopped, or when it is paused on another
				// playlist. A pause on this same playlist is left alone, so the user can resume
				// where they were.
				if (audioService.getIsStopped() ||
					(audioService.getIsPaused() && !hasTrack))
				{
					// Move to the first song.
					playTrack(0);
				}
				// Cleared whether or not playback started, so a request that finds the service
				// busy is dropped and not retried.
				reloadPending = false;
			}
		}
	}

	/** Updates the shuffle mode indicator based on the specified mode. */
	void updateShuffleIcon(PlaylistMode playlistMode)
	{
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null)
		{
			// Any mode other than SHUFFLE, including the default branch, shows the "off" image.
			switch (playlistMode)
			{
			case SHUFFLE:
				indicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;

			case SEQUENTIAL:
				indicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;

			default:
				indicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/** Sets shuffle mode (shuffle or non-shuffle) to that of the specified index and
	 * saves it as the default mode to use.
	 *
	 * @param playlistMode One of the PlaylistMode enumeration values.
	 * @param message Status message to show if non-empty.
	 */
	private void setShuffleMode(PlaylistMode playlistMode, String message)
	{
		if (playlist != null)
		{
			// The mode is set before shuffle() so that the new order belongs to the mode just
			// chosen. Turning shuffle off only changes the mode here.
			playlist.setPlaylistMode(playlistMode);

			// Ensure that the playlist is properly shuffled if
			// shuffle mode is on.
			if (playlistMode == PlaylistMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}

		Playlist svcPlaylist = null;
		if (audioService != null)
			svcPlaylist = audioService.getPlaylist();

		if (svcPlaylist != null)
		{
			// The service may hold its own playlist object, so it gets the mode as well.
			svcPlaylist.setPlaylistMode(playlistMode);

			// Shuffle the service's playlist too unless it shares this
			// playlist's order.
			if (playlistMode == PlaylistMode.SHUFFLE &&
				(playlist == null || !svcPlaylist.sharesOrderWith(playlist)))
			{
				// The service list is reshuffled only when there is no local playlist or
				// sharesOrderWith reports false, so that an order already shuffled above is not
				// shuffled a second time.
				svcPlaylist.shuffle();
			}
		}

		updateShuffleIcon(playlistMode);

		// getPlaylistMode and getRepeatMode read from this same preferences file, so the saved
		// value becomes the mode every later read returns.
		SharedPreferences prefs =
			getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				// Save the new playlist mode in the preferences.
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit writes synchronously, so a getPlaylistMode call right after this sees the
				// new value.
				editor.commit();
			}
		}

		// The options-menu path passes null, so those changes show no toast. The indicator-box
		// path passes a message.
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/** Updates the repeat mode indicator based on the specified mode. */
	void updateRepeatIcon(RepeatMode repeatMode)
	{
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null)
		{
			switch (repeatMode)
			{
			case OFF:
				// Unlike the shuffle icon, each of the three modes has its own image. Only an
				// unknown value falls back to "off".
				indicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				indicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				indicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;

			default:
				indicator.setImageDrawable(
					getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/** Sets repeat mode (off one song, all songs) to that of the specified index and
	 * saves it as the default mode to use.
	 *
	 * @param repeatMode The repeat mode to use.
	 * @param message Status message to show if non-empty.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message)
	{
		// The mode goes straight to the service as well as to the local playlist, so playback that
		// is already running follows it.
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);

		updateRepeatIcon(repeatMode);

		SharedPreferences prefs = getSharedPreferences(
			"application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				// Save the new repeat mode in the preferences.
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Created on first use and then reused, so repeated calls update one toast instead of creating
	 * a new one each time.
	 */
	private Toast statusToast = null;

	/** Shows the specified text in a reused toast. */
	private void showToast(String text)
	{
		// Null or empty text shows nothing.
		if (text != null && text.length() > 0)
		{
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null)
			{
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}

	/** Sets the visibility of the play and pause buttons depending on the
	 * specified state.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		// Only show the pause button if this playlist is playing.
		playing = playing && isPlaylistPlaying();

		// For example, if playing is true but the service is on another playlist, the play button
		// stays visible and the pause button is hidden.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			if (playing)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (playing)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/** Gets whether the specified URI has a cached file. */
	boolean isCached(String uri)
	{
		// False when there is no cache service or the URI is null or empty. Otherwise it asks the
		// cache service for the file path and checks whether that file exists on disk.
		return cacheService != null && uri != null && uri.length() > 0 &&
			new File(cacheService.getCacheFilePath(uri)).exists();
	}

	/** Starts playing the selected track. */
	void playTrack(int trackIndex)
	{
		if (playlist != null)
		{
			// The playlist's current index is moved even when the service is unavailable, so the
			// selection still changes.
			playlist.setCurrentIndex(trackIndex);
		}

		// The item comes from the adapter, so a list adapter must already be set and trackIndex is
		// treated as a list position.
		AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null)
		{
			// Set the playlist to use.
			audioService.setPlaylist(playlist);
			// createProgressThread follows setPlaylist here and at every other place that hands a
			// playlist to the service.
			audioService.createProgressThread();
			audioService.setCancelSleepTimer(false);

			// Start playback.
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
				audioService.getClass());
			// The service receives the track index as an extra on its play action.
			intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", trackIndex);
			startService(intent);

			// Cleared so that refreshPlayerState finds the title view missing and sets the title
			// from the service's now-playing text.
			trackTitleView = null;

			// If the service is not bound yet, the same play intent is used to bind it.
			// bindRequested stops onStart from binding again. Once bound, the widgets are
			// refreshed right away.
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				refreshPlayerState();
			}
		}
	}

	/** Hands the specified playlist to the audio service, keeping the
	 * service's current track selected in it.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		// Nothing happens without both a service and a new playlist. When the service has no
		// playlist, the new one is handed over with no index matching.
		if (audioService != null && newPlaylist != null)
		{
			Playlist svcPlaylist = audioService.getPlaylist();

			if (svcPlaylist != null)
			{
				Playlist.prepare();

				// If the playlist is different,
				if (!svcPlaylist.isSameAs((Object)playlist))
				{
					// If the service is playing a playlist unrelated to this one, it returns early
					// and the service keeps its own playlist.
					if (!svcPlaylist.isRelatedTo(newPlaylist))
						return;

					// Use the old playlist to determine the current track.
					int trackIndex = svcPlaylist.getCurrentIndex();
					// The old index is trusted only if it still points at the service's current
					// item. Otherwise the item is searched for in the new list, first as an item
					// and then by URI. For example, if the playing URI was at index 3 and is now
					// at index 5, the new list becomes current at 5.
					if (trackIndex == -1 || !AudioItem.areSame(
						svcPlaylist.getItem(trackIndex),
						audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();
						if (item != null)
						{
							// Get the index of the item in the new playlist.
							trackIndex = newPlaylist.indexOf(item);

							// If the item was not found, search on URI.
							if (trackIndex == -1)
							{
								trackIndex = newPlaylist.indexOfUri(
									item.getUri());
							}
						}
						else
						{
							trackIndex = -1;
						}
					}

					// A -1 from a failed search leaves the new list's current index as it was.
					if (newPlaylist.isValidIndex(trackIndex))
					{
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}

				// Copies the service's player state onto the new list so that its rows show the
				// right state.
				newPlaylist.setPlayerState(audioService.getState());
			}

			// Update the playlist.
			audioService.setPlaylist(newPlaylist);
			audioService.createProgressThread();
		}
	}

	/** Sets the value of the text field that shows the total duration. */
	private void setTotalTimeText(String text)
	{
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null)
		{
			totalTimeView.setText(text);
		}
	}

	private void play()
	{
		// The field is read once into a local variable, so a concurrent reset cannot null it
		// between the check and its use.
		AudioService service = audioService;
		if (service != null)
		{
			// Play from the currently-selected track in the playlist.
			service.setPlaylist(playlist);
			service.createProgressThread();

			Intent intent = new Intent(service.getPlayAction(), null, this,
				service.getClass());
			// Plays from the playlist's current index, or from index 0 when there is no playlist.
			intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX",
				(playlist != null) ? playlist.getCurrentIndex() : 0);
			// Player type 0, the same value onStart uses when it binds the service.
			intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
			startService(intent);
		}
	}

	private void pause()
	{
		AudioService service = audioService;
		if (service != null)
		{
			Intent intent = new Intent(service.getPauseAction(), null, this,
				service.getClass());
			startService(intent);
		}
	}

	private void stop()
	{
		AudioService service = audioService;
		if (service != null)
		{
			Intent intent = new Intent(service.getStopAction(), null, this,
									   service.getClass());
			startService(intent);
		}
	}

	private void previous()
	{
		// When the service plays this playlist, the service changes track. Otherwise only the
		// playlist's current index moves back and the list is redrawn to move the highlight, and
		// nothing starts playing.
		if (isPlaylistPlaying())
		{
			Intent intent = new Intent(audioService.getPreviousAction(), null, this,
				audioService.getClass());
			startService(intent);
		}
		else if (playlist != null)
		{
			playlist.moveToPrevious();
			BaseAdapter adapter;
			adapter = (BaseAdapter)getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
		else
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	private void next()
	{
		if (isPlaylistPlaying())
		{
			Intent intent = new Intent(audioService.getNextAction(), null, this,
				audioService.getClass());
			startService(intent);
		}
		else if (playlist != null)
		{
			// The step is marked with AdvanceReason.MANUAL.
			playlist.moveToNext(AdvanceReason.MANUAL);
			BaseAdapter adapter;
			adapter = (BaseAdapter)getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
		else
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/** Gets the display name of the ringtone type. */
	private String getRingtoneTypeName(int type)
	{
		String text;
		// Only the three RingtoneManager types have names. Any other value throws
		// IllegalArgumentException, and the callers in this class pass only those three.
		switch (type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			text = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			text = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			text = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return text;
	}

	void setCurrentTimeText(String text)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
		{
			currentTimeView.setText(text);
		}
	}

	final void setTrackTitle(String title)
	{
		// statusText is stored before the view lookup, so the saved instance state keeps the title
		// even when the view is not found.
		statusText = title;

		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	final void expandPlaylist()
	{
		// Uses the application context for the intent. The manager answers with PLAYLIST_EXPANDED
		// or ERROR with a status extra, and the receiver hides the progress indicator in both
		// cases.
		Intent intent = new Intent("application.khassida.touba.com.Audio50691.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Audio50691_PlaylistManager.class);

		// A fresh playlist built with the stored shuffle and repeat modes. It is published through
		// the static setCurrentPlaylist before the service starts, so the service can pick it up.
		PlaylistBuilder builder = new PlaylistBuilder(this);

		// Get the current playlist mode and repeat mode.
		Playlist newList =
			builder.setPath("Audio50691/playlist_405191_387549_50691")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName())
				.build();

		// If building fails, a toast is shown and the existing list is refreshed instead. No
		// progress indicator is shown in that case.
		if (newList != null)
		{
			Audio50691_PlaylistManager.setCurrentPlaylist(newList);

			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio50691_track_files);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio50691_track_titles);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio50691_track_descriptions);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio50691_track_types);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME",
				"Audio50691_playlist.json");
			// Asks the manager to save the list after expanding it, so a later loadPlaylist can
			// read it back.
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
			startService(intent);

			// Show some type of status indicator.
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG)
				.show();

			// Show the old list.
			refreshList(getListView());
		}
	}

	/** Gets the current repeat mode. */
	final RepeatMode getRepeatMode()
	{
		// Reads REPEAT_MODE from preferences, with OFF as the default. valueOf either returns a
		// constant or throws for an unknown name, so the fallback below runs only when
		// getSharedPreferences returns null.
		RepeatMode repeatMode = null;
		SharedPreferences prefs =
			getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
			repeatMode = RepeatMode.valueOf(
				prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));

		if (repeatMode == null)
		{
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}

		return repeatMode;
	}

	/** Gets the current playlist mode (sequential or shuffle). */
	final PlaylistMode getPlaylistMode()
	{
		// Get the playback mode that the user wants.
		PlaylistMode playlistMode = null;
		// The same pattern as getRepeatMode: PLAYLIST_MODE with a default of SEQUENTIAL, and the
		// fallback runs only when there are no preferences.
		SharedPreferences prefs =
			getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
			playlistMode = PlaylistMode.valueOf(
				prefs.getString("PLAYLIST_MODE",
					PlaylistMode.SEQUENTIAL.name()));

		if (playlistMode == null)
		{
			if (playlist != null)
				playlistMode = playlist.getPlaylistMode();
			else if (audioService != null)
				playlistMode = audioService.getPlaylistMode();
			else
				playlistMode = PlaylistMode.SEQUENTIAL;
		}

		return playlistMode;
	}

	/** Saves the scroll position of the playlist. */
	private void saveListPosition()
	{
		// Get the index of the first visible item.
		int index = getListView().getFirstVisiblePosition();

		// Get the vertical offset of that list item.
		View v = getListView().getChildAt(0);
		// Pixel offset of the first visible row, so the list can be restored partly scrolled. It
		// is 0 when the list has no children.
		int top = (v == null) ?	0 : v.getTop();

		// Save the list position in the preferences.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null)
				{
					// Also records the playlist's player state and current track. This requires
					// getPlayerState() to be non-null.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/** Gets whether the audio service is using this activity's playlist. */
	final boolean isPlaylistPlaying()
	{
		// True whenever the service's playlist is related to this one, whatever its state, so a
		// paused or stopped service on this playlist still counts. The receivers rely on this to
		// ignore other playlists' events.
		final boolean playing = (audioService != null && playlist != null &&
			playlist.isRelatedTo(audioService.getPlaylist()));
		return playing;
	}

	private boolean hasPhoneService()
	{
		TelephonyManager telephony =
			(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// A missing telephony manager also counts as having phone service. Only a manager that
		// reports PHONE_TYPE_NONE gives false.
		return (telephony == null ||
			telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	private Intent createShareIntent()
	{
		// The text is chosen in order from the service's now-playing text, then the playlist's
		// current item, then the screen title.
		String text = "";

		if (audioService != null && audioService.hasTrack())
		{
			// Suggest the current item.
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 &&
				!nowPlaying.equals(getString(R.string.no_track)))
			{
				// The no_track placeholder is never shared as if it were a title.
				text = getString(R.string.listening_to, nowPlaying);
			}

			// Add the URI of a streaming item.
			AudioItem item = audioService.getCurrentItem();
			// As in buildNowPlayingText, a streaming item appends its URI after a space.
			if (item != null && item.getIsStreaming())
			{
				if (text.length() > 0)
					text += " ";

				text += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			// The audio service has no track, so use the details of the
			// playlist's current item.
			text = buildNowPlayingText(playlist.getCurrentItem());
		}

		// There may be no current track, or no details for the current track.
		// In that case, use a generic text.
		if (text.length() == 0)
		{
			// The generic text uses the action bar title for the current theme index.
			text = getString(R.string.listening_to,
				ActionBarHelper.getTitleText(this, themeIndex));
		}

		// A plain-text ACTION_SEND intent. Callers either start it directly or give it to the
		// share provider.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);

		return intent;
	}

	private void showRefreshProgress()
	{
		// If the menu item does not exist yet, it only records the request in progressShowing, and
		// onCreateOptionsMenu calls this again once refreshItem is set.
		if (refreshItem != null)
		{
			refreshItem.setActionView(
				R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		}
		else
		{
			progressShowing = true;
		}
	}

	final void hideRefreshProgress()
	{
		// Clearing the action view restores the normal refresh icon. The pending flag is dropped
		// either way.
		if (refreshItem != null)
			refreshItem.setActionView(null);
		progressShowing = false;
	}

	/** Synchronizes the player widgets with the current playback state. */
	final void refreshPlayerState()
	{
		// The seek bar is looked up on every call because onStop sets it to null.
		seekBar =
			(SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			// The bar is disabled unless the service is working on this playlist, so dragging it
			// cannot seek another playlist's track.
			if (audioService == null ||
				!isPlaylistPlaying())
				seekBar.setEnabled(false);
			else
			{
				seekBar.setEnabled(true);

				// Update the position and progress bar.
				if (audioService.hasTrack())
				{
					// The bar's maximum is the track duration, so progress values are positions on
					// the same scale.
					seekBar.setMax(audioService.getDuration());

					// Show the track title if it isn't shown yet.
					if (trackTitleView == null)
					{
						// Fills the title only when the view has not been looked up yet, for
						// example after playTrack or onStop cleared it.
						setTrackTitle(audioService.getNowPlayingText());
					}

					int time = audioService.getCurrentPosition();

					// A position of -1 means none is known, and it is shown as 0 with "0:00".
					if (time != -1)
					{
						// Update the position on the seek bar and the
						// progress text.
						seekBar.setProgress(time);
						setCurrentTimeText(TimeFormatter.format(time));
					}
					else
					{
						// Update the position on the seek bar and the
						// progress text.
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					time = audioService.getDuration();
					// An unknown duration, shown as -1, also reads "0:00".
					if (time != -1)
					{
						setTotalTimeText(TimeFormatter.format(time));
					}
					else
					{
						setTotalTimeText("0:00");
					}

					if (audioService.getIsPlaying())
					{
						// The updater is posted once, 1000 ms later, and only while the service is
						// playing.
						seekBar.postDelayed(seekUpdater, 1000L);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				// A new listener is attached on each refresh.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

				// The buttons follow the service's own playing flag, which updatePlayPauseButtons
				// also checks against this playlist.
				updatePlayPauseButtons(audioService.getIsPlaying());
			}
		}
	}

	final void savePlaylist()
	{
		// Publishes the playlist through the static setCurrentPlaylist before starting the save,
		// using the same file name as loadPlaylist. The manager answers with PLAYLIST_SAVED, which
		// the receiver ignores.
		Intent intent = new Intent("application.khassida.touba.com.Audio50691.PlaylistManager.action.SAVE", null, this,
									Audio50691_PlaylistManager.class);
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio50691_playlist.json");
		Audio50691_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onBackPressed()
	{
		// The hook runs before the default back handling.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(final View view)
	{
		if (view != null)
		{
			switch (view.getId())
			{
			case R.id.play:
				play();
				break;

			case R.id.pause:
				pause();
				break;

			case R.id.stop:
				stop();
				break;

			case R.id.prev:
				previous();
				break;

			case R.id.next:
				next();
				break;

			case R.id.indicator_shuffle_box:
				// The toggle is based on the stored preference, not on the playlist's own mode.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setShuffleMode(PlaylistMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
				else
					setShuffleMode(PlaylistMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
				break;

			case R.id.indicator_repeat_box:
				// Change to the next repeat mode (last item loops to first).
				RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
				// step.
				switch (repeatMode)
				{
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
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled;

		// The item id is the row position that onCreateContextMenu used as the id. An id of -1
		// goes straight to the superclass.
		int id = item.getItemId();
		if (id != -1)
		{
			// The position becomes a playlist index, the same mapping used by onListItemClick.
			id += listOffset;
			// Group ids pick the action: 1 to 3 set sounds, 4 shares, 6 shows track info, and the
			// 11 to 19 groups are playback and cache actions.
			switch (item.getGroupId())
			{
			case 1:
				// Set as ringtone.
				if (ringtoneMenuEnabled)
				{
					setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				// Set as notification sound.
				if (notificationMenuEnabled)
				{
					setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				// Set as alarm sound.
				if (alarmMenuEnabled)
				{
					setAsRingtone(id, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				// Share.
				if (shareMenuEnabled)
				{
					Intent intent = null;

					// Use the track title and details.
					if (playlist != null)
					{
						// getItem's result is checked for null, so a stale position ends in a
						// toast instead of a share.
						AudioItem item2 = playlist.getItem(id);
						if (item2 != null)
						{
							String text = buildNowPlayingText(item2);
							if (text.length() == 0)
							{
								text = getString(R.string.listening_to,
									ActionBarHelper.getTitleText(this, themeIndex));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else
						{
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG)
								.show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null)
						startActivity(intent);
				}
				break;

			case 6:
				// Track info.
				if (playlist != null)
				{
					AudioItem playlistItem = playlist.getItem(id);
					if (playlistItem != null)
					{
						boolean web = playlistItem.getType().isLiveStream();

						if (web)
						{
							pendingTrackInfoItem = playlistItem;
							// Only the item is recorded here. onPrepareDialog(3) reads
							// pendingTrackInfoItem and starts the matching lookup.
							showDialog(3);
						}
						else
						{
							// Show the progress dialog while the track info loads.
							pendingTrackInfoItem = playlistItem;
							showDialog(3);
						}
					}
				}
				break;

			case 14:
				// Play now.
				playTrack(id);
				break;

			case 15:
				// Play next.
				playTrack(id);
				break;

			case 16:
				// Pause.
				if (audioService != null && playlist != null)
				{
					// If the requested track is the current track, pause
					// playback.
					if (playlist.isRelatedTo(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(id))
					{
						// Pause and stop act only when the chosen row is the current track of the
						// playlist the service holds. Any other row is ignored.
						audioService.createProgressThread();
						audioService.setCancelSleepTimer(false);
						Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			case 17:
				// Stop.
				if (audioService != null && playlist != null)
				{
					// If the requested track is the current track, stop
					// playback.
					if (playlist.isRelatedTo(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(id))
					{
						audioService.createProgressThread();
						audioService.setCancelSleepTimer(false);
						Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;

			case 18:
				// Reset.
				if (audioService != null && playlist != null)
				{
					boolean updateAdapter = false;

					// If the selected item is the current item,
					// rewind it.
					if (playlist.isRelatedTo(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(id))
					{
						audioService.createProgressThread();
						audioService.setCancelSleepTimer(false);

						// Reset.
						audioService.seek(0);

						updateAdapter = true;
					}

					// Reset the cached position of the item.
					if (cacheService != null)
					{
						// The cached resume position is reset even when the row is not the current
						// track. The list is then redrawn so its status updates.
						cacheService.setPosition(playlist.getTrackKey(id), 0);
						updateAdapter = true;
					}

					// Notify the list that the status of items may have changed.
					if (updateAdapter)
					{
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;

			case 13:
				// Cancel the download.
				if (playlist != null && cacheService != null)
				{
					AudioItem item2 = playlist.getItem(id);
					if (item2 != null)
					{
						cacheService.cancelDownload(item2.getUri());
					}
				}
				break;

			case 12:
				// Download.
				if (playlist != null)
				{
					AudioItem item2 = playlist.getItem(id);
					if (item2 != null && item2.isDownloadable() &&
						!item2.getType().isLiveStream())
					{
						// When the cache service is not bound, the same request is sent as a
						// DOWNLOAD intent. AUTOPLAY false means download only, and group 11 sets
						// it to true.
						if (cacheService != null)
							cacheService.download(item2.getUri(), false, false);
						else
						{
							Intent intent = new Intent(
								"application.khassida.touba.com.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(),
								AudioCacheService.class);
							intent.putExtra("application.khassida.touba.com.extra.FROM_URI",
								item2.getUri());
							intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY",
								false);
							startService(intent);
						}
					}
				}
				break;

			case 11:
				// Download and play.
				if (playlist != null)
				{
					AudioItem item2 = playlist.getItem(id);
					if (item2 != null && item2.isDownloadable() &&
						!item2.getType().isLiveStream())
					{
						if (cacheService != null)
							cacheService.download(item2.getUri(), false, true);
						else
						{
							Intent intent = new Intent(
								"application.khassida.touba.com.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(),
								AudioCacheService.class);
							intent.putExtra("application.khassida.touba.com.extra.FROM_URI",
								item2.getUri());
							intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;

			case 19:
				// Delete the cached file.
				if (playlist != null)
				{
					AudioItem item2 = playlist.getItem(id);
					if (item2 != null)
					{
						// The same fallback pattern applies: a direct call when bound, otherwise a
						// DELETE intent.
						if (cacheService != null)
							cacheService.delete(item2.getUri());
						else
						{
							Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DELETE", null,
								getApplicationContext(),
								AudioCacheService.class);
							intent.putExtra("application.khassida.touba.com.extra.FROM_URI", item2.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}
			// Every listed group counts as handled, even when its menu flag is off and nothing was
			// done.
			handled = true;
		}
		else
			handled = super.onContextItemSelected(item);

		return handled;
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Specify the layout.
		setContentView(R.layout.audio_list);

		// Inflate the view stub.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);

			// Keep the ID of the inflated layout.
			stub.setInflatedId(-1);

			// If inflation gives no view, the stub is hidden. Otherwise only the title colour is
			// changed.
			View container = stub.inflate();
			if (container == null)
				stub.setVisibility(View.GONE);
			else
			{
				TextView textView =
					(TextView)container.findViewById(R.id.track_title);
				if (textView != null)
				{
					try
					{
						// If the colour cannot be parsed, the exception is ignored and the title
						// keeps its layout colour.
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}

		}

		// Set the listeners on the music control buttons.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton =
			(ImageButton)findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);

		ImageButton nextButton =
			(ImageButton)findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);

		View indicatorButton =
			findViewById(R.id.indicator_shuffle_box);
		if (indicatorButton != null)
			indicatorButton.setOnClickListener(this);

		indicatorButton =
			findViewById(R.id.indicator_repeat_box);
		if (indicatorButton != null)
			indicatorButton.setOnClickListener(this);

		// Update the theme.
		if (themeIndex == -1)
			themeIndex = ActionBarHelper.getThemeIndex(this);
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null)
		{
			// The action bar is configured first and then themed with the index resolved above.
			ActionBarHelper.configure(
				actionBar, false, themeHelper.resolve(this, "gallery"));

			// Select and apply the specified theme.
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView list = getListView();
		// Enable context menus.
		registerForContextMenu(list);

		// Load the background image into the full-screen window.
		backgroundImage =
			(ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.loadImage(backgroundImage, getResources(),
				R.drawable.audio50691_background_image);
		}

		// Change the background tint of the background view.
		View backgroundTint =
			findViewById(R.id.background_frosting);
		// An ARGB colour with alpha 0x7f, about half opaque, laid over the background image.
		if (backgroundTint != null)
			backgroundTint.setBackgroundColor(0x7f333333);

		// Get the state of track info.
		boolean isShowingTrackInfo = false;
		if (savedInstanceState != null)
		{
			// Restore the track info state.
			showingTrackInfo =
				savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem =
				(AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");

			isShowingTrackInfo = showingTrackInfo;
			// A lookup still in progress counts as showing track info, and this changes the load
			// age below.
			isShowingTrackInfo = isShowingTrackInfo || (pendingTrackInfoItem != null);

			trackInfoTitle =
				savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum =
				savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist =
				savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear =
				savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast =
				savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription =
				savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY =
				savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText =
				savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			// These flags are restored here and may be recomputed below if no load is running.
			progressShowing =
				savedInstanceState.getBoolean("StartProgressWhenActionReady");

			refreshNeeded =
				savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable =
				savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		reloadPending = false;
		// Starts work only if the playlist manager is not already loading. Otherwise the running
		// load's broadcast fills the list once the receiver is registered in onStart.
		if (!Audio50691_PlaylistManager.isLoading(this))
		{
			// Check whether the playlist can be expanded.
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Audio50691_track_types, R.array.Audio50691_track_files);

			if (playlistExpandable)
			{
				refreshNeeded = true;

				// Start background loading of the playlist.
				long maxAge = (isShowingTrackInfo ? 0 : 1) * 24 * 60 * 60 * 1000;
				loadPlaylist(maxAge);
			}
			else
			{
				// Load the playlist.
				playlist =
					new PlaylistBuilder(this)
						.setPath("Audio50691/playlist_405191_387549_50691")
						.setTracks(this,
							R.array.Audio50691_track_files, R.array.Audio50691_track_titles,
							R.array.Audio50691_track_descriptions, R.array.Audio50691_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setActivityClassName(getClass().getName())
						.build();
				// A list that is not expandable is built synchronously from the resource arrays
				// and shown at once, with no manager involved.
				refreshList(list);
			}
		}
		else
		{
			// On a fresh start during a load, expandability is recomputed. On a restored start,
			// the bundle values read above are kept.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this,
											R.array.Audio50691_track_types, R.array.Audio50691_track_files);
				this.refreshNeeded = playlistExpandable;
			}

			// A running expansion shows progress, or records it in progressShowing if the menu
			// does not exist yet.
			if (Audio50691_PlaylistManager.isExpanding(this))
			{
				// Show some type of status indicator.
				showRefreshProgress();
			}
		}

		// Allow volume control.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this);
		ThemeApplier.apply(this);

		// Remember the current display rotation.
		Display display =
			((WindowManager)getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// Stores the rotation at creation time.
		if (display != null)
			lastRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
		ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		// The header and entries use the playlist index, but menu item ids keep the raw row
		// position, and the offset is added again on selection.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			if (item == null)
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			else
			{
				String d = item.getFriendlyName();
				menu.setHeaderTitle(d);
				// The track info entry is offered only when the item exists.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}

			// The ringtone entry also requires telephony, which matches the check in
			// setAsRingtone.
			if (ringtoneMenuEnabled && hasPhoneService())
				menu.add(1, info.position, 0,
					R.string.audio_context_menu_ringtone);

			if (notificationMenuEnabled)
				menu.add(2, info.position, 0,
					R.string.audio_context_menu_notification_sound);

			if (alarmMenuEnabled)
				menu.add(3, info.position, 0,
					R.string.audio_context_menu_alarm_sound);

			if (shareMenuEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
		case 0:
			dialog = AboutDialog.create2(this);
			break;

		case 2:
			// Track info.
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept so that onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll offset.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ResetLoadingOnClick(this))
				.setOnCancelListener(new ResetLoadingOnCancel(this))
				.create();
			break;

		case 3:
			// Loading track info.
			ProgressDialog pdialog = new ProgressDialog(this);
			dialog = pdialog;
			pdialog.setMessage(getString(R.string.getting_track_info));
			pdialog.setIndeterminate(true);
			// Cancelling the progress dialog uses its own listener, separate from the OK and
			// cancel listeners of dialog 2.
			pdialog.setOnCancelListener(new CancelTaskOnCancel(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
    {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Remove the share item if sharing isn't enabled.
		if (shareOptionEnabled)
		{
			// Set the share intent.
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider provider =
					(ShareActionProvider)shareItem.getActionProvider();
				provider.a("share_history.xml");
				// The share intent is computed once when the menu is created, so it describes the
				// track current at that moment.
				provider.a(createShareIntent());
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// Show the refresh item only when the playlist can be refreshed.
		if (refreshNeeded)
		{
			// Once the item exists, a progress request recorded earlier is applied to it.
			refreshItem = menu.findItem(R.id.refresh);

			// Apply the show/hide refresh progress state.
			if (progressShowing)
				showRefreshProgress();
		}
		else
		{
			refreshItem = null;

			// Explicitly remove the item so that it won't appear in the
			// options menu view.
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
    }

	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);

		super.onDestroy();
		// Stops the ticker after the superclass teardown. Any running lookup is cancelled and its
		// pending item dropped.
		timeUpdater.stop();

		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackInfoItem = null;

		// Only the reference is dropped here. Unbinding happens in onStop.
		audioService = null;

		// Release the background drawables.
		if (backgroundImage != null)
		{
			// Clears both drawables so the background image can be freed with the view.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
		final int position, final long id)
	{
		// Offset the position by the list offset.
		int index = position + listOffset;

		// Negative indices, which a negative offset could produce, are skipped, but the superclass
		// still gets the click.
		if (index >= 0)
		{
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
    {
		boolean handled = false;

		switch (item.getItemId())
		{
		case R.id.stop:
			stop();
			handled = true;
			break;

		case R.id.refresh:
			saveListPosition();

			// Reload the playlist.
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			// The shuffle items leave handled false, so after the mode is set they are also passed
			// to the helper and the superclass below.
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			// The repeat items act, and count as handled, only when a playlist exists.
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			// Always answers with the no_current_track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		// Let the action bar helper or the superclass handle other items.
		if (!handled)
		{
			// Short-circuits, so the superclass sees the item only when ActionBarHelper does not
			// handle it.
			handled = ActionBarHelper.handleMenuItem(this, item) ||
				super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause()
	{
		ActivityHooks.onPause(this);

		super.onPause();

		// Save the list position in the preferences.
		saveListPosition();
		changingConfiguration = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == 2)
		{
			// Values are filled only while track info is marked as showing and the dialog view
			// exists.
			if (showingTrackInfo && trackInfoView != null)
			{
				// Set the track info values.
				TextView text = (TextView)trackInfoView
					.findViewById(R.id.title_text);
				if (text != null)
				{
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0)
						text.setText(getString(R.string.track_has_no_title));
					else
						text.setText(trackInfoTitle);
				}

				View heading = trackInfoView
					.findViewById(R.id.artist_heading);
				View line =
					trackInfoView.findViewById(R.id.artist_line);
				text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				// Each optional field is hidden or shown as a group of heading, divider and text.
				// An empty string counts as missing.
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0)
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				}

				heading = trackInfoView
					.findViewById(R.id.album_heading);
				line =
					trackInfoView.findViewById(R.id.album_line);
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0)
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				}

				heading = trackInfoView
					.findViewById(R.id.year_heading);
				line =
					trackInfoView.findViewById(R.id.year_line);
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0)
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				}

				heading = trackInfoView
					.findViewById(R.id.shoutcast_heading);
				line =
					trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0)
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				}

				heading = trackInfoView
					.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text =  (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0)
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						final ScrollView scroller = (ScrollView)trackInfoView
							.findViewById(R.id.scrollview);
						if (scroller != null)
						{
							// The scroll is posted so that it runs after this call returns and the
							// text has been laid out.
							scroller.post(new ScrollToPositionRunnable2(
								this, scroller));
						}
					}
				}
			}
		}
		else if (id == 3)
		{
			// Chooses one of three lookups: live streams by URI, bundled assets through a file
			// descriptor, and anything else by URL. Each one stores its task in infoTask.
			AudioItem item = pendingTrackInfoItem;
			if (item != null)
			{
				if (item.getType().isLiveStream())
				{
					// This is a live stream. Load the info of the stream.
					pendingTrackInfoItem = item;

					LoadCallback2 callback = new LoadCallback2(this, item);
					TrackInfoAsyncTask task = new TrackInfoAsyncTask(callback);
					infoTask = task;
					String source = item.getUri();
					task.execute(source);
				}
				else
				{
					pendingTrackInfoItem = item;

					TrackInfoCallback3 callback = new TrackInfoCallback3(this, item);

					if (item.isAsset())
					{
						MetadataAsyncTask task = new MetadataAsyncTask(callback);

						// Start the task.
						infoTask = task;
						try
						{
							String source = item.getUri();

							// Prepend the specified playlist folder if it's not empty.
							String parentFolder = (playlist != null) ? playlist.getFolder() : null;
							// A non-empty playlist folder is put before the asset path. For
							// example, folder "music" with URI "a.mp3" opens "music/a.mp3".
							if (parentFolder != null && !"".equals(parentFolder))
								source = parentFolder + "/" + source;

							AssetFileDescriptor afd = getAssets().openFd(source);
							task.execute(afd);
						}
						catch (IOException ex)
						{
							ex.printStackTrace();

							// If the asset cannot be opened, the lookup state is cleared and the
							// result is posted to the main thread with the item, so the dialog
							// still resolves.
							infoTask = null;
							pendingTrackInfoItem = null;
							if (mainHandler != null)
							{
								mainHandler.post(new ShowTrackInfoRunnable(this, item));
							}
						}
					}
					else
					{
						UrlLoadTask t = new UrlLoadTask(callback);
						infoTask = t;
						t.execute(item.getUri());
					}
				}
			}
			else
			{
				// There is no item. Remove progress UI.
				if (mainHandler != null)
				{
					// With no item there is nothing to look up, so the error runnable is posted to
					// take down the progress UI.
					mainHandler.post(new TrackInfoErrorRunnable2(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Set shuffle mode indicator.
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null)
		{
			SubMenu shuffleModeMenu = shuffleMenu.getSubMenu();
			if (shuffleModeMenu != null)
			{
				MenuItem shuffleModeItem;
				PlaylistMode playlistMode = getPlaylistMode();
				// The checked entries come from the stored preferences each time the menu is
				// prepared, not from the playlist.
				shuffleModeItem = shuffleModeMenu.findItem(
					(playlistMode == PlaylistMode.SEQUENTIAL) ?
					R.id.shuffle_mode_off :
					R.id.shuffle_mode_on);
				if (shuffleModeItem != null)
					shuffleModeItem.setChecked(true);
			}
		}

		// Set repeat mode indicator.
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null)
		{
			SubMenu repeatModeMenu = repeatMenu.getSubMenu();
			if (repeatModeMenu != null)
			{
				MenuItem repeatModeItem;
				RepeatMode repeatMode = getRepeatMode();
				int id;
				switch (repeatMode)
				{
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
				repeatModeItem = repeatModeMenu.findItem(id);
				if (repeatModeItem != null)
					repeatModeItem.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// If the playlist can be expanded, reload it according to its status.
		if (playlistExpandable)
		{
			ActivityHooks.onRestart();

			// Check status of loading.
			PlaylistStatus status2 = Audio50691_PlaylistManager.readStatus(this);
			// EXPANDED expands again and SAVED reloads with a 1-day age. Any other status leaves
			// the list as it is.
			if (status2 == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status2 == PlaylistStatus.SAVED)
			{
				long maxAge = 1 * 24 * 60 * 60 * 1000;
				loadPlaylist(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume, which applies it to the list and then clears it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Restore the list position.
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that the screen is being recreated for a configuration change. onPause resets the
		// mark.
		changingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Save the current list view position.
		listState = getListView().onSaveInstanceState();
		// The same state is also kept in the field, so onResume may apply it again.
		outState.putParcelable("listState", listState);

		if (pendingTrackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// Get and save the current scroll position of the track info.
		if (showingTrackInfo && trackInfoView != null)
		{
			final View trackInfoScrollViewView  =
				trackInfoView.findViewById(R.id.scrollview);
			if (trackInfoScrollViewView  != null)
			{
				// The scroll offset is stored only while the dialog is showing, and it is restored
				// into trackInfoScrollY by onCreate.
				trackInfoScrollY = trackInfoScrollViewView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		// Save track info.
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressShowing);

		// Preserve the need to redraw/re-create the refresh action.
		outState.putBoolean("NeedRefreshAction", refreshNeeded);

		// Preserve the need to expand the playlist (later).
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// Preserve the status text.
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityHooks.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

		// Refreshed on every start, so a preference changed elsewhere applies on return.
		this.sourceType = PodcastPreferences.getPlaybackMode(this);

		// Bind to the in-app audio service.
		if (!serviceBound && !bindRequested)
		{
			// The flag is set before binding so that playTrack does not bind again while the
			// connection is pending.
			bindRequested = true;
			Intent intent = new Intent("application.khassida.touba.com.audio.action.START", null, this,
				AudioService.class);
			intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Binds the cache service separately. Its connection is what makes cacheService available
		// for downloads and cache checks.
		if (!serviceFlag)
		{
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Listen for audio service broadcasts.
		if (audioServiceReceiver == null)
		{
			IntentFilter audioFilter =
				new IntentFilter("application.khassida.touba.com.broadcast.STATE_CHANGED");
			audioFilter.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
			audioFilter.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
			audioFilter.addAction("application.khassida.touba.com.broadcast.ERROR");
			// Each receiver's filter lists exactly the actions its onReceive compares against.
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio50691$AudioServiceReceiver(this);

			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, audioFilter);
		}

		if (ringtoneReceiver == null)
		{
			// Listen for ringtone service broadcasts.
			IntentFilter ringtoneFilter =
				new IntentFilter("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio50691$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, ringtoneFilter);
		}

		if (playlistManagerReceiver == null)
		{
			// Listen for playlist manager broadcasts.
			IntentFilter filter = new IntentFilter(
				"application.khassida.touba.com.Audio50691.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction(
				"application.khassida.touba.com.Audio50691.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction(
				"application.khassida.touba.com.Audio50691.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction(
				"application.khassida.touba.com.Audio50691.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction(
				"application.khassida.touba.com.Audio50691.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio50691$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}

		if (cacheServiceReceiver == null)
		{
			IntentFilter cacheFilter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
			// This receiver has only the default constructor, so its activity field is assigned
			// after it is created.
			cacheServiceReceiver = new Audio50691$AudioCacheServiceReceiver();
			cacheServiceReceiver.activity = this;
			registerReceiver(cacheServiceReceiver, cacheFilter);
		}

		// Runs last, after binding is requested, so the widgets show whatever the service state
		// already is.
		refreshPlayerState();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Save the playlist unless it is already being saved.
		if (playlistExpandable && !Audio50691_PlaylistManager.isSaving(this))
		{
			savePlaylist();
		}

		// Cancel the background task.
		CacheRefreshTask2 t = loadTask;
		if (t != null)
		{
			t.cancel(true);
			loadTask = null;
		}

		// Unbind from the audio service.
		if (serviceBound)
		{
			// Both flags are cleared so that the next onStart binds again.
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (serviceFlag)
		{
			unbindService(cacheConnection);
			serviceFlag = false;
		}
		if (cacheServiceReceiver != null)
		{
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}

		// Clean up the audio service receiver.
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		// Clean up the ringtone receiver.
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		// Clean up the playlist manager receiver.
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The cached views are dropped so that the next refresh looks them up again. Until then,
		// the receivers skip seek updates.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/*
	 * Package-level helpers for the connection, callback and runnable classes bound to this screen.
	 */

	/** The track the audio service is put on when this screen connects: none, so it keeps its own. */
	static int getSavedPosition()
	{
		return -1;
	}

	void clearCacheState()
	{
		// Afterwards isCached returns false and the cache actions go through intents.
		cacheService = null;
	}

	/** Without the seek bar there is nothing to update; refreshPlayerState looks it up again. */
	void updateDisplayState()
	{
	}

	void onSelectionPending()
	{
		// Lets a pending playback request run through refreshList.
		refreshList(getListView());
	}

	void onSelectionRestore()
	{
		reloadPending = false;
	}

	void finishConnect()
	{
		// The icons are redrawn from the stored preferences once the service is connected.
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

	/** The lookup is over: no item is waiting for its track info. */
	static void resetLoadingState(Audio50691 audio)
	{
		audio.pendingTrackInfoItem = null;
	}

	static void resetInfoState(Audio50691 audio)
	{
		// Drops the finished task, so onDestroy has nothing to cancel.
		audio.infoTask = null;
	}

	/** A new track info dialog opens at its top. */
	static void updateTrackInfoView(Audio50691 audio)
	{
		audio.trackInfoScrollY = 0;
	}
}
