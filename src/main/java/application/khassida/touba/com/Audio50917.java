/*
 * Runs a list screen for a fixed set of audio tracks: the playlist in a ListView, play, pause,
 * previous and next buttons, a seek bar with elapsed and total time, shuffle and repeat
 * indicators, and a per-track context menu for ringtones, sharing, downloads and track info.
 * onStart binds AudioService for playback and AudioCacheService for downloads and registers four
 * broadcast receivers, which call back into the package-private fields and the static helpers at
 * the end of the class; onStop undoes all of it. The playlist is either built straight from
 * resource arrays or, when expandable, loaded or expanded by Audio50917_PlaylistManager and
 * delivered through PlaylistManagerReceiver. Repeat and playlist modes live in shared preferences
 * and are pushed to both the activity's playlist and the service's. Playback commands are intents
 * sent to the service's own action strings.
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

public class Audio50917 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean sEnabled = true;
    /**
     * Shared by every instance; onCreate asks it for the "gallery" entry when configuring the
     * action bar.
     */
    private static ThemeHelper sGalleryHelper = new ThemeHelper();

    /**
     * -1 until onCreate resolves it through ActionBarHelper; afterwards used for theming, action
     * bar refresh and the group name in share text.
     */
    int themeId = -1;

    private Audio50917$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio50917$AudioServiceReceiver audioServiceReceiver;
    
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Found lazily by setCurrentTime; package-private so stopTimeBlink can make it visible again.
     */
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    /**
     * Looked up afresh by refreshSeekBar and nulled in onStop, so the receivers test it for null
     * before use.
     */
    SeekBar seekBar;

    private Audio50917$SetRingtoneReceiver setRingtoneReceiver;
    
    private View trackInfoView;
    /**
     * Cleared through clearSaveTask.
     */
    RingtoneTask saveTask;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheRefreshTask4 loadTask;
    /**
     * Held only while the options menu keeps its refresh item; while it is null, a spinner request
     * is remembered in showProgressWhenReady instead.
     */
    private MenuItem refreshMenuItem;

    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlaybackMode playbackSource = PlaybackMode.STREAM;

    /**
     * One Toast reused by showToast, which replaces its text on each call.
     */
    private Toast toast;
    /**
     * Cleared together with bindingRequested in onStop after unbinding; while bindingRequested is
     * set, onStart does not ask for a second binding.
     */
    boolean serviceBound = false;
    /**
     * Checked by onStart before binding AudioCacheService and by onStop before unbinding it.
     */
    boolean cacheBound;
    private Audio50917$AudioCacheServiceReceiver audioCacheServiceReceiver;
	private boolean bindingRequested = false;

	/**
	 * These five flags start true; the four menu flags gate both adding and acting on the matching
	 * context menu entries, and shareProviderEnabled chooses between wiring the share action
	 * provider and removing the share item.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareProviderEnabled = true;

	/**
	 * Whether the options menu keeps its refresh item; set from playlistExpandable and saved
	 * across recreation.
	 */
	private boolean needRefresh;
	private boolean playlistExpandable;
	/**
	 * A refresh spinner requested before refreshMenuItem existed; onCreateOptionsMenu shows it
	 * once the item is found.
	 */
	private boolean showProgressWhenReady;
	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean retainingConfig;

	boolean skipNextSync;
    boolean loadingTrack = false;
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;

	AudioCacheService audioCacheService;
	AudioService audioService;

	/**
	 * When set, the next bindPlaylistToList with a connected service may start track 0, and the
	 * flag is then cleared whatever happens; onCreate starts it false.
	 */
	boolean pendingPlaylistSync;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and dropped.
	 */
	private Parcelable listState;
    /**
     * Added to every list position to form a playlist index, in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int pageOffset;

	Playlist playlist;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing; receivers
	 * compare it with no_track, and it is saved in the instance bundle as StatusText.
	 */
	String statusText;
    /**
     * True while the track info dialog is up; with the trackInfo fields it survives recreation
     * through onSaveInstanceState.
     */
    boolean showingTrackInfo;
	/**
	 * Scroll offset of the track info dialog, read from its view in onSaveInstanceState and
	 * restored from the bundle in onCreate.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
    /**
     * Track whose info dialog 3 is fetching; saved as GettingTrackInfo, and when present after
     * recreation onCreate loads the playlist with a max age of 0.
     */
    AudioItem pendingTrackInfoItem;
	TrackInfoTask trackInfoTask;

	/**
	 * Drives the blinking clock: started when playback pauses or a loaded playlist finds the
	 * service paused, stopped on preparing, playing, stopping and in onDestroy.
	 */
	ProgressTicker progressController = new ProgressTicker(new BlinkRunnableTwo(this));
	/**
	 * Posted on the seek bar 1000 ms after refreshSeekBar finds the service playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnableTwo(this);

    /**
     * Formats a track into the listening_to string. A titled track gives the title, then any
     * non-empty artist, album and year in brackets joined by ", ", then the URI after a space if
     * isUriShown; title "Song", artist "A", no album and year "1999" give "Song (A, 1999)". An
     * untitled track gives its URI, or "" when that is empty too, and a null track also gives "".
     * Even an empty result is passed through listening_to.
     */
    private String buildNowPlayingText(AudioItem track)
    {
        String nowPlaying;
        
        if (track != null)
        {
            String title = track.getTitle();
            if (title != null && title.length() > 0)
            {
                nowPlaying = title;
    
                String artist = track.getArtist();
                String album = track.getAlbum();
                String year = track.getYear();
    
                boolean usingArtist = (artist != null && artist.length() > 0);
                boolean usingAlbum = (album != null && album.length() > 0);
                boolean usingYear = (year != null && year.length() > 0);
                if (usingArtist || usingAlbum || usingYear)
                {
                    nowPlaying += " (";
                    if (usingArtist)
                    {
                        nowPlaying += artist;
                        if (usingAlbum)
                        {
                            nowPlaying += ", " + album;
                        }
                        if (usingYear)
                        {
                            nowPlaying += ", " + year;
                        }
                    }
                    else if (usingAlbum)
                    {
                        nowPlaying += album;
                        if (usingYear)
                        {
                            nowPlaying += ", " + year;
                        }                        
                    }
                    else if (usingYear)
                    {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
    
                // The URI is appended only in the titled branch; an untitled track already shows
                // its URI alone.
                if (track.isUriShown())
                {
                    if (nowPlaying.length() > 0)
                    {
                        nowPlaying += " ";
                    }
                    nowPlaying += track.getUri();
                }
            }
            else
            {
                String uri = track.getUri();
                if (uri != null && uri.length() > 0)
                {
                    nowPlaying = track.getUri();
                }
                else
                {
                    nowPlaying = "";
                }
            }
        }
        else
        {
            nowPlaying = "";
        }

        String localizedMessage = this.getString(R.string.listening_to, nowPlaying);
        return localizedMessage;
    }

	/**
	 * Re-syncs the seek bar, clocks and play/pause buttons with the service. The bar is enabled
	 * only while isPlayingPlaylist(); with a loaded track its max becomes the duration and its
	 * progress the position, and progressUpdater is scheduled if the service is playing. A fresh
	 * listener is installed on every enabled call. Called from onStart, playTrackAt, the receivers
	 * and the playlist loading path.
	 */
	final void refreshSeekBar()
    {
        // Looked up on every call because onStop drops the reference.
        seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if (audioService != null && this.isPlayingPlaylist())
            {
            	seekBar.setEnabled(true);

        		if (audioService.hasTrack())
        		{
                    int totalTime = audioService.getDuration();
                    seekBar.setMax(totalTime);

                    // The title is refilled from the service only when the title view is not yet
                    // cached, as after onStop or playTrackAt cleared it.
                    if (trackTitleView == null)
                    {
                        this.setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentPosition = audioService.getPosition();
                    // -1 means the service has no position; the bar and clock then show zero.
                    if (currentPosition != -1)
                    {
    					seekBar.setProgress(currentPosition);
                        this.setCurrentTime(TimeFormatter.format(currentPosition));
                    }
                    else
                    {
						seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }

    				int trackDuration = audioService.getDuration();
                    if (trackDuration != -1)
                    {
                        this.setTotalTime(TimeFormatter.format(trackDuration));
                    }
                    else
                    {
                        this.setTotalTime("0:00");
                    }

                    if (audioService.isPlaying())
                    {
                        // View.postDelayed runs the updater on the UI thread one second from now.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
        		}
        		else
        		{
					seekBar.setProgress(0);
        		}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));

                // The buttons follow the service's playing flag, which updatePlayPauseButtons
                // further combines with isPlayingPlaylist().
                this.updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
            	seekBar.setEnabled(false);
	        }
        }
    }

    /**
     * Shows exactly one of play and pause: pause only when playing is true and this activity's
     * playlist is the one the service is playing, play otherwise. Each button is looked up once
     * and then cached in its field.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
		playing = (playing && this.isPlayingPlaylist());
        if (playButton == null)
        {
            playButton = (ImageButton)this.findViewById(R.id.play);
        }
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
        {
            pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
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

    private void setTotalTime(String timeText)
    {
        if (timeTotalView == null)
        {
            timeTotalView = (TextView)this.findViewById(R.id.time_total);
        }
        if (timeTotalView != null)
        {
            timeTotalView.setText(timeText);
        }
    }

    void setCurrentTime(String timeText)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView)this.findViewById(R.id.time_current);
        }
        if (timeCurrentView != null)
        {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * statusText is updated before the view check, so the text survives in the bundle even when no
     * title view is present.
     */
    final void setTrackTitle(final String trackTitle)
    {
        statusText = trackTitle;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(trackTitle);
        }
    }
    
    /**
     * Asks Audio50917_PlaylistManager to rebuild the playlist from the track resource arrays. A
     * playlist built without tracks but with the current modes goes into the manager's static
     * slot, then the EXPAND service starts with the array ids and is told to save afterwards; the
     * result returns as a PLAYLIST_EXPANDED broadcast handled by PlaylistManagerReceiver. If the
     * builder yields null, a toast is shown and the existing playlist is bound to the list
     * instead.
     */
    final void expandPlaylist()
    {
		// The application context and the manager class make this an explicit intent for
		// Audio50917_PlaylistManager.
		Intent expandTree = new Intent("application.khassida.touba.com.Audio50917.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio50917_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist newPlaylist = builder
        	.setId("Audio50917/playlist_405191_387549_50917")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(this.getPlaylistMode())
			.setRepeatMode(this.getRepeatMode())
			.setOwnerClass(this.getClass().getName())
			.build();
		if (newPlaylist != null)
		{
		    Audio50917_PlaylistManager.setCurrentPlaylist(newPlaylist);
		    expandTree.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID", R.array.Audio50917_track_files);
		    expandTree.putExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio50917_track_titles);
		    expandTree.putExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio50917_track_descriptions);
		    expandTree.putExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio50917_track_types);
			expandTree.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio50917_playlist.json");
			expandTree.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(expandTree);
			// The spinner stays until hideRefreshProgress runs, for example when EXPANDED or an
			// ERROR_EXPANDING status arrives, or in onStop.
			this.showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.bindPlaylistToList(this.getListView());
		}
    }

	/**
	 * Reads REPEAT_MODE from the shared preferences file, defaulting to OFF. RepeatMode.valueOf
	 * returns a constant or throws for an unknown stored name, so the playlist, service and OFF
	 * fallbacks below run only when settings is null.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;

		SharedPreferences settings = this.getSharedPreferences("application.khassida.touba.com.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null)
		{
			String activityModeName = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(activityModeName);
		}

		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getRepeatMode();
			}
			else
			{
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Same scheme as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL; valueOf throws for
	 * an unknown stored name.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;

		SharedPreferences settings = this.getSharedPreferences("application.khassida.touba.com.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null)
		{
			String activityModeName = settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			mode = PlaylistMode.valueOf(activityModeName);
		}

		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}

    /**
     * Applies a mode to both the activity's playlist and the service's playlist, updates the
     * shuffle icon, stores the mode under PLAYLIST_MODE and shows the toast when one is given.
     * Switching to SHUFFLE reshuffles the activity's playlist first.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String toastMessage)
    {
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}

		Playlist trackList = null;
		if (audioService != null)
		{
			trackList = audioService.getPlaylist();
		}
		if (trackList != null)
		{
			trackList.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
			{
				boolean seedShuffler = true;

				// The service's list is reshuffled only when its order differs from the activity's
				// freshly shuffled one, so a list already in that order is left as it is.
				if (playlist != null && trackList.isSameOrder(playlist))
				{
					seedShuffler = false;
				}

				if (seedShuffler)
				{
					trackList.shuffle();
				}
			}
		}

        this.updateShuffleIndicator(mode);

        SharedPreferences settings = this.getSharedPreferences("application.khassida.touba.com.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
        		editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the next getPlaylistMode call sees the new
				// value.
				editor.commit();
            }
        }
    	
        if (toastMessage != null && toastMessage.length() > 0)
        {
            this.showToast(toastMessage);
        }
    }

    /**
     * Every mode except SHUFFLE shows the shuffle-off icon.
     */
    private void updateShuffleIndicator(final PlaylistMode mode)
    {
        ImageView shuffleIndicator;

        shuffleIndicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null)
        {
    		switch (mode)
    		{
    			case SEQUENTIAL:
    				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)); 
    				break;
    
    			case SHUFFLE:
    				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on)); 
    				break;

    			default:
    				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)); 
                    break;
    		}
        }
    }

    /**
     * Mirrors setPlaylistMode for repeat: the mode goes to the service and to the activity's
     * playlist, the repeat icon changes, REPEAT_MODE is stored and an optional toast shows. No
     * reordering is involved.
     */
    private void setRepeatMode(final RepeatMode mode, final String toastMessage)
    {
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

        this.updateRepeatIndicator(mode);

        SharedPreferences settings = this.getSharedPreferences("application.khassida.touba.com.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
        		editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
            }
        }
    	
        if (toastMessage != null && toastMessage.length() > 0)
        {
            this.showToast(toastMessage);
        }
    }

    /**
     * OFF and any unlisted mode show the repeat-off icon; ONE_TRACK and ALL_TRACKS have their own
     * icons.
     */
    private void updateRepeatIndicator(final RepeatMode mode)
    {
        ImageView repeatIndicator = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null)
        {
    		switch (mode)
    		{
    			case OFF:
    				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off)); 
    				break;
    
    			case ONE_TRACK:
    				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one)); 
    				break;

    			case ALL_TRACKS:
    				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all)); 
    				break;

    			default:
    				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off)); 
                    break;
    		}
        }
    }

    /**
     * Null or empty messages are ignored; otherwise the single cached Toast gets the new text and
     * is shown again.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The playlist reaches the SAVE service through Audio50917_PlaylistManager's static slot
     * rather than as an extra, and the slot is filled before the service starts; only the file
     * name travels in the intent.
     */
    final void savePlaylist()
    {
    	Intent savePlaylist = new Intent("application.khassida.touba.com.Audio50917.PlaylistManager.action.SAVE", null, this, Audio50917_PlaylistManager.class);
    	savePlaylist.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio50917_playlist.json");
    	Audio50917_PlaylistManager.setCurrentPlaylist(playlist);
    	this.startService(savePlaylist);
    }

    /**
     * Starts the track at trackIndex on the service. The playlist's cursor moves first, then the
     * whole playlist is handed to the service with auto-play off, and a play intent carries
     * TRACK_INDEX. The track is read from the list adapter, so trackIndex must be a valid adapter
     * position; nothing is sent when that item is null or no service is connected.
     */
    private void playTrackAt(final int trackIndex)
    {
		if (playlist != null)
		{
    		playlist.setCurrentIndex(trackIndex);
		}

		AudioItem track = (AudioItem)this.getListAdapter().getItem(trackIndex);
		if (track != null)
		{
    		if (audioService != null)
    		{
    			audioService.setPlaylist(playlist);
    			audioService.refresh();
       			audioService.setAutoPlay(false);

    			Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    			play.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", trackIndex);
				this.startService(play);
				// Dropping the cached title view makes the next refreshSeekBar look it up again
				// and fill in the new title.
				trackTitleView = null;

				// With no binding yet, the play intent itself is used to bind, and
				// bindingRequested keeps onStart from binding a second time.
				if (!serviceBound)
				{
					bindingRequested = true;
					this.bindService(play, playerConnection, Context.BIND_AUTO_CREATE);		
				}
				else
				{
	    			this.refreshSeekBar();
				}
    		}
		}
    }

    /**
     * Removes the spinner from the refresh item and cancels any deferred spinner request.
     */
    final void hideRefreshProgress()
    {
    	if (refreshMenuItem != null)
    	{
    		refreshMenuItem.setActionView(null);
    	}
    	showProgressWhenReady = false;
    }

    /**
     * True only when a service is connected, a playlist exists and both name the same playlist;
     * the receivers use it to ignore events about other playlists.
     */
    final boolean isPlayingPlaylist()
    {
    	return (audioService != null
    		&& playlist != null
    		&& playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
    	String name;
    	
	    switch (ringtoneType)
	    {
	    	case RingtoneManager.TYPE_RINGTONE:
	    		name = getString(R.string.ringtone);
    			break;
	    	
	    	case RingtoneManager.TYPE_NOTIFICATION:
	    		name = getString(R.string.notification_sound);
    			break;
	    	
	    	case RingtoneManager.TYPE_ALARM:
	    		name = getString(R.string.alarm_sound);
    			break;
	    	
	    	default:
	    		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
	    }

	    return name;
    }
    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE counts as
     * absent.
     */
    private boolean hasTelephony()
    {
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Hands one track to SetRingtoneService after checks in this order: external storage must be
     * mounted, a playlist must exist, the index must give an item, the track must not be a live
     * stream, and a phone ringtone needs telephony. Each failed check shows its own toast; on
     * success the item, the playlist folder and the type are sent, and the outcome returns as a
     * RINGTONE_SET or ERROR broadcast.
     */
    private void setAsRingtone(final int trackIndex, final int ringtoneType)
    {
		if ("mounted".equals(Environment.getExternalStorageState()))
		{
	    	AudioItem ringtoneItem = null;

	        if (playlist != null)
	        {
		    	if (playlist.isValidIndex(trackIndex))
		    	{
		    		ringtoneItem = playlist.getItem(trackIndex);
		    	}

		    	if (ringtoneItem != null)
		    	{
		    		if (ringtoneItem.getType().isLiveStream())
		    		{
		    			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		    		}
		    		else
		    		{
			    		if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
			    		{
			    			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			    		}
			    		else
			    		{			    		
		    	    		Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
		    	    		ringtoneIntent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", ringtoneItem);
		    	    		ringtoneIntent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		    	    		ringtoneIntent.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					    	startService(ringtoneIntent);
			    		}
		    		}
		    	}
		    	else
		    	{
		    		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    	}
	        }
	        else
	        {
	        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        }
		}
		else
		{
			Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
				Toast.LENGTH_LONG)
				.show();
		}
    }

	/**
	 * Asks the manager service to LOAD the saved playlist file, passing maxAgeMillis as
	 * MAX_AGE_MILLISECS; callers pass 86400000 ms, which is 24 hours, or 0. The outcome arrives as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void startPlaylistLoad(long maxAgeMillis)
	{
		Intent loadTree = new Intent("application.khassida.touba.com.Audio50917.PlaylistManager.action.LOAD", null, this, Audio50917_PlaylistManager.class);
		loadTree.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio50917_playlist.json");
		loadTree.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		this.startService(loadTree);
	}

	/**
	 * Binds the playlist to the list: the first call creates a PlaylistAdapter, later calls swap
	 * the playlist into the existing adapter. The scroll position written by savePlaybackPosition
	 * is then restored from listIndex and listTop, both defaulting to 0.
	 */
	private void bindPlaylistToList(final ListView listView)
    {
    	if (listView != null)
    	{
			if (this.getListAdapter() == null)
			{
		        PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio50917);
		        this.setListAdapter(adapter);
			}
			else
			{
    	        PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
    	        if (adapter != null)
    	        {
        	        adapter.setPlaylist(playlist);
    	        }
			}

        	SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);
			if (settings != null)
			{
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				// setSelectionFromTop places row listIndex listTop pixels below the top of the
				// list.
				this.getListView().setSelectionFromTop(listIndex, listTop);
			}
	
	        // A pending sync plays track 0 when the service is idle, or active on another
	        // playlist; either way the flag is cleared so this runs once.
	        if (pendingPlaylistSync && playlist != null && audioService != null)
	        {
	        	boolean currentTrackIsInThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	    		if (audioService.isIdle()
	    			|| (audioService.isActive() && !currentTrackIsInThisPlaylist))
	    		{
	    			this.playTrackAt(0);
	        	}
	
	        	pendingPlaylistSync = false;
	        }
    	}
    }

    /**
     * Saves the first visible row and its pixel top offset, 0 when the list has no children, plus
     * the playlist's player state and current index, to the activity's private preferences.
     */
    private void savePlaybackPosition()
    {
		int listIndex = this.getListView().getFirstVisiblePosition();
		int listTop = 0;
		View topItem = this.getListView().getChildAt(0);
		if (topItem != null)
		{
			listTop = topItem.getTop();
		}
		
		SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

				editor.commit();
			}
		}
    }

	/**
	 * If the options menu has not created refreshMenuItem yet, the request is deferred through
	 * showProgressWhenReady.
	 */
	private void showRefreshProgress()
    {
    	if (refreshMenuItem != null)
    	{
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		showProgressWhenReady = false;
    	}
    	else
    	{
    		showProgressWhenReady = true;
    	}
    }

	/**
	 * Builds a plain-text ACTION_SEND intent. The message is the service's now-playing text in
	 * listening_to plus the current URI when shown; with no loaded track it falls back to the
	 * playlist's current item through buildNowPlayingText; if still empty, the theme's group name
	 * fills listening_to.
	 */
	private Intent buildShareIntent()
    {
		String message = "";

		if (audioService != null && audioService.hasTrack())
		{
			String trackTitle = audioService.getNowPlayingText();

			// The no_track placeholder is never shared as a title.
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
			{
				message = getString(R.string.listening_to, trackTitle);
			}

	        AudioItem currentTrack = audioService.getCurrentItem();
	        if (currentTrack != null && currentTrack.isUriShown())
	        {
	            if (message.length() > 0)
	            {
	                message += " ";
	            }
	            message += currentTrack.getUri();
	        }
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			message = buildNowPlayingText(playlist.getCurrentItem());
		}

		if (message.length() == 0)
        {
			String groupName = ActionBarHelper.getGroupName(this, themeId);
            message = getString(R.string.listening_to, groupName);
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, message);
        return share;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
		// ActivityHooks sees the back press before the default handling runs.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
    }

    /**
     * Dispatches the control buttons by view id. Play hands the playlist to the service and plays
     * its current index, or 0 without a playlist; pause and stop only send the service's actions.
     */
    @Override
    public void onClick(View view)
	{
        if (view != null)
        {
        	int identity = view.getId();        	
            if (identity == R.id.play)
            {
            	if (audioService != null)
            	{
            		audioService.setPlaylist(playlist);
            		audioService.refresh();

                	Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                	// PLAYER_TYPE 0 is the same value onStart binds the service with.
                	play.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                	play.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
            		startService(play);
            	}
            }
            else if (identity == R.id.pause)
            {
            	if (audioService != null)
            	{
                	startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            	}
            }
            else if (identity == R.id.stop)
            {
            	if (audioService != null)
            	{
                	startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            	}
            }
            else if (identity == R.id.prev)
            {
            	// Previous and next go to the service while it plays this playlist; otherwise only
            	// the local cursor moves and the rows redraw, with a toast when there is no
            	// playlist.
            	if (this.isPlayingPlaylist())
            	{
                	startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            	}
            	else if (playlist != null)
            	{
					playlist.previous();

				    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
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
            else if (identity == R.id.next)
            {
            	if (this.isPlayingPlaylist())
            	{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));            		
            	}
            	else if (playlist != null)
            	{
					playlist.next(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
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
            else if (identity == R.id.indicator_shuffle_box)
            {
				// The shuffle box toggles between SEQUENTIAL and SHUFFLE; the repeat box cycles
				// OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
				PlaylistMode playlistMode = this.getPlaylistMode();
				if (playlistMode == PlaylistMode.SEQUENTIAL)
				{
					this.setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					this.setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
            }
            else if (identity == R.id.indicator_repeat_box)
            {
				RepeatMode currentMode = this.getRepeatMode();
	    		switch (currentMode)
				{
					case OFF:
						this.setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
	
					case ONE_TRACK:
						this.setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
	
					case ALL_TRACKS:
						this.setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
            }
        }
	}

    /**
     * Item ids carry the list position, as added in onCreateContextMenu, and group ids choose the
     * action; pageOffset turns the position into a playlist index. Groups not listed go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        int trackIndex = item.getItemId();
        boolean handled;

        // An item id of -1 carries no position and is left to the superclass.
        if (trackIndex != -1)
        {
            handled = true;

			// The adapter position becomes a playlist index here, once, before any case runs.
			trackIndex += pageOffset;
            
            switch (item.getGroupId())
            {
                case 1: // ringtone
                {
                	if (ringtoneMenuEnabled)
                	{
	                    setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                	}
                    break;
                }
                
                case 2: // notification sound
                {
                	if (notificationMenuEnabled)
                	{
	                    setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                	}
                    break;
                }
                
                case 3: // alarm sound
                {
                	if (alarmMenuEnabled)
                	{
	                    setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                	}
                    break;
                }
                
                case 4: // share
                {
                	if (shareMenuEnabled)
                	{
						// Sharing one track uses buildNowPlayingText, with the group name filling
						// listening_to when the message is empty; toasts cover a missing playlist
						// or item.
						Intent share = null;
						if (playlist != null)
						{
							AudioItem track = playlist.getItem(trackIndex);
							if (track != null)
							{
								String message;
								message = buildNowPlayingText(track);
				                if (message.length() == 0)
				                {
									String groupName = ActionBarHelper.getGroupName(this, themeId);
				                    message = getString(R.string.listening_to, groupName);
				                }

								share = new Intent(Intent.ACTION_SEND);
								share.setType("text/plain");
								share.putExtra(Intent.EXTRA_TEXT, message);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
                        if (share != null)
                        {
                        	startActivity(share);
                        }
                	}
                    break;
                }

                case 6: // track info
                {
                	if (playlist != null)
                	{
	                    final AudioItem track = playlist.getItem(trackIndex);
	                    if (track != null)
	                    {
	                    	track.getType().isLiveStream();
	                        // The track is remembered first, because dialog 3 shows a progress
	                        // dialog and onPrepareDialog reads pendingTrackInfoItem to start the
	                        // fetch.
	                        pendingTrackInfoItem = track;
	                        this.showDialog(3);
	                    }
                	}
                    break;
                }

                case 11: // download and play
                {
                	if (playlist != null)
                	{
                		AudioItem track = playlist.getItem(trackIndex);
                		if (track != null && track.isDownloadable() && !track.getType().isLiveStream())
                		{
							// Downloads go straight to the bound cache service; without a binding
							// a DOWNLOAD intent starts the service, with AUTOPLAY true for this
							// action and false for download only.
							if (audioCacheService != null)
							{
								audioCacheService.download(track.getUri(), false, true);
							}
							else
							{
								Intent download = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								download.putExtra("application.khassida.touba.com.extra.FROM_URI", track.getUri());
								download.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
								startService(download);
							}
                		}
                	}
                    break;
                }

				case 12: // download only
				{
					if (playlist != null)
					{
						AudioItem track = playlist.getItem(trackIndex);
						if (track != null && track.isDownloadable() && !track.getType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(track.getUri(), false, false);
							}
							else
							{
								Intent enqueue = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								enqueue.putExtra("application.khassida.touba.com.extra.FROM_URI", track.getUri());
								enqueue.putExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
								startService(enqueue);
							}
						}
					}
					break;
				}

				case 13: // cancel download
				{
					// Cancelling happens only through the bound cache service.
					if (playlist != null && audioCacheService != null)
					{
						AudioItem track = playlist.getItem(trackIndex);
						if (track != null)
						{
							audioCacheService.cancelDownload(track.getUri());
						}
					}
					break;
				}

                case 14: // play
                {
					this.playTrackAt(trackIndex);
                    break;
                }

                case 15: // play immediately
                {
					this.playTrackAt(trackIndex);
                    break;
                }

                case 16: // pause
                {
                	// Pause and stop act only on the track the service is positioned on in this
                	// same playlist.
                	if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(trackIndex))
					{
						audioService.refresh();
						audioService.setAutoPlay(false);

						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
                    break;
                }

                case 17: // stop playback
                {
                	if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(trackIndex))
					{
						audioService.refresh();
						audioService.setAutoPlay(false);

						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
                	break;
                }

                case 18: // rewind to start
                {
                	if (audioService != null && playlist != null)
                	{
	                	boolean viewUpdated = false;

	                	// For the current track in the service's playlist, playback seeks to 0 and
	                	// any cached progress resets; for another track only the cached progress
	                	// resets, and only when the cache service is bound. Rows redraw only if
	                	// one of these happened.
	                	if (playlist.isSamePlaylist(audioService.getPlaylist())
	                		&& playlist.isCurrentIndex(trackIndex))
	                	{
	                		audioService.refresh();
	    					audioService.setAutoPlay(false);
							audioService.seekTo(0);

							if (audioCacheService != null)
							{
								audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
							}
							viewUpdated = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
							viewUpdated = true;
						}

						if (viewUpdated)
						{
	                        BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
	                        if (adapter != null)
	                        {
	                        	adapter.notifyDataSetChanged();
	                        }
						}
                	}
                    break;
                }

				case 19: // delete download
				{
					if (playlist != null)
					{
						AudioItem track = playlist.getItem(trackIndex);
						if (track != null)
						{
							// Deletion uses the bound cache service, or a DELETE intent when it is
							// not bound.
							if (audioCacheService != null)
							{
								audioCacheService.deleteCached(track.getUri());
							}
							else
							{
								Intent delete = new Intent("application.khassida.touba.com.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
								delete.putExtra("application.khassida.touba.com.extra.FROM_URI", track.getUri());
								startService(delete);
							}
						}
					}
					break;
				}

                default:
                {
                	handled = super.onContextItemSelected(item);
                	break;
                }
            }
        }
        else
        {
        	handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the screen, wires the controls and starts obtaining the playlist; service binding and
     * receiver registration wait until onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.audio_list);
        // The controls live in a ViewStub; a null inflation result hides the stub.
        ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated root keep its own id instead of taking one from the stub.
            stub.setInflatedId(View.NO_ID);
            View controlsView = stub.inflate();
            if (controlsView == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
            	TextView trackTitle = (TextView)controlsView.findViewById(R.id.track_title);
            	if (trackTitle != null)
            	{
                    try
                    {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));                    	
                    }
                    catch (IllegalArgumentException exception)
                    {
                        // Keep the default text colour.
                    }
            	}
            }
        }
        
        if (playButton == null)
        {
            playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }
        View shuffleIndicatorBox = (View)this.findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorBox != null)
        {
            shuffleIndicatorBox.setOnClickListener(this);
        }
        View repeatIndicatorBox = (View)this.findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorBox != null)
        {
            repeatIndicatorBox.setOnClickListener(this);
        }

        if (themeId == -1)
        {
        	themeId = ActionBarHelper.getThemeId(this);        	
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.configure(actionBar, false, sGalleryHelper.lookup(this, "gallery"));
    		ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

		ListView listView = this.getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        this.registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadBackground(backgroundImage, getResources(), R.drawable.audio50917_background_image);
        }

    	View background = this.findViewById(R.id.background_frosting);
    	if (background != null)
    	{
    		// ARGB value: alpha 0x7f, about half opacity, over grey 0x333333.
    		background.setBackgroundColor(0x7f333333);
    	}

		pendingPlaylistSync = false;
		boolean fetchingInitialTrackInfo = false;
		// After recreation the track info dialog state, the title text and the refresh flags come
		// back; a saved GettingTrackInfo item marks a fetch that was in progress.
		if (savedInstanceState != null)
		{
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            fetchingInitialTrackInfo = (this.pendingTrackInfoItem != null);
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null)
            {
                this.setTrackTitle(this.statusText);
            }
			this.showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

        // When the manager is idle, an expandable playlist is loaded from its saved file, and any
        // other is built directly from the resource arrays and bound now. While the manager is
        // still loading or expanding, its broadcast will deliver the playlist, so only the flags
        // are set and a running expansion gets its spinner.
        if (!Audio50917_PlaylistManager.isLoadingOrExpanding(this))
        {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio50917_track_types, R.array.Audio50917_track_files);
        	if (playlistExpandable)
        	{
        		needRefresh = true;
				// The max age is 0 while the track info dialog is shown or being fetched,
				// otherwise 86400000 ms, which is 24 hours.
				startPlaylistLoad(
					(showingTrackInfo || fetchingInitialTrackInfo)
						? 0
						: 86400000L);
        	}
        	else
        	{
		        playlist = new PlaylistBuilder(this)
            		.setId("Audio50917/playlist_405191_387549_50917")
					.setTracks(this, R.array.Audio50917_track_files, R.array.Audio50917_track_titles, R.array.Audio50917_track_descriptions, R.array.Audio50917_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(this.getPlaylistMode())
					.setRepeatMode(this.getRepeatMode())
					.setOwnerClass(this.getClass().getName())
					.build();
		        this.bindPlaylistToList(listView);
        	}
        }
        else
        {
        	if (savedInstanceState == null)
        	{
        	    playlistExpandable = Playlist.isExpandable(this, R.array.Audio50917_track_types, R.array.Audio50917_track_files);
        		needRefresh = playlistExpandable;
        	}

        	// A running expansion shows the spinner now; its EXPANDED broadcast or ERROR_EXPANDING
        	// status hides it later.
        	if (Audio50917_PlaylistManager.isExpanding(this))
        	{
        	    this.showRefreshProgress();
        	}
        }

        // Hardware volume keys adjust the music stream on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	ActivityHooks.onCreate(this);
		ThemeApplier.apply(this);

        WindowManager windowService = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowService.getDefaultDisplay();
        if (display != null)
        {
            lastRotation = display.getRotation();
        }
    }
    
    /**
     * Each entry's item id is the list position and its group id the action handled in
     * onContextItemSelected. The ringtone entry also requires telephony. Nothing is added when the
     * position plus pageOffset is no valid playlist index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
    	super.onCreateContextMenu(menu, view, menuInfo);

    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		int trackIndex = info.position + pageOffset;
        if (playlist != null && playlist.isValidIndex(trackIndex))
        {
	        AudioItem track = playlist.getItem(trackIndex);
	        if (track != null)
	        {
	        	menu.setHeaderTitle(track.getTitle());

	            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	        }
	        else
	        {
            	menu.setHeaderTitle(R.string.audio_context_menu_title);	        	
	        }

	        if (ringtoneMenuEnabled && hasTelephony())
	        {
		        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	        }

			if (notificationMenuEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmMenuEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}


        	if (shareMenuEnabled)
        	{
        		menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        	}

        }
    }

    /**
     * Dialog ids: 0 about, 2 track info, 3 fetching progress. The track info view is kept in
     * trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can read its scroll
     * offset.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog;

    	switch (id)
    	{
	    	case 0: // about
	    	{
	    		dialog = AboutDialog.create2(this);
	    		break;
	    	}
	    	
	    	case 3: // fetching track info
	    	{
	    		ProgressDialog progress = new ProgressDialog(this);
	            progress.setMessage(this.getString(R.string.getting_track_info));
	            progress.setIndeterminate(true);
	            progress.setOnCancelListener(new CancelTaskListener(this));
	    		dialog = progress; 
	    		break;
	    	}
	    	
	    	case 2: // track info
	    	{
            	LayoutInflater infoInflater = LayoutInflater.from(this);
	            trackInfoView = infoInflater.inflate(R.layout.audio_track_info, null);

	            AlertDialog.Builder infoBuilder = new AlertDialog.Builder(this);
	            infoBuilder.setTitle(R.string.track_info_dialog_title);
	            infoBuilder.setView(trackInfoView);
	            infoBuilder.setPositiveButton(android.R.string.ok, new DismissFlagClickListener(this));
	            infoBuilder.setOnCancelListener(new DismissFlagCancelListener(this));

	            dialog = infoBuilder.create();

	    		break;
	    }
	    	
	    	default:
	    	{
	    		dialog = super.onCreateDialog(id);
	    		break;
	    	}
    	}
    	
    	return dialog;
    }

    /**
     * The share provider's intent is built once here, so it reflects the track known when the menu
     * was created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
		MenuInflater audioInflater = this.getSupportMenuInflater();
		audioInflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareProviderEnabled)
    	{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
	        {
	            ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
	            shareProvider.a("share_history.xml");
	            Intent shareIntent = this.buildShareIntent();
	            shareProvider.a(shareIntent);
	        }
    	}
		else
		{
			menu.removeItem(R.id.share);
		}

        audioInflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item survives only when needRefresh is set; a spinner requested earlier is
		// shown now that the item exists.
		if (needRefresh)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showProgressWhenReady)
			{
				this.showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops the blinking clock, drops the service reference, cancels any track info fetch and
     * releases the background image's drawables.
     */
    @Override
    protected void onDestroy()
    {
    	ActivityHooks.onDestroy(this);

    	super.onDestroy();
    	progressController.stop();
    	
		AudioService service = audioService;
		audioService = null;

    	if (trackInfoTask != null)
    	{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
    	}
        pendingTrackInfoItem = null;

        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }        
    }

    /**
     * Tapping a row plays it; the index is the list position plus pageOffset, and negative indices
     * are skipped.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long identifier)
    {
		int trackIndex = position + pageOffset;
        if (trackIndex >= 0)
        {
			this.playTrackAt(trackIndex);
        }

		super.onListItemClick(listView, view, position, identifier);
    }

    /**
     * Refresh saves the list position before expanding the playlist again. Items left unhandled go
     * to ActionBarHelper first, then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		boolean handled = false;

    	// Handle item selection
        switch (item.getItemId())
        {
        	case R.id.stop:
        	{
            	if (audioService != null)
            	{
                	startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            	}
    			handled = true;
        		break;
        	}

			case R.id.refresh:
			{
		    	this.savePlaybackPosition();
				this.expandPlaylist();
				handled = true;
                break;
			}

            case R.id.share:
            {
                startActivity(this.buildShareIntent());
                handled = true;
                break;
            }

			case R.id.shuffle_mode_on:
			case R.id.shuffle_mode_off:
			{
				PlaylistMode playMode = PlaylistMode.SEQUENTIAL;

				if (item.getItemId() == R.id.shuffle_mode_on)
				{
					playMode = PlaylistMode.SHUFFLE;
				}

				this.setPlaylistMode(playMode, null);
				break;
			}

			case R.id.repeat_mode_off:
			{
				// Repeat items count as handled only when a playlist exists.
				if (playlist != null)
				{
					this.setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			}

			case R.id.repeat_mode_single:
			{
				if (playlist != null)
				{
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			}

			case R.id.repeat_mode_all:
			{
				if (playlist != null)
				{
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			}

			case R.id.goto_current_track:
			{
				if (playlist != null)
				{
			        AudioService service = audioService;
				}

				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
        
        	default:
        		break;
        }
        
        if (!handled)
        {
        	handled = (ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item));
        }

        return handled;
    }

    /**
     * The list position and player state are saved on each pause so bindPlaylistToList can restore
     * the scroll later.
     */
    @Override
    protected void onPause()
    {
		ActivityHooks.onPause(this);

    	super.onPause();

		this.savePlaybackPosition();
		retainingConfig = false;
    }

    /**
     * Id 2 fills each section: an empty field hides its heading, line and text together, and a
     * missing title shows track_has_no_title. Id 3 starts the fetch: TrackInfoAsyncTask for live
     * streams, MetadataAsyncTask on the asset file for assets, and UrlLoadTask for everything
     * else.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
    	super.onPrepareDialog(id, dialog);

    	if (id == 2)
        {
			// Nothing is filled unless showingTrackInfo is set and the dialog view exists.
			if (showingTrackInfo && trackInfoView != null)
	    	{
				TextView textView;

				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
    			{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						textView.setText(trackInfoTitle);
					}
					else
					{
						textView.setText(this.getString(R.string.track_has_no_title));
					}
    			}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Scrolling is posted to the ScrollView's queue so it runs after the
							// pending layout pass.
							scrollView.post(new ScrollToRunnable(this, scrollView));
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
	    	}
        }
        else if (id == 3)
    	{
    		AudioItem currentTrack = pendingTrackInfoItem;
    		if (currentTrack != null)
    		{
    			if (currentTrack.getType().isLiveStream())
    			{
                    pendingTrackInfoItem = currentTrack;
    				ShowMetadataCallbackTwo metadataController = new ShowMetadataCallbackTwo(this, currentTrack);
					TrackInfoAsyncTask infoTask = new TrackInfoAsyncTask(metadataController);
					// trackInfoTask keeps the running task so onDestroy can cancel it.
					trackInfoTask = infoTask;
					String[] audioUri = new String[] { currentTrack.getUri() };
					infoTask.execute(audioUri);
    			}
    			else
    			{
    	            pendingTrackInfoItem = currentTrack;
    				TrackInfoCallback5 infoController = new TrackInfoCallback5(this, currentTrack);
    				if (currentTrack.isAsset())
    				{
    					MetadataAsyncTask metadataTask = new MetadataAsyncTask(infoController);
    					trackInfoTask = metadataTask;
    					try
    					{
                            String trackFilename = currentTrack.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
    						// A playlist folder prefixes the asset name: folder "audio" and URI
    						// "a.mp3" open "audio/a.mp3".
    						if (folder != null && !"".equals(folder))
    						{
                                trackFilename = folder + "/" + trackFilename;
    						}    						
    						AssetFileDescriptor trackFile = getAssets().openFd(trackFilename);    						
    						metadataTask.execute(trackFile);
    					}
        				catch (IOException exception)
    					{
            				// If the asset cannot be opened, the fetch state is cleared and
            				// TrackInfoRunnable is posted through the handler instead.
            				exception.printStackTrace();
            				trackInfoTask = null;
            				pendingTrackInfoItem = null;
            				if (handler != null)
            				{
                				handler.post(new TrackInfoRunnable(this, currentTrack));
            				}
    					}
    				}
    				else
    				{
    					UrlLoadTask fetchTask = new UrlLoadTask(infoController);
    					trackInfoTask = fetchTask;
    					String[] audioUri = new String[] { currentTrack.getUri() };
    					fetchTask.execute(audioUri);
    				}
    			}
    		}
    		else
    		{
        		// With no pending track, TrackInfoErrorRunnable4 is posted instead of starting a
        		// fetch.
        		if (handler != null)
        		{
            		handler.post(new TrackInfoErrorRunnable4(this));
        		}
    		}
    	}
    }

    /**
     * Checks the submenu entries that match the modes stored in preferences each time the menu is
     * shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null)
		{
			SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
			if (shuffleModeMenu != null)
			{
				PlaylistMode playlistMode = this.getPlaylistMode();
				boolean turningOffShuffleMode = (playlistMode == PlaylistMode.SEQUENTIAL);
				int selectedItem = (turningOffShuffleMode ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				MenuItem modeItem = shuffleModeMenu.findItem(selectedItem);
				if (modeItem != null)
				{
					modeItem.setChecked(true);
				}
			}
		}

    	MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
    	if (repeatModeItem != null)
    	{
    		SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
    		if (repeatModeMenu != null)
    		{
				RepeatMode checkedMode = this.getRepeatMode();
				int checkedId = R.id.repeat_mode_off;
	    		// A mode missing from the switch keeps repeat_mode_off checked.
	    		switch (checkedMode)
				{
					case OFF:
						checkedId = R.id.repeat_mode_off;
						break;
	
					case ONE_TRACK:
						checkedId = R.id.repeat_mode_single;
						break;
	
					case ALL_TRACKS:
						checkedId = R.id.repeat_mode_all;
						break;
				}
				MenuItem modeItem = repeatModeMenu.findItem(checkedId);
				if (modeItem != null)
				{
					modeItem.setChecked(true);
				}
    		}
    	}

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist the manager's saved status decides: EXPANDED expands again and
     * SAVED reloads with a 24-hour max age; other statuses do nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            ActivityHooks.onRestart();

			PlaylistStatus status = Audio50917_PlaylistManager.readStatus(this);        	
			if (status == PlaylistStatus.EXPANDED)
			{
				this.expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				this.startPlaylistLoad(86400000L);
			}
		}
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        // Held until onResume, where it is applied to the list.
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
		super.onResume();
		if (listState != null)
		{
			// Applied after super.onResume, then dropped so a later resume does not move the list
			// back.
			this.getListView().onRestoreInstanceState(listState);
			listState = null;
		}

        ActivityHooks.onResume(this);
    }

    /**
     * Marks that a configuration change is retaining state; onPause clears it again.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
    	retainingConfig = true;
        return (super.onRetainNonConfigurationInstance());
    }

    /**
     * The list state and every track info field go into the bundle; the dialog's scroll offset is
     * read from its live view only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);

        listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null)
        {
        	bundle.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
	        View scrollView = trackInfoView.findViewById(R.id.scrollview);
        	if (scrollView != null)
        	{
        		trackInfoScrollY = scrollView.getScrollY();
        		bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
        	}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", showProgressWhenReady);
		bundle.putBoolean("NeedRefreshAction", needRefresh);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
    }

    /**
     * Binds both services and registers the four receivers. Each receiver is created only when its
     * field is null, and onStop unregisters and nulls it, so every start registers each receiver
     * once. Ends with refreshSeekBar, which leaves the bar disabled until a service is connected.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityHooks.onStart(this);
        ActionBarHelper.refreshTheme(this.getSupportActionBar(), themeId);

      	playbackSource = PodcastPreferences.getPlaybackMode(this);
    	// bindingRequested blocks a second bind while an earlier one, from here or playTrackAt, is
    	// still pending.
    	if (!serviceBound && !bindingRequested)
    	{
    		bindingRequested = true;
		    Intent service = new Intent("application.khassida.touba.com.audio.action.START", null, this, AudioService.class);
		    service.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
		    this.bindService(service, playerConnection, Context.BIND_AUTO_CREATE);
    	}
    	if (!cacheBound)
    	{
    		this.bindService(new Intent(this, AudioCacheService.class), altConnection, Context.BIND_AUTO_CREATE);
    	}
    	if (audioCacheServiceReceiver == null)
    	{
    		IntentFilter intentFilter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
    		intentFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
    		intentFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
    		intentFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
    		// This receiver has no constructor taking the activity, so its field is set right
    		// after creation and before registering.
    		audioCacheServiceReceiver = new Audio50917$AudioCacheServiceReceiver();
    		audioCacheServiceReceiver.activity = this;
    		this.registerReceiver(audioCacheServiceReceiver, intentFilter);
    	}

    	if (audioServiceReceiver == null)
    	{
    	    final String StateChangedAction = "application.khassida.touba.com.broadcast.STATE_CHANGED";

        	IntentFilter intentFilter = new IntentFilter(StateChangedAction);
            intentFilter.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
            intentFilter.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
            intentFilter.addAction("application.khassida.touba.com.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);                

        	audioServiceReceiver = new Audio50917$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                this.registerReceiver(audioServiceReceiver, intentFilter);            	
            }
    	}

    	if (setRingtoneReceiver == null)
    	{
        	IntentFilter intentFilter = new IntentFilter("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);                

            setRingtoneReceiver = new Audio50917$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                this.registerReceiver(setRingtoneReceiver, intentFilter);
            }
    	}

    	if (playlistManagerReceiver == null)
    	{
    	    final String PlaylistLoadedAction = "application.khassida.touba.com.Audio50917.PlaylistManager.broadcast.PLAYLIST_LOADED";

        	IntentFilter intentFilter = new IntentFilter(PlaylistLoadedAction);
            intentFilter.addAction("application.khassida.touba.com.Audio50917.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("application.khassida.touba.com.Audio50917.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("application.khassida.touba.com.Audio50917.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("application.khassida.touba.com.Audio50917.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);                

        	playlistManagerReceiver = new Audio50917$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                this.registerReceiver(playlistManagerReceiver, intentFilter);            	
            }
    	}

        this.refreshSeekBar();
    }

    /**
     * Undoes onStart: saves an expandable playlist unless the manager is already saving or
     * expanding, cancels loadTask, unbinds both services, unregisters every receiver and drops
     * cached views so the next start looks them up again.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

		if (playlistExpandable && !Audio50917_PlaylistManager.isSavingOrExpanding(this))
        {
        	this.savePlaylist();
        }
        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }
        
        if (serviceBound)
        {
            this.unbindService(playerConnection);
            serviceBound = false;
			bindingRequested = false;
        }
        if (cacheBound)
        {
            this.unbindService(altConnection);
            cacheBound = false;
        }
        if (audioCacheServiceReceiver != null)
        {
            this.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        if (audioServiceReceiver != null)
        {
            this.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            this.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            this.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
    	seekBar = null;
    	
        this.hideRefreshProgress();
		ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
		AudioService audio = audioService;
    }

    /** No index: the service keeps its playlist's current track. */
    static int getPlaylistModeValue()
    {
        return -1;
    }

    /**
     * Same formatting that refreshSeekBar uses for the clocks.
     */
    static String formatTime(int position)
    {
        return TimeFormatter.format(position);
    }

    /**
     * Static bridges like this one let the receivers reach the activity's private members.
     */
    static void bindPlaylist(Audio50917 audio, ListView listView)
    {
        audio.bindPlaylistToList(listView);
    }

    static boolean shouldRefreshOnPlay()
    {
        return true;
    }

    // True when the track's cache file already exists on disk.
    static boolean isTrackCached(Audio50917 audio, String uri)
    {
        return audio.audioCacheService != null && uri != null && uri.length() > 0
            && new File(audio.audioCacheService.getCacheFilePath(uri)).exists();
    }

    // Moves the service's current position onto the given playlist before handing it over.
    static void syncServicePlaylist(Audio50917 audio, Playlist newPlaylist)
    {
        if (audio.audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.checkState();
                // When the service holds a playlist other than the activity's, its position is
                // copied only if that playlist is the same as newPlaylist; otherwise the method
                // returns without handing anything over.
                if (!servicePlaylist.equals((Object)audio.playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is kept only if its item matches the service's current
                    // item; otherwise the current item is looked up in newPlaylist with indexOf,
                    // then by URI. Example: service index 3, but the current track sits at 5 in
                    // newPlaylist, so 5 is used.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audio.audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audio.audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index))
                    {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's player state is copied even when the two playlists match.
                newPlaylist.setPlayerState(audio.audioService.getState());
            }
            // Also reached when the service holds no playlist, so the new one is simply installed.
            audio.audioService.setPlaylist(newPlaylist);
            audio.audioService.refresh();
        }
    }

    static void showPlayPause(Audio50917 audio, boolean playing)
    {
        audio.updatePlayPauseButtons(playing);
    }

    static boolean shouldLogPosition()
    {
        return false;
    }

    static boolean shouldShowNowPlaying()
    {
        return true;
    }

    static AudioItem clearPendingTrackInfoItem(Audio50917 audio)
    {
        audio.pendingTrackInfoItem = null;
        return null;
    }

    static boolean shouldLogCacheStatus()
    {
        return false;
    }

    static int resetTrackInfoScroll(Audio50917 audio)
    {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    static TrackInfoTask clearTrackInfoTask(Audio50917 audio)
    {
        audio.trackInfoTask = null;
        return null;
    }

    static void showCurrentTime(Audio50917 audio, String timeText)
    {
        audio.setCurrentTime(timeText);
    }

    /**
     * Acts only once timeCurrentView has been looked up, and leaves the clock visible whatever
     * phase the blink stopped in.
     */
    static void stopTimeBlink(Audio50917 audio)
    {
        if (audio.progressController != null && audio.timeCurrentView != null)
        {
            audio.progressController.stop();
            audio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks the seek bar up again if onStop dropped it, then zeroes the bar and the clock.
     */
    static void resetProgress(Audio50917 audio)
    {
        if (audio.seekBar == null)
        {
            audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null)
        {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTime("0:00");
    }

    static void startTimeBlink(Audio50917 audio)
    {
        if (audio.progressController != null)
        {
            audio.progressController.start();
        }
    }

    /**
     * Both icons follow the modes stored in preferences, not the playlist's own fields.
     */
    static void updateModeIndicators(Audio50917 audio)
    {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio50917 audio)
    {
        audio.playTrackAt(0);
    }

    static boolean clearPendingPlaylistSync(Audio50917 audio)
    {
        audio.pendingPlaylistSync = false;
        return false;
    }

    static RingtoneTask clearSaveTask(Audio50917 audio)
    {
        audio.saveTask = null;
        return null;
    }

	/**
	 * Created with the instance; onStart and playTrackAt bind through them and onStop unbinds
	 * them.
	 */
	private ServiceConnection playerConnection = new PlaybackServiceConnectionTwo(this);
	private ServiceConnection altConnection = new CacheServiceConnectionTwo(this);
	/**
	 * Created on the thread that constructs the activity, so runnables posted from onPrepareDialog
	 * run there.
	 */
	private final Handler handler = new Handler();
}
