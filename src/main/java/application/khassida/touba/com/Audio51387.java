/*
 * A list screen for one fixed playlist of tracks with a playback bar, which drives AudioService
 * through start intents and a bound connection. The playlist is either built directly from track
 * resources or, when expandable, loaded and expanded by Audio51387_PlaylistManager. Broadcasts
 * from the manager and the service arrive through the Audio51387$ receivers, which call back into
 * package-visible members here. onStart binds the player and cache services and registers the
 * receivers, and onStop undoes all of it, so audioService and audioCacheService can be null at any
 * time. Shuffle and repeat choices persist in SharedPreferences and are reapplied to each new
 * playlist.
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
import android.widget.ListAdapter;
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

public class Audio51387 extends SherlockListActivity implements View.OnClickListener
	{
	private static boolean debugLogging = true;
	
	/**
	 * Static, so all instances share it; onCreate reads the gallery setting from it for the home
	 * button.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	private View trackInfoView;
	/**
	 * showingTrackInfo and the trackInfo strings survive rotation through onSaveInstanceState, and
	 * they decide what onPrepareDialog fills in.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
		trackInfoShoutcast, trackInfoDescription;
	/**
	 * The item whose track info is being fetched; it is set before the progress dialog is shown
	 * and read when that dialog is prepared.
	 */
	AudioItem pendingInfoItem;
	TrackInfoTask infoLoadTask;
	
	/**
	 * When true, the next refreshListAdapter call with a playlist and a service may start track 0;
	 * that call then clears it.
	 */
	boolean pendingListRefresh;
	
	private CacheSyncTask22 infoTask;
	
	private boolean playlistExpandable;
	/**
	 * Whether the options menu keeps the refresh item; it is set for expandable playlists.
	 */
	private boolean needRefreshAction;
	private boolean retainingConfig;
	private Parcelable listState;
	/**
	 * Set when the refresh indicator was requested before refreshMenuItem existed, so
	 * onCreateOptionsMenu can show it later.
	 */
	private boolean refreshing;
	private MenuItem refreshMenuItem;
	
	/**
	 * -1 means the theme is not yet resolved; onCreate fills it from ActionBarHelper.
	 */
	int themeId = -1;
	/**
	 * These flags gate the ringtone, notification, alarm and share entries, both when the context
	 * menu is built and when an entry is handled.
	 */
	private boolean ringtoneAllowed = false, notificationAllowed = false, alarmAllowed = false,
		shareAllowed = true, shareMenuVisible = true;
	boolean broadcastPending = false;
	
	private final Handler handler = new Handler();
	
	private ServiceConnection playerConnection = new PlayerServiceConnection4(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection9(this);
	
	private Audio51387$AudioServiceReceiver audioServiceReceiver;
	private Audio51387$SetRingtoneReceiver ringtoneReceiver;
	private Audio51387$PlaylistManagerReceiver playlistReceiver;
	private Audio51387$AudioCacheServiceReceiver cacheReceiver;
	Playlist playlist;
	
	/**
	 * Added to list positions to get playlist indexes; while it is 0, the two are the same.
	 */
	private int listOffset;
	
	/**
	 * Reset on Preparing, Stopped and Playing broadcasts, paused on Paused, and stopped in
	 * onDestroy.
	 */
	ProgressTicker positionPoller = new ProgressTicker(new IndicatorBlinkRunnable(this));
	/**
	 * Posted on the seek bar 1000 ms after updateControls finds the service playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable6(this);
	
	RingtoneTask pendingLoad;
	
	private PlaybackMode streamMode = PlaybackMode.STREAM;
	
	// Reused toast for short status messages.
	
	private Toast toast = null;
	
	// Controls for the playback bar at the bottom.
	
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Mirrors the text last passed to setTrackTitle. It is compared against the no-track string
	 * and saved across rotation.
	 */
	String statusText;
	
	AudioService audioService;
	/**
	 * Gates both the binding of the cache connection in onStart and its unbinding in onStop.
	 */
	boolean playerReady;
	/**
	 * serviceBound guards unbinding. serviceBindRequested stops onStart from binding a second time
	 * while a bind is already pending.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	
	AudioCacheService audioCacheService;
	
	/**
	 * Rotation of the default display when the activity was created; -1 until it is read.
	 */
	private int displayRotation = -1;

	/**
	 * Builds the share text for one item from its tags, formatted through R.string.listening_to.
	 * With title T, album A and year Y the text is T (A, Y); with only an artist R it is T (R). A
	 * remote item then gets a space and its URI appended. A null item gives the format applied to
	 * an empty string.
	 */
	private String describeItem(AudioItem item) 
		{
		// Use the data from the loaded item, if set.

		String trackTitle = "";
		if(item != null)
			{
			String title = item.getTitle();
	
			if(title != null && title.length() > 0)
				{
				trackTitle = title;
				
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				
				boolean albumIsSet = album != null && album.length() > 0;
				boolean artistIsSet = artist != null && artist.length() > 0;
				boolean yearIsSet = year != null && year.length() > 0;
				
				if(albumIsSet || artistIsSet || yearIsSet)
					{
					trackTitle = title + " (";
					
					if(albumIsSet)
						{
						trackTitle += album;
						
						if(artistIsSet)
							trackTitle += ", " + artist;
							
						if(yearIsSet)
							trackTitle += ", " + year;
						}
					else if(artistIsSet)
						{
						trackTitle += artist;
						
						if(yearIsSet)
							trackTitle += ", " + year;
						}
					else if(yearIsSet)
						trackTitle += year;
					
					trackTitle += ")";
					}
						
				if(item.isRemote())
					{
					if(trackTitle.length() > 0)
						trackTitle += " ";
						
					trackTitle += item.getUri();
					}
				}
			else
				{
				// An untitled item falls back to its URI; trackTitle stays empty if the URI is
				// empty too.
				title = item.getUri();
				
				if(title != null && title.length() > 0)
					trackTitle = item.getUri();
				}
			}

		return getString(R.string.listening_to,trackTitle);
		}

	/**
	 * Asks SetRingtoneService to use the item at position as the sound for the given
	 * RingtoneManager type. It first checks, in order, for mounted external storage, a playlist, a
	 * valid item, an item that is not a live stream and, for ringtones only, a phone radio. Each
	 * failed check shows a long toast instead.
	 */
	private void setAsRingtone(int position, int type) 
		{
		String state = Environment.getExternalStorageState();
		
		if(Environment.MEDIA_MOUNTED.equals(state))
			{
			if(playlist != null)
				{
				AudioItem item = null;
				
				if(playlist.isValidIndex(position))
					item = playlist.getItem(position);
	
				if(item != null) 
					{
					// We can't set a live stream as the ringtone.
					
					if(item.getType().isLiveStream())
						{
						// getRingtoneLabel throws for any type other than the three
						// RingtoneManager types; every caller here passes one of those.
						String msg = getString(R.string.unable_to_set_live_stream,getRingtoneLabel(type));
						
						Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
						}
					
					// If the user doesn't have a cellular phone, warn them
					// that we can't set the ringtone.
					
					else if(!hasCellularPhone() && type == RingtoneManager.TYPE_RINGTONE)
						Toast.makeText(this,R.string.unable_to_set_ringtone_on_wifi,Toast.LENGTH_LONG).show();
					else
						{
						// Otherwise, fire off an Intent to set the ringtone.
						
						Intent intent = new Intent(this,SetRingtoneService.class);
						// The service gets the item, the playlist folder and the type; its outcome
						// comes back as broadcasts handled by Audio51387$SetRingtoneReceiver.
						intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM",item);
						intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER",playlist.getFolder());
						intent.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE",type);
						startService(intent);
						}
					}
				else 
					{
					Toast.makeText(this,R.string.error_could_not_get_selected_item,Toast.LENGTH_LONG).show();
					}
				}
			else
				Toast.makeText(this,R.string.error_no_playlist,Toast.LENGTH_LONG).show();
			}
		else
			{
			String msg = getString(R.string.unable_to_set_no_external_storage,getRingtoneLabel(type));
			
			Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
			}
		}
	
	/**
	 * Starts the manager's LOAD action for the saved JSON playlist. maxAge is passed through in
	 * milliseconds, and the result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge)
		{
		Intent intent = new Intent("application.khassida.touba.com.Audio51387.PlaylistManager.action.LOAD",null,
			this,Audio51387_PlaylistManager.class);
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME","Audio51387_playlist.json");
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS",maxAge);
		startService(intent);
		}

	/**
	 * Creates the PlaylistAdapter on first use and otherwise swaps in the new playlist, then
	 * restores the scroll position from preferences. A null listView skips everything, including
	 * the pending auto-start.
	 */
	void refreshListAdapter(ListView listView) 
		{
		if(listView != null)
			{
			// Create the list adapter the first time through.
			
			if(getListAdapter() == null)
				{
				ListAdapter adapter = new PlaylistAdapter(this,playlist,R.layout.audio_list_row_audio51387);
					
				this.setListAdapter(adapter);
				}
			
			// Otherwise just pass the new playlist to the current list
			// adapter.
			
			else 
				{
				PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				
				if(adapter != null)
					adapter.setPlaylist(playlist);
				}
			
			// Restore the list position, which is kept in SharedPreferences so
			// that it survives destruction of the activity.
			
			SharedPreferences pref = getPreferences(MODE_PRIVATE);
			
			if(pref != null)
				{
				// Written by saveListState; when nothing was saved, 0 and 0 put the first row at
				// the top.
				int index = pref.getInt("listIndex",0);
				int top = pref.getInt("listTop",0);
				
				getListView().setSelectionFromTop(index,top);
				}
			
			if(pendingListRefresh && playlist != null && audioService != null)
				{
				// changedTrack is true when the service already holds this playlist. Track 0 plays
				// if the service has a pending start, or if the service can auto-start and holds
				// some other playlist.
				boolean changedTrack = playlist.isSamePlaylist(audioService.getPlaylist());
				
				if(audioService.hasPendingStart() || (audioService.canAutoStart() && !changedTrack))
					{
					playTrack(0);
					}
				
				// Cleared whether or not a track started, so the check runs only once per request.
				pendingListRefresh = false;
				}
			}
		}

	void updateShuffleIcon(PlaylistMode shuffleMode)
		{
		// Any mode other than SHUFFLE shows the off icon.
		final ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);
		
		if(shuffleIcon != null)
			{
			switch(shuffleMode)
				{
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
	 * Applies the mode to the local playlist and to the service's playlist, redraws the icon,
	 * stores the mode, and shows toastText when it is non-empty.
	 */
	private void setShuffleMode(PlaylistMode shuffleMode, String toastText)
		{
		if(playlist != null)
			{
			playlist.setPlaylistMode(shuffleMode);
			
			// The list is reshuffled on every switch to SHUFFLE, so toggling again gives a new
			// order.
			if(shuffleMode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
			}
		 
		Playlist servicePlaylist = null;
		
		if(audioService != null)
			servicePlaylist = audioService.getPlaylist();
		
		if(servicePlaylist != null)
			{
			servicePlaylist.setPlaylistMode(shuffleMode);
				
			if(shuffleMode == PlaylistMode.SHUFFLE)
				{
				// The service's list is reshuffled only when there is no local list or its order
				// differs from the local one, so a service already holding this order keeps it.
				if(playlist == null || !servicePlaylist.hasSameShuffle(playlist))
					servicePlaylist.shuffle();
				}
			}
		
		updateShuffleIcon(shuffleMode);
		
		// Save the new preference value in SharedPreferences.

		SharedPreferences pref = getSharedPreferences("application.khassida.touba.com.AudioActivity",MODE_PRIVATE);
		
		if(pref != null)
			{
			SharedPreferences.Editor edit = pref.edit();
			
			if(edit != null)
				{
				// Stored by enum name under the key getPlaylistMode reads, so the choice outlives
				// this activity.
				edit.putString("PLAYLIST_MODE",shuffleMode.name());
				edit.commit();
				}
			}
		
		if(toastText != null && toastText.length() > 0)
			showMessage(toastText);
		}
	
	void updateRepeatIcon(RepeatMode repeatMode)
		{
		final ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
		
		if(repeatIcon != null)
			{
			// Any mode outside the three listed shows the off icon.
			switch(repeatMode)
				{
				case OFF:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				}
			}
		}

	/**
	 * Applies the mode to the service and to the local playlist, redraws the icon, stores the mode
	 * under REPEAT_MODE, and shows toastText when it is non-empty. Menu callers pass null to skip
	 * the toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText)
		{
		if(audioService != null)
			audioService.setRepeatMode(repeatMode);
		
		if(playlist != null)
			playlist.setRepeatMode(repeatMode);
		
		updateRepeatIcon(repeatMode);
		
		// Save the new preference value in SharedPreferences.

		SharedPreferences pref = getSharedPreferences("application.khassida.touba.com.AudioActivity",MODE_PRIVATE);
		
		if(pref != null)
			{
			SharedPreferences.Editor edit = pref.edit();
			
			if(edit != null)
				{
				edit.putString("REPEAT_MODE",repeatMode.name());
				edit.commit();
				}
			}
		
		if(toastText != null && toastText.length() > 0)
			showMessage(toastText);
		}

	/**
	 * One Toast is created lazily and reused, so a new message replaces the text of the same
	 * toast.
	 */
	private void showMessage(String text)
		{
		if(text != null && text.length() > 0)
			{
			if(toast == null)
				toast = Toast.makeText(this,"",Toast.LENGTH_SHORT);

			if(toast != null)
				{
				toast.setText(text);
				toast.show();
				}
			}
		}
	
	/**
	 * Shows pause and hides play only when service is true and the service plays this playlist;
	 * every other case shows play. For example, a Paused broadcast passes false, so play appears.
	 */
	void updatePlayButtons(boolean service)
		{
		boolean playPlaylist = false;
		
		if(service && isServicePlayingPlaylist())
			playPlaylist = true;
		
		if(playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		
		if(playButton != null)
			{
			if(playPlaylist)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
			}
		
		if(pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		
		if(pauseButton != null)
			{
			if(playPlaylist)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
			}
		}
	
	/**
	 * Marks position as current, hands the playlist to the service with auto-advance off, and
	 * starts the service's play action for that index. It returns early when the adapter has no
	 * item at position. If the service is not yet bound, the same intent is used to bind;
	 * otherwise the controls refresh at once.
	 */
	void playTrack(int position) 
		{
		if(playlist != null)
			playlist.setCurrentTrackIndex(position);

		if((AudioItem)getListAdapter().getItem(position) == null)
			{
			return;
			}

		if(audioService != null)
			{
			// Hand our playlist to the service and ask it to play the
			// selected track.

			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setAutoAdvance(false);

			Intent intent = new Intent(audioService.getPlayAction(),null,this,audioService.getClass());
			intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX",position);

			startService(intent);
			
			// Drop the cached title view so that it is looked up again.
			
			trackTitleView = null;
			
			// serviceBindRequested is set before binding, so onStart does not bind again while
			// this bind is pending.
			if(!serviceBound)
				{
				serviceBindRequested = true;
				bindService(intent,playerConnection,Context.BIND_AUTO_CREATE);
				}
			else
				{
				updateControls();
				}
			}
		}
	
	private void setTotalTimeText(String newText)
		{
		if(totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);

		if(totalTimeView != null)
			{
			totalTimeView.setText(newText);
			}
		}
	
	/**
	 * Maps the three RingtoneManager types to label strings; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneLabel(int type)
		{
		String descriptor;
		
		switch(type)
			{
			case RingtoneManager.TYPE_RINGTONE:
				descriptor = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				descriptor = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				descriptor = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		
		return descriptor;
		}
	
	void setCurrentTimeText(String newText) 
		{
		if(currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);

		if(currentTimeView != null)
			currentTimeView.setText(newText);
		}

	final void setTrackTitle(String newTitle) 
		{
		// statusText is recorded even when the view is missing, so the text can still be saved and
		// compared later.
		statusText = newTitle;

		if(trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);

		if(trackTitleView != null)
			trackTitleView.setText(newTitle);
		}
	
	/**
	 * Builds a playlist without tracks, carrying the folder, the stored modes and the owner class,
	 * and parks it in the manager. It then asks the manager to EXPAND it from the four track
	 * resource arrays and to save the result to the JSON file. The result comes back as
	 * PLAYLIST_EXPANDED or as an ERROR broadcast; the receiver hides the refresh indicator shown
	 * here on PLAYLIST_EXPANDED and on an ERROR_EXPANDING status.
	 */
	final void expandPlaylist()
		{
		Intent intent = new Intent("application.khassida.touba.com.Audio51387.PlaylistManager.action.EXPAND",null,
			getApplicationContext(),Audio51387_PlaylistManager.class);

		// Build the default playlist for the PlaylistManager to expand.

		Playlist pl = new PlaylistBuilder(this)
			.setFolder("Audio51387/playlist_405191_387549_51387")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName())
			.build();

		if(pl != null)
			{
			Audio51387_PlaylistManager.setPlaylist(pl);

			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID",R.array.Audio51387_track_files);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID",R.array.Audio51387_track_titles);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID",R.array.Audio51387_track_descriptions);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID",R.array.Audio51387_track_types);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME","Audio51387_playlist.json");
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING",true);
			startService(intent);

			// Show the progress indicator while the playlist is expanded.

			showRefreshIndicator();
			}

		// We need to handle the case where the playlist could not
		// be expanded.

		else
			{
			Toast.makeText(this,R.string.unable_to_expand_playlist,Toast.LENGTH_LONG).show();

			// When there is no playlist to expand, the list is still refreshed from whatever the
			// playlist field holds.
			refreshListAdapter(getListView());
			}
		}

	/**
	 * A stored REPEAT_MODE wins, with OFF used when none is stored. Enum.valueOf throws
	 * IllegalArgumentException if the stored text is not a constant name.
	 */
	final RepeatMode getRepeatMode()
		{
		RepeatMode mode = null;

		// If at some point the user set the repeat mode manually, set the mode
		// the same as it was then. Otherwise, get it from the playlist.

		SharedPreferences pref = this.getSharedPreferences("application.khassida.touba.com.AudioActivity",MODE_PRIVATE);

		if(pref != null)
			mode = RepeatMode.valueOf(pref.getString("REPEAT_MODE",RepeatMode.OFF.name()));

		if(mode == null)
			{
			if(playlist != null)
				mode = playlist.getRepeatMode();
			else if(audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF;
			}

		return mode;
		}

	/**
	 * Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the stored default.
	 */
	final PlaylistMode getPlaylistMode()
		{
		PlaylistMode mode = null;

		// If at some point the user set the playlist mode manually, set the mode
		// the same as it was then. Otherwise, get it from the playlist.

		SharedPreferences pref = this.getSharedPreferences("application.khassida.touba.com.AudioActivity",MODE_PRIVATE);

		if(pref != null)
			mode = PlaylistMode.valueOf(pref.getString("PLAYLIST_MODE",PlaylistMode.SEQUENTIAL.name()));

		if(mode == null)
			{
			if(playlist != null)
				mode = playlist.getPlaylistMode();
			else if(audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
			}

		return mode;
		}
	
	/**
	 * Stores the first visible row and its pixel offset in the activity's private preferences,
	 * where refreshListAdapter reads them back. It also stores the playlist's player state and
	 * current track. For example, row 12 scrolled 30 px above the top saves listIndex 12 and
	 * listTop -30.
	 */
	private void saveListState() 
		{
		// Save the list's scroll position and the playlist state.

		int index = this.getListView().getFirstVisiblePosition();

		View v = this.getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences pref = getPreferences(MODE_PRIVATE);

		if(pref != null)
			{
			SharedPreferences.Editor edit = pref.edit();

			if(edit != null)
				{
				edit.putInt("listIndex",index);
				edit.putInt("listTop",top);

				if(playlist != null)
					{
					edit.putString("playerState",playlist.getPlayerState().name());
					edit.putInt("currentTrack",playlist.getCurrentTrackIndex());
					}

				edit.commit();
				}
			}
		}

	final boolean isServicePlayingPlaylist()
		{
		// True only when both the service and the playlist exist and isSamePlaylist matches. The
		// receivers and the controls use it to ignore playback of another playlist.
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
		}

	// Whether the track with the given URI has a cached file.

	final boolean isCached(String uri)
		{
		// A null or empty URI, or an unbound cache service, counts as not cached; otherwise the
		// result is whether a file exists at the path the cache service maps the URI to.
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getCacheFilePath(uri)).exists();
		}

	// Hand a new playlist to the service, carrying over the service's current
	// track when both lists are the same playlist.

	final void syncServicePlaylist(Playlist newPlaylist)
		{
		// Hands newPlaylist to the service, carrying over the service's current track when both
		// lists are the same playlist.
		if(audioService != null && newPlaylist != null)
			{
			Playlist servicePlaylist = audioService.getPlaylist();

			if(servicePlaylist != null)
				{
				Playlist.checkState();

				// The comparison is with the playlist field, not with newPlaylist. When they
				// differ and the service's list is another playlist altogether, the method returns
				// without touching the service.
				if(!servicePlaylist.isEqualTo(playlist))
					{
					if(!servicePlaylist.isSamePlaylist(newPlaylist))
						return;

					int index = servicePlaylist.getCurrentTrackIndex();

					// If the service's index is unset or no longer points at its current item,
					// that item is searched for in newPlaylist, first as an item and then by URI.
					// For example, an item at 3 in the old list and at 5 in the new one makes 5
					// current.
					if(index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),audioService.getCurrentItem()))
						{
						AudioItem item = audioService.getCurrentItem();

						if(item != null)
							{
							index = newPlaylist.indexOf(item);

							if(index == -1)
								index = newPlaylist.indexOfUri(item.getUri());
							}
						else
							index = -1;
						}

					// If both searches return -1, newPlaylist keeps its own current index.
					if(newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentTrackIndex(index);
					}

				// The service's player state is copied whenever the service has a playlist, even
				// when no index was carried over.
				newPlaylist.setPlayerState(audioService.getPlayerState());
				}

			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
			}
		}

	private boolean hasCellularPhone()
		{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		// A missing TelephonyManager counts as having a phone, so only PHONE_TYPE_NONE rules out
		// ringtone choices.
		return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}

	/**
	 * When the service has a track, the text is its now-playing text in the listening_to format,
	 * plus the URI for a remote item. Otherwise the text describes the playlist's current item
	 * through describeItem. An empty result falls back to the app title.
	 */
	private Intent buildShareIntent()
		{
		String message = "";

		if(audioService != null && audioService.hasTrack())
			{
			String title = audioService.getNowPlayingText();

			if(title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
				message = getString(R.string.listening_to,title);

			AudioItem item = audioService.getCurrentItem();

			if(item != null)
				{
				// A separating space is added only when there is already text.
				if(item.isRemote())
					message += ((message.length() > 0) ? " " : "") + item.getUri();
				}
			}
		else
			{
			if(playlist != null && playlist.getCurrentTrackIndex() != -1)
				message = describeItem(playlist.getCurrentItem());
			}

		if(message.length() == 0)
			message = getString(R.string.listening_to,ActionBarHelper.getAppTitle(this,themeId));

		Intent sendIntent = new Intent(Intent.ACTION_SEND);

		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT,message);

		return sendIntent;
		}

	private void showRefreshIndicator()
		{
		// Show an indeterminate progress view in the refresh menu item, or
		// remember to do so once the menu item exists.

		if(refreshMenuItem != null)
			{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// Cleared because the indicator is now shown, so onCreateOptionsMenu need not show it
			// again.
			refreshing = false;
			}
		else
			{
			refreshing = true;
			}
		}

	final void hideRefreshIndicator()
		{
		if(refreshMenuItem != null)
			{
			refreshMenuItem.setActionView(null);
			}

		// The deferred flag is cleared too, so a later menu creation does not show the spinner.
		refreshing = false;
		}
	
	/**
	 * Looks the seek bar up again on each call, then either disables it or, when the service plays
	 * this playlist, loads the duration, position, title, times and a new seek listener. The
	 * buttons are then matched to isPlaying. A position or duration of -1 shows 0:00, and while
	 * playing, progressUpdater is posted after 1000 ms.
	 */
	final void updateControls() 
		{
		// Find the control necessary to see the current track.

		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if(seekBar != null)
			{
			// If the service isn't playing this playlist,
			// disable the seek bar.

			if(audioService == null || !isServicePlayingPlaylist())
				{
				seekBar.setEnabled(false);
				}

			// Otherwise, enable the seek bar and update it with the current state
			// of the service.

			else
				{
				seekBar.setEnabled(true);

				if(audioService.hasTrack())
					{
					seekBar.setMax(audioService.getDuration());

					// The title is written only when the cached view was cleared, as playTrack and
					// onStop do.
					if(trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());

					final int position = audioService.getCurrentPosition();
					if(position != -1)
						{
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
						}
					else
						{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
						}

					final int duration = audioService.getDuration();

					if(duration != -1)
						setTotalTimeText(TimeFormatter.format(duration));
					else
						setTotalTimeText("0:00");

					if(audioService.isPlaying())
						seekBar.postDelayed(progressUpdater,1000);
					}
				else
					{
					seekBar.setProgress(0);
					}

				seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener(this));

				// Make sure that the play/pause buttons reflect the state of
				// the service.
				
				updatePlayButtons(audioService.isPlaying());
				}
			}
		}

	/**
	 * The playlist is parked in the manager before SAVE starts, because the intent carries only
	 * the file name. The resulting PLAYLIST_SAVED broadcast changes nothing on screen.
	 */
	final void savePlaylist()
		{
		Intent intent = new Intent("application.khassida.touba.com.Audio51387.PlaylistManager.action.SAVE",null,this,
			Audio51387_PlaylistManager.class);
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME","Audio51387_playlist.json");
		Audio51387_PlaylistManager.setPlaylist(playlist);
		startService(intent);
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
		{
		super.onActivityResult(requestCode,resultCode,intent);
		}

	
	@Override
	public void onBackPressed()
		{
		// The hook runs before super, which may finish the activity.
		ActivityHooks.backPressed(this);
		
		super.onBackPressed();
		}
	
	/**
	 * Routes taps on the playback bar. Play, pause and stop become service intents. Prev and next
	 * go to the service only when it plays this playlist; otherwise they move the local playlist.
	 * The shuffle box toggles, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to
	 * OFF.
	 */
	@Override
	public void onClick(View v)
		{
		if(v != null)
			{
			int viewId = v.getId();
			
			if(viewId == R.id.play) 
				{
				if(audioService != null)
					{
					// The playlist is handed over on every play tap, so the service starts from
					// the screen's current index; with no playlist, index 0 is sent.
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
	
					Intent intent = new Intent(audioService.getPlayAction(),null,this,audioService.getClass());
					intent.putExtra("application.khassida.touba.com.extra.TRACK_INDEX",(playlist != null) ? playlist.getCurrentTrackIndex() : 0);
					intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE",0);
					startService(intent);
					}
				}
			
			else if(viewId == R.id.pause)
				{
	
				if(audioService != null)
					{
					Intent intent = new Intent(audioService.getPauseAction(),null,this,audioService.getClass());
					startService(intent);
					}
				}
			
			else if(viewId == R.id.stop)
				{
				if(audioService != null)
					{
					Intent intent = new Intent(audioService.getStopAction(),null,this,audioService.getClass());
					startService(intent);
					}
				}
			
			else if(viewId == R.id.prev)
				{
	        	// isServicePlayingPlaylist is true only with a non-null audioService, so the
	        	// service is used without a separate check.
	        	if(isServicePlayingPlaylist())
	        		{
	        		Intent intent = new Intent(audioService.getPreviousAction(),null,this,audioService.getClass());
					startService(intent);
					}
				else
					{
					if(playlist != null)
						{
						// The service isn't playing this playlist, so just move
						// the local playlist.

						playlist.previous();

						BaseAdapter adapter = (BaseAdapter)getListAdapter();

						if(adapter != null)
							adapter.notifyDataSetChanged();
						}
					else
						{
						Toast.makeText(this,R.string.error_no_playlist,Toast.LENGTH_LONG).show();
						}
					}
	    		}
	
			else if(viewId == R.id.next) 
	
				{
				if(isServicePlayingPlaylist())
					{
					Intent intent = new Intent(audioService.getNextAction(),null,this,audioService.getClass());
					startService(intent);
					}
				else
					{
					if(playlist != null)
						{
						// The service isn't playing this playlist, so just move
						// the local playlist.

						playlist.next(AdvanceReason.MANUAL);

						BaseAdapter adapter = (BaseAdapter)getListAdapter();

						if(adapter != null)
							adapter.notifyDataSetChanged();
						}
					else
						{
						Toast.makeText(this,R.string.error_no_playlist,Toast.LENGTH_LONG).show();
						}
					}
				}
			
			else if(viewId == R.id.indicator_shuffle_box) 
				{
				// Any mode other than SEQUENTIAL counts as shuffle on, so the tap turns it off.
				if(getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					{
					setShuffleMode(PlaylistMode.SHUFFLE,getString(R.string.audio_shuffle_is_on));
					}
				else
					{
					setShuffleMode(PlaylistMode.SEQUENTIAL,getString(R.string.audio_shuffle_is_off));
					}
				}
			
			else if(viewId == R.id.indicator_repeat_box) 
				{
				RepeatMode mode = getRepeatMode();
				
				switch(mode)
					{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK,getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS,getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF,getString(R.string.repeat_is_off));
						break;
					default:
						break;
					}
				}
			}
		}
		
	/**
	 * Dispatches on the group id. Groups 1 to 3 set a sound type, 4 shares, 6 opens track info, 11
	 * and 12 download with or without autoplay, and 13 cancels a download. Groups 14 and 15 play,
	 * 16 and 17 pause or stop the current track, 18 resets its cache status, and 19 deletes its
	 * cached file. Item id -1 and unknown groups go to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem aItem) 
		{
		boolean handled = false;
		
		if(aItem.getItemId() != -1) 
			{
			// Any known group counts as handled, even when its checks stop it from acting.
			handled = true;
			
			// The item id holds the list position the context menu was opened on.
			
			int position = listOffset + aItem.getItemId();
			
			switch(aItem.getGroupId())
				{
				case 1:
					if(ringtoneAllowed)
						setAsRingtone(position,RingtoneManager.TYPE_RINGTONE);
	
					// setAsRingtone will display a Toast if there is an error with the item.
					break;
					
				case 2:
					if(notificationAllowed)
						setAsRingtone(position,RingtoneManager.TYPE_NOTIFICATION);
	
					// setAsRingtone will display a Toast if there is an error with the item.
					break;
					
				case 3:
					if(alarmAllowed)
						setAsRingtone(position,RingtoneManager.TYPE_ALARM);

					break;
					
				case 4:
					if(shareAllowed)
						{
						Intent sendIntent = null;
	
						if(playlist != null)
							{
							AudioItem item = playlist.getItem(position);
	
							if(item != null)
								{
								String message = describeItem(item);
								
								if(message.length() == 0)
									message = getString(R.string.listening_to,ActionBarHelper.getAppTitle(this,themeId));
								
								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT,message);
								}
							else
								{
								Toast.makeText(this,R.string.error_could_not_get_selected_item,Toast.LENGTH_LONG).show();
								}
							}
						else
							{
							Toast.makeText(this,R.string.error_no_playlist,Toast.LENGTH_LONG).show();
							}
						
						if(sendIntent != null)
							startActivity(sendIntent);
						}
					
					break;
					
				case 6:
					if(playlist != null)
						{
						AudioItem item = playlist.getItem(position);

						if(item != null)
							{
							item.getType().isLiveStream();

							// The track info is loaded when the progress dialog
							// is prepared.

							pendingInfoItem = item;
							// Showing the progress dialog leads to onPrepareDialog, which starts
							// the load for pendingInfoItem.
							showDialog(GETTING_TRACK_INFO_DIALOG_ID);
							}
						}
					break;

				case 11:
					if(playlist != null)
						{
						AudioItem item = playlist.getItem(position);
						
						// Live streams can't be cached.
						
						if(item != null && item.isCacheable() && !item.getType().isLiveStream())
							{
							// A bound cache service is called directly; otherwise the same request
							// goes out as a DOWNLOAD intent with the matching AUTOPLAY extra.
							if(audioCacheService != null)
								audioCacheService.download(item.getUri(),false,true);
							else
								{
								Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD",null,
									getApplicationContext(),AudioCacheService.class);
								intent.putExtra("application.khassida.touba.com.extra.FROM_URI",item.getUri());
								intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY",true);
								startService(intent);
								}
							}
					}
					break;
					
				case 12:
					if(playlist != null)
						{
						AudioItem item = playlist.getItem(position);

						// Live streams can't be cached.

						if(item != null && item.isCacheable() && !item.getType().isLiveStream())
							{
							if(audioCacheService != null)
								audioCacheService.download(item.getUri(),false,false);
							else
								{
								Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD",null,
										getApplicationContext(),AudioCacheService.class);
								intent.putExtra("application.khassida.touba.com.extra.FROM_URI",item.getUri());
								intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY",false);
								startService(intent);
								}
							}
						}
					break;
					
				case 13:
					if(playlist != null && audioCacheService != null)
						{
						AudioItem item = playlist.getItem(position);
						
						if(item != null)
							audioCacheService.cancelDownload(item.getUri());
						}
					break;

				case 14:
					playTrack(position);
					break;

				case 15:
					playTrack(position);
					break;

				case 16:
					if(audioService != null && playlist != null)
						{
						// Acts only when the service holds this playlist and position is its
						// current track.
						boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position);
						
						if(isCurrent)
							{
							audioService.applyPlaylist();
							audioService.setAutoAdvance(false);
							
							Intent intent = new Intent(audioService.getPauseAction(),null,this,audioService.getClass());
							startService(intent);
							}
						}
					break;

				case 17:
					if(audioService != null && playlist != null)
						{
						boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position);
						
						if(isCurrent)
							{
							audioService.applyPlaylist();
							audioService.setAutoAdvance(false);
							
							Intent intent = new Intent(audioService.getStopAction(),null,this,audioService.getClass());
							startService(intent);
							}
						}
					break;
					
				case 18:
					if(audioService != null && playlist != null)
						{
						boolean handledDelete;
						
						boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(position);
						
						// Stop the service first if the track is the one
						// being played.
						
						if(isCurrent)
							{
							audioService.applyPlaylist();
							audioService.setAutoAdvance(false);
							// For the playing track, the position is also rewound to 0 before the
							// cache status is reset.
							audioService.setPosition(0);
							
							if(audioCacheService != null)
								audioCacheService.setCacheStatus(playlist.getItemUri(position),0);
							
							handledDelete = true;
							}
						
						// Reset the item's status in the audio cache.
						
						else if(audioCacheService != null)
							{
							audioCacheService.setCacheStatus(playlist.getItemUri(position),0);
							handledDelete = true;
							}
						else
							handledDelete = false;
						
						// Rows are redrawn only when something was reset.
						if(handledDelete)
							{
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							
							if(adapter != null)
								adapter.notifyDataSetChanged();
							}
						}
					break;
					
				case 19:
					if(playlist != null)
						{
						AudioItem item = playlist.getItem(position);
						
						if(item != null)
							{
							if(audioCacheService != null)
								audioCacheService.delete(item.getUri());
							else
								{
								Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DELETE",null,
										getApplicationContext(),AudioCacheService.class);
								intent.putExtra("application.khassida.touba.com.extra.FROM_URI",item.getUri());
								startService(intent);
								}
							}
					}
					break;

				default:
					// Returns at once, skipping the handled flag below.
					return super.onContextItemSelected(aItem);
				}
			}
		
		if(!handled)
			handled = super.onContextItemSelected(aItem);
		
		return handled;
		}

	/**
	 * Inflates the list layout and the playback-bar stub, wires the click listeners, applies the
	 * theme and background, and restores saved state. It then obtains the playlist: an expandable
	 * one is loaded through the manager, and any other is built from the track resources and shown
	 * at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
		{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

		if(stub != null)
			{
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated view keeps its own id, so R.id lookups inside it still work.
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();

			if(view == null)
				stub.setVisibility(View.GONE);
			else
				{
				// Set the text color of the track title.
				TextView textView = (TextView)view.findViewById(R.id.track_title);

				if(textView != null)
					{
					try
						{
						// If parsing fails, the title keeps the theme's color.
						int color = ColorParser.parse("#bebebe");
						textView.setTextColor(color);
						} 
					catch(IllegalArgumentException ex) 
						{ 
						}
					}
				}
			} 
		
		if(playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);

		if(playButton != null)
			playButton.setOnClickListener(this);

		if(pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);

		if(pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton button = (ImageButton)findViewById(R.id.prev);
		
		if(button != null)
			button.setOnClickListener(this);
		
		button = (ImageButton)findViewById(R.id.next);
		
		if(button != null)
			button.setOnClickListener(this);

		View view = findViewById(R.id.indicator_shuffle_box);

		if(view != null)
			view.setOnClickListener(this);

		view = findViewById(R.id.indicator_repeat_box);

		if(view != null)
			view.setOnClickListener(this);
		
		if(themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);
		
		ActionBar actionBar = getSupportActionBar();
		
		if(actionBar != null)
			{
			ActionBarHelper.setupHome(actionBar,false,themeHelper.getSetting(this,"gallery"));
			ActionBarHelper.applyTheme(this,actionBar,themeId);
			}
		
		ListView listView = this.getListView();
		this.registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		
		if(backgroundImage != null)
			ImageLoader.setImage(backgroundImage,getResources(),R.drawable.audio51387_background_image);
		
		View backgroundFrosting = findViewById(R.id.background_frosting);
		
		// ARGB 0x7f333333 is dark gray at alpha 0x7f (127 of 255), about half opacity, laid over
		// the background image.
		if(backgroundFrosting != null)
			backgroundFrosting.setBackgroundColor(0x7f333333);

		boolean loadTrackInfo = false;
		
		if(savedInstanceState != null)
			{
			// Restore the track info state so that it survives a
			// configuration change.
			
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			// A saved item means a track-info load was in progress when state was saved; it also
			// makes the playlist load below ask for age 0.
			pendingInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			
			if(pendingInfoItem != null)
				loadTrackInfo = true;
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",0);
			statusText = savedInstanceState.getString("StatusText");
			
			if(statusText != null)
				setTrackTitle(statusText);
			
			// Restores a spinner that was requested before the menu existed.
			refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
			}
		
		pendingListRefresh = false;
		
		// When the manager is not active, the playlist is obtained here. Otherwise only the flags
		// and the indicator are set, and the playlist field stays unset until a manager broadcast
		// supplies it.
		if(!Audio51387_PlaylistManager.isActive(this))
			{
			playlistExpandable = Playlist.isExpandable(this,R.array.Audio51387_track_types,R.array.Audio51387_track_files);
			
			// An expandable playlist is loaded through the PlaylistManager.
			
			if(playlistExpandable)
				{
				needRefreshAction = true;
				
				// 24*60*60*1000 = 86,400,000 ms, one day, passed as the maximum age of the saved
				// playlist; while track info is shown or loading, 0 is passed instead.
				loadPlaylist(!showingTrackInfo && !loadTrackInfo ? 24 * 60 * 60 * 1000 : 0);
				}
			else
				{
				// Otherwise build the playlist directly from the track resources.
				
				playlist = new PlaylistBuilder(this)
					.setFolder("Audio51387/playlist_405191_387549_51387")
					.setTracks(this,R.array.Audio51387_track_files,R.array.Audio51387_track_titles,R.array.Audio51387_track_descriptions,
						R.array.Audio51387_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClass(getClass().getName())
					.build();

				refreshListAdapter(listView);
				}
			}
		else
			{
			if(savedInstanceState == null)
				{
				// Only on a fresh start; after rotation the restored flags are kept.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,R.array.Audio51387_track_types,R.array.Audio51387_track_files);
				}
			
			if(Audio51387_PlaylistManager.isExpanding(this))
				showRefreshIndicator();
			}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityHooks.created(this);
		ThemeApplier.apply(this); 
		
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		
		// getRotation returns one of the Surface.ROTATION_ constants.
		if(display != null)
			displayRotation = display.getRotation();
		}

	
	/**
	 * Builds the menu for one row. Each entry's item id is the raw list position, and its group
	 * id, Menu.NONE (0) plus 1 to 6, selects the action in onContextItemSelected, which adds
	 * listOffset back.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
		{
		super.onCreateContextMenu(menu,v,menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		// Use the item's title as the header if there is one.
		
		if(playlist != null && playlist.isValidIndex(info.position + listOffset))
			{
			int position = info.position + listOffset;
			
			AudioItem item = playlist.getItem(position);
			
			if(item != null)
				{
				menu.setHeaderTitle(item.getTitle());
				
				// Track info is offered only for a non-null item.
				menu.add(Menu.NONE + 6,info.position,Menu.NONE,R.string.audio_context_menu_track_info);
				}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
				
			// The ringtone entry is also hidden on devices without a phone radio, matching the
			// check in setAsRingtone.
			if(ringtoneAllowed && hasCellularPhone())
				menu.add(Menu.NONE + 1,info.position,Menu.NONE,R.string.audio_context_menu_ringtone);

			if(notificationAllowed)
				menu.add(Menu.NONE + 2,info.position,Menu.NONE,R.string.audio_context_menu_notification_sound);

			if(alarmAllowed)
				menu.add(Menu.NONE + 3,info.position,Menu.NONE,R.string.audio_context_menu_alarm_sound);
			
			if(shareAllowed)
				menu.add(Menu.NONE + 4,info.position,Menu.NONE,R.string.audio_context_menu_share);
			}
		}

	
	/**
	 * Ids shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG_ID = 0;
	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int GETTING_TRACK_INFO_DIALOG_ID = 3;
	
	@Override
	protected Dialog onCreateDialog(int id) 
		{
		Dialog dialog = null;
		
		switch(id)
			{
			case ABOUT_DIALOG_ID:
				dialog = AboutDialog.create(this);
				break;

			case TRACK_INFO_DIALOG_ID:
				// trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can fill
				// it and read it.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,null);
				
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,new DialogDismissClickListener(this))
					.setOnCancelListener(new DialogDismissCancelListener(this))
					.create();
				break;

			case GETTING_TRACK_INFO_DIALOG_ID:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogCancelTaskListener(this));
				break;
				
			default:
				dialog = super.onCreateDialog(id);
				break;
			}
		
		return dialog;
		}
	
	/**
	 * Inflates the list menu, then the default menu. The share provider gets the intent from
	 * buildShareIntent when the menu is created, so it describes the track current at that moment.
	 * The refresh item is kept only when needRefreshAction is set, and a spinner deferred through
	 * refreshing is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
		{
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu,menu);
		
		// Add the share action button to the action bar.
		
		if(shareMenuVisible)
			{
			MenuItem shareItem = menu.findItem(R.id.share);
			
			if(shareItem != null)
				{
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				
				shareProvider.a("share_history.xml");
				shareProvider.a(buildShareIntent());
				}
			}
		else
			menu.removeItem(R.id.share);
		
		menuInflater.inflate(R.menu.default_options_menu,menu);
		
		if(needRefreshAction)
			{
			refreshMenuItem = menu.findItem(R.id.refresh);
			
			if(refreshing)
				showRefreshIndicator();
			}
		else
			{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
			}
		
		return super.onCreateOptionsMenu(menu);
		}
	
	@Override
	protected void onDestroy() 
		{
		// Stops the ticker, cancels a running track-info task and drops the service and image
		// references; onStop has already done the unbinding.
		ActivityHooks.destroyed(this);
		
		super.onDestroy();
		positionPoller.stop();
		
		@SuppressWarnings("unused")
		AudioService service = audioService;
		
		// Cancel any running track info task.
		
		if(infoLoadTask != null)
			{
			infoLoadTask.cancel(true);
			infoLoadTask = null;
			}
		
		pendingInfoItem = null;
		audioService = null;
		
		if(backgroundImage != null)
			{
			// Both drawables are cleared so the view no longer holds the background image.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
			}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
		{
		// The playlist index is the row plus listOffset; negative indexes are ignored.
		int index = position + listOffset;
		
		if(index >= 0) 
			{
			playTrack(index);
			}

		super.onListItemClick(l,v,position,id);
		}

	/**
	 * The screen's own items are handled first, then ActionBarHelper, then super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem aItem)
		{
		boolean handled = false;
		
		switch(aItem.getItemId()) 
			{
			case R.id.stop:
				if(audioService != null)
					{
					Intent intent = new Intent(audioService.getStopAction(),null,this,audioService.getClass());
					startService(intent);
					}
				handled = true;
				break;
			
			case R.id.goto_current_track:
				if(playlist != null)
					{
					@SuppressWarnings("unused")
					AudioService service = audioService;
					}
				
				// This toast is shown on every tap, with or without a playlist.
				Toast.makeText(this,R.string.no_current_track,Toast.LENGTH_LONG).show();
				
				handled = true;
				break;
				
			case R.id.refresh:
				// Save the list state before the playlist is reloaded.

				saveListState();

				// The list state is saved first, so refreshListAdapter can return to the same
				// scroll position after the expansion.
				expandPlaylist();
				handled = true;
				break;

			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;

			case R.id.shuffle_mode_on:
				// handled stays false for both shuffle items, so they also reach ActionBarHelper
				// and super.
				setShuffleMode(PlaylistMode.SHUFFLE,null);
				break;

			case R.id.shuffle_mode_off:
				setShuffleMode(PlaylistMode.SEQUENTIAL,null);
				break;

			case R.id.repeat_mode_off:
				// The repeat items count as handled only while a playlist is loaded.
				if(playlist != null)
					{
					setRepeatMode(RepeatMode.OFF,null);
					handled = true;
					}
				break;

			case R.id.repeat_mode_single:
				if(playlist != null)
					{
					setRepeatMode(RepeatMode.ONE_TRACK,null);
					handled = true;
					}
				break;

			case R.id.repeat_mode_all:
				if(playlist != null)
					{
					setRepeatMode(RepeatMode.ALL_TRACKS,null);
					handled = true;
					}
				break;

			default:
				break;
			}
		
		if(!handled)
			handled = ActionBarHelper.handleOptionsItem(this,aItem);
		
		// This is for dealing with home buttons, etc.
		
		if(!handled)
			handled = super.onOptionsItemSelected(aItem);
		
		return handled;
		}

	@Override
	protected void onPause() 
		{
		ActivityHooks.paused(this);
		
		super.onPause();
		
		// The scroll position is saved each time the screen leaves the foreground.
		saveListState();
		
		// retainingConfig is set only by onRetainNonConfigurationInstance and cleared here.
		retainingConfig = false;
		}
	
	/**
	 * For the track-info dialog, fills the fields from the trackInfo strings. For the progress
	 * dialog, starts a load for pendingInfoItem with a task that fits its kind: stream metadata
	 * for a live stream, an asset file descriptor for an asset, or its URL otherwise. infoLoadTask
	 * holds the running task so that onDestroy can cancel it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
		{
		super.onPrepareDialog(id,dialog);
		
		TextView labelView;
		
		switch(id)
			{
			case TRACK_INFO_DIALOG_ID:
				// If we were told to display the fields, it means we have all the text
				// we need.
				
				if(!showingTrackInfo || trackInfoView == null)
					break;
				
				// The text view for the title is always displayed, and it always
				// has text.
				
				labelView = (TextView)trackInfoView.findViewById(R.id.title_text);
				
				// An empty title falls back to track_has_no_title.
				if(labelView != null)
					{
					if(trackInfoTitle != null && trackInfoTitle.length() > 0)
						labelView.setText(trackInfoTitle);
					else
						{
						labelView.setText(getString(R.string.track_has_no_title));
						}
					}
				
				// The text view for the artist is displayed only if it has text.
				
				View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
				View artistDivider = trackInfoView.findViewById(R.id.artist_line);

				labelView = (TextView)trackInfoView.findViewById(R.id.artist_text);

				// Each optional field below shows or hides its heading, divider and text together,
				// so an empty value leaves no gap.
				if(trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
					if(artistLabel != null)
						artistLabel.setVisibility(View.VISIBLE);
					
					if(artistDivider != null)
						artistDivider.setVisibility(View.VISIBLE);
					
					if(labelView != null)
						{
						labelView.setText(trackInfoArtist);
						labelView.setVisibility(View.VISIBLE);
						}
					}
				else
					{
					if(artistLabel != null)
						artistLabel.setVisibility(View.GONE);
					
					if(artistDivider != null)
						artistDivider.setVisibility(View.GONE);

					if(labelView != null)
						labelView.setVisibility(View.GONE);
					}
				
				
				// The text view for the album is displayed only if it has text.
				
				View albumLabel = trackInfoView.findViewById(R.id.album_heading);
				View albumDivider = trackInfoView.findViewById(R.id.album_line);

				labelView = (TextView)trackInfoView.findViewById(R.id.album_text);

				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
					if(albumLabel != null)
						albumLabel.setVisibility(View.VISIBLE);
					
					if(albumDivider != null)
						albumDivider.setVisibility(View.VISIBLE);
					
					if(labelView != null)
						{
						labelView.setText(trackInfoAlbum);
						labelView.setVisibility(View.VISIBLE);
						}
					}
				else
					{
					if(albumLabel != null)
						albumLabel.setVisibility(View.GONE);
					
					if(albumDivider != null)
						albumDivider.setVisibility(View.GONE);
					
					if(labelView != null)
						labelView.setVisibility(View.GONE);
					}
				
				
				// The text view for the year is displayed only if it has text.
				
				View yearLabel = trackInfoView.findViewById(R.id.year_heading);
				View yearDivider = trackInfoView.findViewById(R.id.year_line);
				
				labelView = (TextView)trackInfoView.findViewById(R.id.year_text);
				
				if(trackInfoYear != null && trackInfoYear.length() > 0)
					{
					if(yearLabel != null)
						yearLabel.setVisibility(View.VISIBLE);
					
					if(yearDivider != null)
						yearDivider.setVisibility(View.VISIBLE);
					
					if(labelView != null)
						{
						labelView.setText(trackInfoYear);
						labelView.setVisibility(View.VISIBLE);
						}
					}
				else
					{
					if(yearLabel != null)
						yearLabel.setVisibility(View.GONE);
					
					if(yearDivider != null)
						yearDivider.setVisibility(View.GONE);
					
					if(labelView != null)
						labelView.setVisibility(View.GONE);
					}
				
				
				// The text view for the Shoutcast data is displayed only if it has text.
				
				View shoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);

				labelView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
					if(shoutcastLabel != null)
						shoutcastLabel.setVisibility(View.VISIBLE);
					
					if(shoutcastDivider != null)
						shoutcastDivider.setVisibility(View.VISIBLE);
					
					if(labelView != null)
						{
						labelView.setText(trackInfoShoutcast);
						labelView.setVisibility(View.VISIBLE);
						}
					}
				else
					{
					if(shoutcastLabel != null)
						shoutcastLabel.setVisibility(View.GONE);
					
					if(shoutcastDivider != null)
						shoutcastDivider.setVisibility(View.GONE);
					
					if(labelView != null)
						labelView.setVisibility(View.GONE);
					}
				

				// The text view for the description is displayed only if it has text.

				View descriptionLabel = trackInfoView.findViewById(R.id.description_heading);
				View descriptionDivider = trackInfoView.findViewById(R.id.description_line);

				labelView = (TextView)trackInfoView.findViewById(R.id.description_text);

				if(trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
					if(descriptionLabel != null)
						descriptionLabel.setVisibility(View.VISIBLE);

					if(descriptionDivider != null)
						descriptionDivider.setVisibility(View.VISIBLE);

					if(labelView != null)
						{
						labelView.setText(trackInfoDescription);
						labelView.setVisibility(View.VISIBLE);

						// Restore the scroll position of the track info.

						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

						if(scrollView != null)
							scrollView.post(new ScrollToPositionRunnable5(this,scrollView));
						}
					}
				else
					{
					if(descriptionLabel != null)
						descriptionLabel.setVisibility(View.GONE);

					if(descriptionDivider != null)
						descriptionDivider.setVisibility(View.GONE);

					if(labelView != null)
						labelView.setVisibility(View.GONE);
					}
				
				break;

			case GETTING_TRACK_INFO_DIALOG_ID:
				final AudioItem item = pendingInfoItem;
				
				if(item != null)
					{
					// If the item is a live stream, then we hit it with an AsyncTask that reads
					// metadata from the URL.
	
					if(item.getType().isLiveStream())
						{
						pendingInfoItem = item;
						MetadataCallback4 streamCallback = new MetadataCallback4(this,item);
						
						TrackInfoAsyncTask getInfoTask = new TrackInfoAsyncTask(streamCallback);
						infoLoadTask = getInfoTask;
						getInfoTask.execute(item.getUri());
						}
					else
						{
						pendingInfoItem = item;
						TrackInfoCallback6 callback = new TrackInfoCallback6(this,item);
	
						// If the item is an asset, read it through a file descriptor.
	
						if(item.isAsset())
							{
							MetadataAsyncTask getInfoTask = new MetadataAsyncTask(callback);
							infoLoadTask = getInfoTask;
							
							try 
								{
								String assetPath = item.getUri();
		
								// With folder F and URI t.mp3, the asset path is F/t.mp3; a null
								// or empty folder leaves the URI as it is.
								String directory = playlist != null ? playlist.getFolder() : null;
								boolean hasDirectory = directory != null && !"".equals(directory);
								if(hasDirectory)
									assetPath = directory + "/" + assetPath;
								
								AssetFileDescriptor assetFd = getAssets().openFd(assetPath);
								getInfoTask.execute(assetFd);
								} 
							catch(IOException ex) 
								{
								// On failure both fields are cleared, and the display reset is
								// posted to the handler rather than run inline.
								ex.printStackTrace();
								
								infoLoadTask = null;
								pendingInfoItem = null;
								
								if(handler != null)
									handler.post(new ResetDisplayRunnable(this,item));
								}
							}
		
						// Otherwise read the metadata from the item's URL.
		
						else
							{
							final UrlLoadTask getInfoTask = new UrlLoadTask(callback);
							infoLoadTask = getInfoTask;
							getInfoTask.execute(item.getUri());
							}
						}
					}
				else
					{
					// With no pending item, the error runnable is posted instead.
					if(handler != null)
						handler.post(new TrackInfoErrorRunnable5(this));
					}
				break;

			default:
				break;
			}
		}
	
	/**
	 * Each time the menu is shown, checks the submenu entries that match the stored shuffle and
	 * repeat modes; a repeat mode outside the three listed checks Off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
		{
		MenuItem subMenuItem = menu.findItem(R.id.shuffle_mode);
		
		if(subMenuItem != null)
			{
			SubMenu shuffleMenu = subMenuItem.getSubMenu();
			
			if(shuffleMenu != null)
				{
				MenuItem item = shuffleMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off 
					: R.id.shuffle_mode_on);
				
				if(item != null)
					item.setChecked(true);
				}
			}

		subMenuItem = menu.findItem(R.id.repeat_mode);
		
		if(subMenuItem != null)
			{
			SubMenu repeatMenu = subMenuItem.getSubMenu();
			
			if(repeatMenu != null)
				{
				RepeatMode repeatMode = getRepeatMode();
				int id;
				
				switch(repeatMode)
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
				
				MenuItem item = repeatMenu.findItem(id);
				
				if(item != null)
					item.setChecked(true);
				}
			}
		
		return super.onPrepareOptionsMenu(menu);
		}
	

	/**
	 * For an expandable playlist, repeats the manager's last step. EXPANDED triggers a new
	 * expansion and SAVED a load with a one-day age limit; any other status does nothing.
	 */
	@Override
	protected void onRestart() 
		{
		super.onRestart();

		if(playlistExpandable)
			{
			ActivityHooks.restarted();
			
			PlaylistStatus status = Audio51387_PlaylistManager.getStatus(this);
			
			if(status == PlaylistStatus.EXPANDED)
				{
				expandPlaylist();
				}
			else if(status == PlaylistStatus.SAVED)
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
		{
		super.onRestoreInstanceState(savedInstanceState);
	
		// Kept until onResume applies it to the list view and clears it.
		listState = savedInstanceState.getParcelable("listState");
		}
	
	@Override
	protected void onResume()
		{
		super.onResume();
		
		if(listState != null)
			{
			getListView().onRestoreInstanceState(listState);
			listState = null;
			}
		
		ActivityHooks.resumed(this);
		}
	
	@Override
	public Object onRetainNonConfigurationInstance()
		{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
		}

	/**
	 * Each key written here is read back under the same name in onCreate or
	 * onRestoreInstanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
		{
		super.onSaveInstanceState(savedInstanceState);
		
		ListView listView = this.getListView();
		
		listState = listView.onSaveInstanceState();
		
		savedInstanceState.putParcelable("listState",listState);
		
		// Save the item whose track info is still being loaded.
		
		if(pendingInfoItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo",pendingInfoItem);
		
		savedInstanceState.putBoolean("ShowingTrackInfo",showingTrackInfo);
		
		if(showingTrackInfo && trackInfoView != null)
			{
			// If we are showing the track info, also remember its scroll position.
			
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			
			if(scrollView != null)
				{
				// The scroll offset is read from the live view only while the dialog shows;
				// otherwise the last stored trackInfoScrollY is saved.
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY",trackInfoScrollY);
				}
			}
		
		savedInstanceState.putString("TrackInfoTitle",trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum",trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist",trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear",trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast",trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription",trackInfoDescription);
		
		// Saved so that a spinner still waiting for the menu survives rotation.
		savedInstanceState.putBoolean("StartProgressWhenActionReady",refreshing);
		
		savedInstanceState.putBoolean("NeedRefreshAction",needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable",playlistExpandable);

		savedInstanceState.putString("StatusText",statusText);
		}

	/**
	 * Binds the player service unless it is already bound or a bind was requested, and binds the
	 * cache service. It registers one receiver per broadcast source if not already registered,
	 * then refreshes the controls. onStop reverses each step.
	 */
	@Override
	protected void onStart() 
		{
		super.onStart();
		
		ActivityHooks.started(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(),themeId);
		
		// Read again on each start, so a changed preference takes effect.
		streamMode = PodcastPreferences.getPlaybackMode(this);
		
		// Bind to the audio service unless that was already done or requested.

		if(!serviceBound && !serviceBindRequested)
			{
			serviceBindRequested = true;
			
			Intent intent = new Intent("application.khassida.touba.com.audio.action.START",null,this,AudioService.class);
			intent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE",0);
			
			bindService(intent,playerConnection,Context.BIND_AUTO_CREATE);
			}
		if(!playerReady)
			bindService(new Intent(this,AudioCacheService.class),cacheConnection,Context.BIND_AUTO_CREATE);
		if(cacheReceiver == null)
			{
			IntentFilter filter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
			filter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
			cacheReceiver = new Audio51387$AudioCacheServiceReceiver();
			cacheReceiver.owner = this;
			registerReceiver(cacheReceiver,filter);
			}
		
		// The IntentFilter allows us to capture specific events.
		
		if(audioServiceReceiver == null)
			{
			final String STATE_CHANGED = "application.khassida.touba.com.broadcast.STATE_CHANGED";
			final String PLAYING_TEXT_CHANGED = "application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED";
			final String POSITION_CHANGED = "application.khassida.touba.com.broadcast.POSITION_CHANGED";
			final String TRACK_CHANGED = "application.khassida.touba.com.broadcast.TRACK_CHANGED";
			final String ERROR = "application.khassida.touba.com.broadcast.ERROR";
			
			// CATEGORY_DEFAULT is added, so a broadcast matches only when it carries no categories
			// or only that category.
			IntentFilter intentFilter = new IntentFilter(STATE_CHANGED);
			intentFilter.addAction(PLAYING_TEXT_CHANGED);
			intentFilter.addAction(POSITION_CHANGED);
			intentFilter.addAction(TRACK_CHANGED);
			intentFilter.addAction(ERROR);
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio51387$AudioServiceReceiver(this);
			
			if(audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver,intentFilter);
			}
		
		if(ringtoneReceiver == null)
			{
			final String RINGTONE_SET = "application.khassida.touba.com.SetRingtoneService.RINGTONE_SET";
			final String ERROR = "application.khassida.touba.com.SetRingtoneService.ERROR";
		
			IntentFilter intentFilter = new IntentFilter(RINGTONE_SET);
			intentFilter.addAction(ERROR);
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Audio51387$SetRingtoneReceiver(this);
			
			if(ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver,intentFilter);
			}
		
		if(playlistReceiver == null)
			{
			final String PLAYLIST_LOADED = "application.khassida.touba.com.Audio51387.PlaylistManager.broadcast.PLAYLIST_LOADED";
			final String PLAYLIST_NOT_LOADED = "application.khassida.touba.com.Audio51387.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
			final String PLAYLIST_SAVED = "application.khassida.touba.com.Audio51387.PlaylistManager.broadcast.PLAYLIST_SAVED";
			final String PLAYLIST_EXPANDED = "application.khassida.touba.com.Audio51387.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
			final String ERROR = "application.khassida.touba.com.Audio51387.PlaylistManager.broadcast.ERROR";
			
			IntentFilter intentFilter = new IntentFilter(PLAYLIST_LOADED);

			intentFilter.addAction(PLAYLIST_NOT_LOADED);
			intentFilter.addAction(PLAYLIST_SAVED);
			intentFilter.addAction(PLAYLIST_EXPANDED);
			intentFilter.addAction(ERROR);
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new Audio51387$PlaylistManagerReceiver(this);
			
			if(playlistReceiver != null)
				registerReceiver(playlistReceiver,intentFilter);
			}
		
		// Runs last, so the controls show what the service reports now; while audioService is
		// still null, the seek bar stays disabled.
		updateControls();
		}

	
	/**
	 * Saves an expandable playlist unless the manager is busy, cancels the cache sync task,
	 * unbinds both services and unregisters all four receivers. Each field is reset so that
	 * onStart repeats the step.
	 */
	@Override
	protected void onStop() 
		{
		super.onStop();
		
		if(playlistExpandable && !Audio51387_PlaylistManager.isBusy(this))
			{
			savePlaylist();
			}
		
		if(infoTask != null)
			{
			infoTask.cancel(true);
			infoTask = null;
			}
		
		if(serviceBound)
			{
			unbindService(playerConnection);
			serviceBound = false;
			serviceBindRequested = false;
			}
		if(playerReady)
			{
			unbindService(cacheConnection);
			playerReady = false;
			}
		if(cacheReceiver != null)
			{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
			}

		if(audioServiceReceiver != null)
			{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
			}
		
		if(ringtoneReceiver != null)
			{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
			}
		
		if(playlistReceiver != null)
			{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
			}
		
		// Drop the view references while we are stopped.
		
		trackTitleView = null;
		// The cleared views are looked up again by setTrackTitle, updateControls and the Stopped
		// handler.
		seekBar = null;
		
		// The deferred flag is cleared too, so a restart begins without the spinner.
		hideRefreshIndicator();
		
		ActivityHooks.stopped(this);
		}

	@Override
	protected void onUserLeaveHint() 
		{
		@SuppressWarnings("unused")
		AudioService service = audioService;
		}
	

	/* Accessors the connection, callback and runnable classes bound to this screen call */
	static String access$3000(int position)
		{
		// Formats a position in the same units the seek bar uses.
		return TimeFormatter.format(position);
		}

	static boolean access$3300(Audio51387 activity,String uri)
		{
		// Delegates to isCached, including its false result for empty URIs or an unbound cache
		// service.
		return activity.isCached(uri);
		}

	/** Without the seek bar there is nothing to update; updateControls looks it up again. */
	static void access$3900()
		{
		}

	static void access$4400(Audio51387 activity)
		{
		// Clears infoLoadTask, so onDestroy has nothing to cancel.
		activity.infoLoadTask = null;
		}

	/** The track the audio service is put on when this screen connects: none, so it keeps its own. */
	static int access$4600()
		{
		return -1;
		}

	/** A new track info dialog opens at its top. */
	static void access$4800(Audio51387 activity)
		{
		activity.trackInfoScrollY = 0;
		}

	static void access$5100(Audio51387 activity)
		{
		// Clears the pending item, so a later onSaveInstanceState does not write GettingTrackInfo.
		activity.pendingInfoItem = null;
		}

	static void access$5600(Audio51387 activity,String text)
		{
		activity.setCurrentTimeText(text);
		}

	static void access$6400(Audio51387 activity)
		{
		// Freezes the ticker, as the Paused broadcast does.
		activity.positionPoller.pause();
		}

	static void access$6700(Audio51387 activity)
		{
		// Redraws both indicators from the stored preferences, not from the playlist.
		activity.updateShuffleIcon(activity.getPlaylistMode());
		activity.updateRepeatIcon(activity.getRepeatMode());
		}

	static void access$7200(Audio51387 activity)
		{
		// Rebuilds or updates the adapter, which may also start a pending auto-play.
		activity.refreshListAdapter(activity.getListView());
		}

	static void access$7300(Audio51387 activity)
		{
		// Cancels a pending auto-start before refreshListAdapter sees it.
		activity.pendingListRefresh = false;
		}

	static void access$7400(Audio51387 activity)
		{
		// After this, isCached reports false and the cache actions in the context menu fall back
		// to intents.
		activity.audioCacheService = null;
		}
	}
