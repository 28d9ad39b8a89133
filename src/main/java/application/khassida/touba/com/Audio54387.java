/*
 * Shows one playlist of audio tracks in a list with playback controls and drives a bound audio
 * service that does the playing. The playlist is either built at once from resource arrays or,
 * when expandable, loaded and expanded by the playlist manager service, whose answers return
 * through the broadcast receivers. onStart binds the audio and cache services and registers four
 * receivers; onStop saves, unbinds and unregisters them. Shuffle and repeat modes live in shared
 * preferences and win over the modes held by playlists. Context menu items carry the row position
 * as item id and the action as group id.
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
 * Handles its own control clicks; onCreate sets it as the listener for play, pause, previous, next
 * and both mode indicators.
 */
public class Audio54387 extends SherlockListActivity implements View.OnClickListener {
	private Audio54387$AudioServiceReceiver audioServiceReceiver;
	private Audio54387$SetRingtoneReceiver setRingtoneReceiver;
	private Audio54387$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio54387$AudioCacheServiceReceiver cacheServiceReceiver;
	private static boolean firstLaunch = true;
	private static ThemeHelper backgroundProvider = new ThemeHelper();
	private AsyncTask<?, ?, ?> expandTask;
	/**
	 * -1 means the theme index has not been read yet; onCreate fills it, and it is then passed to
	 * the action bar helper.
	 */
	int themeIndex = -1;
	/**
	 * The screen's playlist. The manager receiver replaces it, and isSamePlaylist against the
	 * service's playlist decides whether broadcasts and controls act on playback.
	 */
	Playlist playlist;
	Intent playbackRequest;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Last text given to setTrackTitle, kept even when no title view exists so it can be saved and
	 * compared with the no-track string.
	 */
	String statusText;
	/**
	 * Cached view; onStop clears it and updatePlaybackUi looks it up again on every call.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView, trackTitleView;
	private ImageView backgroundImageView;
	private Toast statusToast = null;
	/**
	 * Every use checks for null; onDestroy clears it.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * bindingService marks a bind already requested, so onStart does not request a second one;
	 * onStop resets both flags only after an unbind.
	 */
	boolean serviceBound = false;
	private boolean bindingService = false;
	private ImageButton playButton, pauseButton;
	private View trackInfoView;
	/**
	 * These flags gate the ringtone, notification, alarm and share context menu entries and their
	 * handlers; shareMenuEnabled decides whether the options menu keeps its share item.
	 */
	private boolean ringtoneEnabled = false, notificationEnabled = false, alarmEnabled = false, shareEnabled = true, shareMenuEnabled = true;
	/**
	 * needRefreshAction keeps the refresh menu item; startProgressWhenReady remembers a progress
	 * request made before that item existed.
	 */
	private boolean needRefreshAction, playlistIsExpandable, startProgressWhenReady;
	private MenuItem refreshMenuItem;
	/**
	 * pendingPlaylistSync asks refreshList to start track 0; serviceActive records that the cache
	 * service is bound.
	 */
	boolean showingTrackInfo = false, pendingPlaylistSync, serviceActive, extra = false;
	int trackInfoScrollY;
	/**
	 * Item whose details the info dialog is fetching; it is saved with the instance state, and a
	 * restored one makes onCreate reload the playlist with no age limit.
	 */
	AudioItem pendingTrackInfoItem;
	private Parcelable listState;
	private boolean retainingInstance;
	/**
	 * Details shown in the info dialog; a null or empty value hides its row.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	TrackInfoTask trackInfoTask;
	/**
	 * Added to list positions to turn them into playlist indexes.
	 */
	private int headerCount;
	private final Handler handler = new Handler();
	/**
	 * Ids passed to showDialog and handled by onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0, DIALOG_TRACK_INFO = 2, DIALOG_GETTING_TRACK_INFO = 3;

	private ServiceConnection serviceConnection = new PlayerServiceConnection9(this);
	private ServiceConnection cacheServiceConnection = new AltPlayerCacheConnection(this);
	
	/**
	 * Builds the "listening to" text: the title, then whichever of artist, album and year are
	 * non-empty in parentheses, then the URI when the item allows sharing it. For title "Song",
	 * artist "A", no album and year "1999" the header is "Song (A, 1999)". With no title the
	 * header is the URI, or empty if that is missing too, and a null item gives an empty header;
	 * the header is always wrapped in the listening_to string.
	 */
	private String describeItemText(AudioItem item) {
		String header = null;
		if (item != null) {
			header = item.getTitle();
			if ((header != null) && header.length() > 0) {
				String artist = item.getArtist(), album = item.getAlbum(), year = item.getYear();
				boolean hasArtist = (artist != null) && (artist.length() > 0), hasAlbum = (album != null) && (album.length() > 0), hasYear = (year != null) && (year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					header += " (";
					if (hasArtist) {
						header += artist;
						if (hasAlbum) {
							header += ", " + album;
						}
						if (hasYear) {
							header += ", " + year;
						}
					} else if (hasAlbum) {
						header += album;
						if (hasYear) {
							header += ", " + year;
						}
					} else if (hasYear) {
						header += year;
					}
					header += ")";
				}
				if (item.isUriShared()) {
					if (header.length() > 0) {
						header += " ";
					}
					header += item.getUri();
				}
			} else {
				header = item.getUri();
				if ((header != null) && header.length() > 0) {
					header = item.getUri();
				} else {
					header = "";
				}
			}
		} else {
			header = "";
		}
		return getString(R.string.listening_to, header);
	}
	
	/**
	 * Asks the ringtone service to use the item at position as the given sound type. It needs
	 * mounted external storage, a playlist, an item at a valid index and a non-live item, and the
	 * ringtone type also needs a phone radio. Each failed condition shows its own long toast
	 * instead.
	 */
	private void setRingtoneFromItem(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (isPhoneAvailable() || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved playlist file if it is no older than the given
	 * age; the playlist manager receiver handles the loaded and not-loaded broadcasts.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent intent = new Intent("application.khassida.touba.com.Audio54387.PlaylistManager.action.LOAD", null, this, Audio54387_PlaylistManager.class);
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio54387_playlist.json");
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}
	
	/**
	 * Creates the adapter on first use and otherwise points it at the current playlist, then
	 * scrolls back to the row and pixel offset that saveListPosition stored (0 and 0 when absent).
	 * A null list view makes it do nothing.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio54387));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int position = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, top);
			}
			// With a sync pending, track 0 starts only when the service is idle or is paused on
			// another playlist; the flag is cleared either way, so the sync happens at most once.
			if (pendingPlaylistSync && (playlist != null) && (audioService != null)) {
				boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPaused() && !playlistPlaying)) {
					playTrack(0);
				}
				pendingPlaylistSync = false;
			}
		}
	}
	
	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIndicator(PlaylistMode mode) {
		ImageView shuffleImageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleImageView != null) {
			switch (mode) {
				case SEQUENTIAL:
					shuffleImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/**
	 * Sets the mode on this playlist and on the service's playlist, reshuffling where needed. It
	 * then updates the icon and stores the mode name under PLAYLIST_MODE, where getShuffleMode
	 * reads it.
	 */
	private void setShuffleMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		{
			Playlist p = null;
			if (audioService != null) {
				p = audioService.getPlaylist();
			}
			// After this playlist is shuffled, the service's playlist is shuffled only if its
			// order now differs, so a list whose order already matches keeps the order just made.
			if (p != null) {
				p.setPlaylistMode(mode);
				if (mode == PlaylistMode.SHUFFLE) {
					if (playlist != null) {
						if (!p.hasSameOrder(playlist)) {
							p.shuffle();
						}
					} else {
						p.shuffle();
					}
				}
			}
		}
	    updateShuffleIndicator(mode);
	    SharedPreferences settings = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
	    if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so a getShuffleMode call straight afterwards sees
				// the new value.
				editor.commit();
			}
	    }
		// The options menu passes null, which skips the toast.
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}
	
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatImageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatImageView != null) {
			switch (mode) {
				case OFF:
					repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to the service and to this playlist, updates the icon and stores the mode
	 * name under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences settings = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * One Toast is reused, so a new message replaces the text of the one showing instead of
	 * queueing another.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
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
	 * Shows exactly one of play and pause. The argument is ANDed with isCurrentPlaylistPlaying, so
	 * while the service holds another playlist the play button shows even if audio is playing.
	 */
	void updatePlayPauseButtons(boolean playing) {
		playing = playing && isCurrentPlaylistPlaying();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path the service gives for it.
	 */
	boolean isCachedLocally(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(audioCacheService.getCacheFilePath(uri)).exists();
	}
	
	/**
	 * Marks the track current, hands the whole playlist to the service with auto-advance off and
	 * asks it to play that index.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentTrack(position);
		}
		{
		    AudioItem item = (AudioItem) getListAdapter().getItem(position);
		    // Nothing is sent when the adapter has no item there or the service is not connected,
		    // but the current track has already moved.
		    if (item != null) {
			    if (audioService != null) {
			    	audioService.setPlaylist(playlist);
			    	audioService.update();
			    	audioService.setAutoAdvance(false);
					Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					i.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", position);
					startService(i);
					// Clearing the cached title view makes updatePlaybackUi fill the title from
					// the service's now-playing text.
					trackTitleView = null;
					// Without a binding, the same intent is used to bind; with one, the controls
					// are refreshed at once.
					if (!serviceBound) {
				        bindingService = true;
				        bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
					} else {
						updatePlaybackUi();
					}
			    }
		    }
		}
	}
	
	/**
	 * Hands anotherPlaylist to the service while keeping the service's current track. If the
	 * service's playlist differs in content from this screen's but is the same playlist, the start
	 * index is found below. If it is a different playlist, the method returns without a hand-over,
	 * so other playback is untouched. With no service playlist, the list is passed straight on.
	 */
	void applyPlaylist(Playlist anotherPlaylist) {
		if ((audioService != null) && (anotherPlaylist != null)) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.validate();
				if (!serviceList.contentEquals(playlist)) {
					if (serviceList.isSamePlaylist(anotherPlaylist)) {
						int start_track = serviceList.getCurrentTrack();
						if (start_track == -1) {
							AudioItem current = audioService.getCurrentItem();
							if (current != null) {
								start_track = anotherPlaylist.indexOf(current);
								if (start_track == -1) {
									start_track = anotherPlaylist.indexOfUri(current.getUri());
								}
							}
						} else {
							// The service's index is trusted only if its item is the one playing.
							// For example, if the index is 3 but item 3 is not the playing item,
							// and the playing item is found at 5 in the new list (by equality,
							// then by URI), 5 becomes current.
							if (!AudioItem.isSameTrack(serviceList.getItem(start_track), audioService.getCurrentItem())) {
								AudioItem current = audioService.getCurrentItem();
								if (current != null) {
									start_track = anotherPlaylist.indexOf(current);
									if (start_track == -1) {
										start_track = anotherPlaylist.indexOfUri(current.getUri());
									}
								} else {
									start_track = -1;
								}
							}
						}
						// An item that is not found leaves -1, which fails this check, so the new
						// list's current track stays unchanged.
						if (anotherPlaylist.isValidIndex(start_track)) {
							anotherPlaylist.setCurrentTrack(start_track);
						}
					} else {
						return;
					}
				}
				// The new playlist takes the service's player state before it replaces the
				// service's playlist.
				anotherPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(anotherPlaylist);
			audioService.update();
		}
	}

	/**
	 * Only the three RingtoneManager types have labels; any other value throws.
	 */
	private String getTypeLabel(int type) {
	    switch (type) {
		    case RingtoneManager.TYPE_RINGTONE:
		    	return getString(R.string.ringtone);
		    case RingtoneManager.TYPE_NOTIFICATION:
		    	return getString(R.string.notification_sound);
		    case RingtoneManager.TYPE_ALARM:
		    	return getString(R.string.alarm_sound);
	    }
	    throw new IllegalArgumentException("Invalid type: " + type);
	}
	
	/**
	 * Like setCurrentTime and setTrackTitle, this looks the view up once and caches it; calls made
	 * before the layout holds the view change nothing on screen.
	 */
	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * statusText is updated even when the title view is missing.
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
	 * Registers a playlist built without track resources as the manager's current playlist,
	 * passing it through the manager's static setter and not the intent. It then asks the manager
	 * to fill the list from the four resource arrays and save it to the JSON file, and shows
	 * refresh progress meanwhile. If building fails, a toast shows and the list is redrawn with
	 * the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("application.khassida.touba.com.Audio54387.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio54387_PlaylistManager.class);
		Playlist p = new PlaylistBuilder(this).setPath("Audio54387/playlist_405191_387549_54387").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
		if (p != null) {
			Audio54387_PlaylistManager.setCurrentPlaylist(p);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID", R.array.Audio54387_track_files);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio54387_track_titles);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio54387_track_descriptions);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio54387_track_types);
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio54387_playlist.json");
			intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * The preference is read first and defaults to OFF, so the playlist and service fallbacks
	 * apply only if getSharedPreferences returns null. The stored text must be a RepeatMode
	 * constant name, as setRepeatMode writes it, or valueOf throws.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		if (mode == null) {
		    SharedPreferences settings = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		    if (settings != null) {
		    	mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		    }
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
	 * Same order as getRepeatMode, defaulting to SEQUENTIAL and reading the name that
	 * setShuffleMode stores under PLAYLIST_MODE.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode mode = null;
		if (mode == null) {
		    SharedPreferences settings = getSharedPreferences("application.khassida.touba.com.AudioActivity", MODE_PRIVATE);
		    if (settings != null) {
		    	mode = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		    }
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
	 * Stores the first visible row and its top offset in pixels (0 when no row is laid out) for
	 * refreshList, plus the playlist's player state and current track.
	 */
	private void saveListPosition() {
		int position = getListView().getFirstVisiblePosition();
	    View v = getListView().getChildAt(0);
	    int top = (v == null) ? 0 : v.getTop();
	    SharedPreferences settings = getPreferences(MODE_PRIVATE);
	    if (settings != null) {
		    SharedPreferences.Editor editor = settings.edit();
		    if (editor != null) {
		    	editor.putInt("listIndex", position);
		    	editor.putInt("listTop", top);
		    	if (playlist != null) {
		    		editor.putString("playerState", playlist.getPlayerState().name());
		    		editor.putInt("currentTrack", playlist.getCurrentTrack());
		    	}
		    	editor.commit();
		    }
	    }
	}
	
	/**
	 * True whenever the service holds this same playlist, whether that playlist is playing, paused
	 * or stopped.
	 */
	final boolean isCurrentPlaylistPlaying() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * A device with no telephony service counts as a phone; only PHONE_TYPE_NONE returns false.
	 */
	private boolean isPhoneAvailable() {
	    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Builds plain-text share content. With a prepared service, it uses the now-playing text
	 * (unless empty or the no-track string), plus the current item's URI when sharing it is
	 * allowed. Otherwise it describes the playlist's current item. Empty content falls back to
	 * "listening to" with the app title.
	 */
	private Intent createShareIntent() {
		String header = "";
		if ((audioService != null) && audioService.isPrepared()) {
			String trackTitle = audioService.getNowPlayingText();
			if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) {
				header = getString(R.string.listening_to, trackTitle);
			}
			{
				AudioItem current = audioService.getCurrentItem();
				if ((current != null) && current.isUriShared()) {
					if (header.length() > 0) {
						header += " ";
					}
					header += current.getUri();
				}
			}
		} else if ((playlist != null) && (playlist.getCurrentTrack() != -1)) {
			header = describeItemText(playlist.getCurrentItem());
		}
		if (header.length() == 0) {
			header = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeIndex));
		}
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, header);
		return shareIntent;
	}
	
	/**
	 * Without a refresh menu item the request is remembered, and onCreateOptionsMenu applies it
	 * once the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}
	
	/**
	 * Also drops any request still waiting for the menu.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	
	/**
	 * Finds the seek bar again on each call and enables it only when the service holds this
	 * playlist. With a prepared track it sets the range to the duration and shows position and
	 * total time, with 0:00 when either is -1. It posts seekUpdateRunnable after 1000 ms if audio
	 * is playing. Each call installs a new change listener and syncs the play and pause buttons.
	 */
	final void updatePlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isCurrentPlaylistPlaying()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					// The title is filled only while no title view is cached; playTrack and onStop
					// arrange that by clearing it.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					{
						int position = audioService.getPosition();
						if (position != -1) {
							seekBar.setProgress(position);
							setCurrentTime(TimeFormatter.format(position));
						} else {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
					{
						int duration = audioService.getDuration();
						if (duration != -1) {
							setTotalTime(TimeFormatter.format(duration));
						} else {
							setTotalTime("0:00");
						}
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdateRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new AltSeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * As in expandPlaylist, the playlist reaches the manager through its static setter, and the
	 * SAVE intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("application.khassida.touba.com.Audio54387.PlaylistManager.action.SAVE", null, this, Audio54387_PlaylistManager.class);
		intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio54387_playlist.json");
		Audio54387_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * progressTimer is started while paused and stopped in other states; updatePlaybackUi posts
	 * seekUpdateRunnable on the seek bar.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new AltVisibilityToggler(this));
	Runnable seekUpdateRunnable = new AltProgressUpdater(this);
	
	/**
	 * The client tag the service gets with this screen's playlist.
	 */
	static final String TAG = "Audio54387";
	
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}
	
	/**
	 * Static form of isCachedLocally for callers that hold an activity reference.
	 */
	static boolean isItemProtected(Audio54387 player, String uri) {
		return player.isCachedLocally(uri);
	}
	
	void updateTimeOverlayText(String text) {
		setCurrentTime(text);
	}
	
	void activateMediaListeners() {
		updatePlaybackUi();
	}
	
	/**
	 * Same reaction to a pause as the audio receiver's Paused case.
	 */
	void handlePlaybackPaused() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}
	
	void handlePlaylistButtons() {
		playTrack(0);
	}
	
	void handlePlaylistControls() {
		pendingPlaylistSync = false;
	}
	
	void updateMenu() {
		supportInvalidateOptionsMenu();
	}
	
	void cleanupInfoReferences() {
		pendingTrackInfoItem = null;
	}
	
	void formatTrackInfo() {
		trackInfoScrollY = 0;
	}
	
	void cleanupDialogReferences() {
		trackInfoTask = null;
	}
	
	void cleanupServiceReferences() {
		audioCacheService = null;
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
	 * Play hands the playlist to the service and sends its current track, or 0 without a playlist;
	 * pause and stop only send the service's actions.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.update();
					Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					i.putExtra("application.khassida.touba.com.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentTrack() : 0);
					i.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
					startService(i);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is on this playlist it moves tracks itself; otherwise only the
				// playlist's current-track marker moves and the rows redraw, without starting
				// playback.
				if (isCurrentPlaylistPlaying()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffled, so the toggle always lands on
				// one of the two modes.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode current_mode = getRepeatMode();
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
				switch (current_mode) {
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
	 * The item id holds the row position given in onCreateContextMenu, and the group id picks the
	 * action. A known group counts as handled even when its flag or a null check skipped the work;
	 * an id of -1 or an unknown group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		{
			int itemIndex = item.getItemId();
			if (itemIndex != -1) {
				boolean finished = true;
				// headerCount turns the row position into a playlist index.
				itemIndex += headerCount;
				int type = item.getGroupId();
				switch (type) {
					// Groups 1 to 3 set the ringtone, notification and alarm sound, each gated by
					// its own flag.
					case 1:
						if (ringtoneEnabled) {
							setRingtoneFromItem(itemIndex, RingtoneManager.TYPE_RINGTONE);
						}
						break;
					case 2:
						if (notificationEnabled) {
							setRingtoneFromItem(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
						}
						break;
					case 3:
						if (alarmEnabled) {
							setRingtoneFromItem(itemIndex, RingtoneManager.TYPE_ALARM);
						}
						break;
					case 4:
					    {
					    	Intent shareIntent = null;
					    	if (shareEnabled) {
					    		if (playlist != null) {
					    			AudioItem audioItem = playlist.getItem(itemIndex);
					    			if (audioItem != null) {
					    				String header = describeItemText(audioItem);
					    				if (header.length() == 0) {
					    					header = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeIndex));
					    				}
					    			    shareIntent = new Intent(Intent.ACTION_SEND);
					    			    shareIntent.setType("text/plain");
				    					shareIntent.putExtra(Intent.EXTRA_TEXT, header);
					    			} else {
					    				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					    			}
					    		} else {
					    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					    		}
					    	}
					    	if (shareIntent != null) {
								startActivity(shareIntent);
					     	}
					    }
						break;
					// The dialog's prepare step starts the fetch for pendingTrackInfoItem.
					case 6:
						if (playlist != null) {
						    AudioItem audioItem = playlist.getItem(itemIndex);
						    if (audioItem != null) {
						    	audioItem.getType().isLiveStream();
								pendingTrackInfoItem = audioItem;
								showDialog(DIALOG_GETTING_TRACK_INFO);
						    }
						}
						break;
					// Groups 11 and 12 download a cacheable, non-live item, with the AUTOPLAY
					// extra true and false respectively. They call the bound cache service
					// directly, or otherwise start it with an intent.
					case 11:
						if (playlist != null) {
						    AudioItem audioItem = playlist.getItem(itemIndex);
						    if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						        if (audioCacheService != null) {
						        	audioCacheService.download(audioItem.getUri(), false, true);
						        } else {
									Intent i = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									i.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getUri());
									i.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
									startService(i);
						        }
						    }
						}
						break;
					case 12:
						if (playlist != null) {
						    AudioItem audioItem = playlist.getItem(itemIndex);
						    if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						        if (audioCacheService != null) {
						        	audioCacheService.download(audioItem.getUri(), false, false);
						        } else {
									Intent i = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									i.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getUri());
									i.putExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
									startService(i);
						        }
						    }
						}
						break;
					// Cancelling needs the bound cache service; without it nothing happens.
					case 13:
						if ((playlist != null) && (audioCacheService != null)) {
						    AudioItem audioItem = playlist.getItem(itemIndex);
						    if (audioItem != null) {
						    	audioCacheService.cancelDownload(audioItem.getUri());
						    }
						}
						break;
					case 14:
						playTrack(itemIndex);
						break;
					case 15:
						playTrack(itemIndex);
						break;
					// Groups 16 and 17 pause or stop only when the row is the service's current
					// track in this playlist.
					case 16:
						if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(itemIndex)) {
							audioService.update();
							audioService.setAutoAdvance(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
						break;
					case 17:
						if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(itemIndex)) {
							audioService.update();
							audioService.setAutoAdvance(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
						break;
					// Group 18 rewinds. The service seeks to 0 if the row is its current track,
					// and the cache service's saved position for the row's URI becomes 0 whenever
					// that service is bound. The rows redraw only if something changed.
					case 18:
						if ((audioService != null) && (playlist != null)) {
							boolean changed = false;
							if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentTrack(itemIndex)) {
								audioService.update();
								audioService.setAutoAdvance(false);
								audioService.seekTo(0);
								if (audioCacheService != null) {
							    	audioCacheService.savePosition(playlist.getUriAt(itemIndex), 0);
								}
								changed = true;
							} else if (audioCacheService != null) {
						    	audioCacheService.savePosition(playlist.getUriAt(itemIndex), 0);
						    	changed = true;
							}
							if (changed) {
								BaseAdapter adapter = (BaseAdapter) getListAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
						break;
					// Group 19 deletes the cached copy, either directly or through a DELETE
					// intent.
					case 19:
						if (playlist != null) {
						    AudioItem audioItem = playlist.getItem(itemIndex);
						    if (audioItem != null) {
						    	if (audioCacheService != null) {
						    		audioCacheService.deleteCached(audioItem.getUri());
						    	} else {
									Intent i = new Intent("application.khassida.touba.com.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
									i.putExtra("application.khassida.touba.com.extra.FROM_URI", audioItem.getUri());
									startService(i);
						    	}
						    }
						}
						break;
					default:
						finished = false;
						break;
				}
				if (finished) {
					handled = true;
				}
			}
		}
		if (!handled) {
			return super.onContextItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Inflates the controls and wires their clicks, themes the action bar, restores saved dialog
	 * and title state, and then gets a playlist either from the manager or straight from
	 * resources.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		{
			ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
			if (controls != null) {
				controls.setLayoutResource(R.layout.music_controls);
				// -1 equals View.NO_ID, so the inflated layout keeps its own id instead of taking
				// the stub's.
				controls.setInflatedId(-1);
				View view = controls.inflate();
				if (view == null) {
					controls.setVisibility(View.GONE);
				} else {
					TextView title = (TextView) view.findViewById(R.id.track_title);
					if (title != null) {
						try {
							title.setTextColor(ColorParser.parseColor("#bebebe"));
						} catch (IllegalArgumentException e) {
							// an unparsable color keeps the default text color
						}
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
		{
			ImageButton button = (ImageButton) findViewById(R.id.prev);
			if (button != null) {
				button.setOnClickListener(this);
			}
		}
		{
			ImageButton button = (ImageButton) findViewById(R.id.next);
			if (button != null) {
				button.setOnClickListener(this);
			}
		}
		{
			View indicatorBox = findViewById(R.id.indicator_shuffle_box);
			if (indicatorBox != null) {
				indicatorBox.setOnClickListener(this);
			}
		}
		{
			View indicatorBox = findViewById(R.id.indicator_repeat_box);
			if (indicatorBox != null) {
				indicatorBox.setOnClickListener(this);
			}
		}
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeIndex(this);
		}
		{
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				ActionBarHelper.configure(actionBar, false, backgroundProvider.get(this, "gallery"));
				ActionBarHelper.applyTheme(this, actionBar, themeIndex);
			}
		}
		{
			ListView listView = getListView();
			registerForContextMenu(listView);
			backgroundImageView = (ImageView) findViewById(R.id.background_image);
			if (backgroundImageView != null) {
				ImageLoader.loadInto(backgroundImageView, getResources(), R.drawable.audio54387_background_image);
			}
			{
				View frostingView = findViewById(R.id.background_frosting);
				if (frostingView != null) {
					frostingView.setBackgroundColor(2134061875);
				}
			}
			boolean needLoad = false;
			// Restores the values that onSaveInstanceState wrote; a pending info fetch sets
			// needLoad.
			if (savedInstanceState != null) {
				showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
				pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
				if (pendingTrackInfoItem != null) {
					needLoad = true;
				}
				trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
				trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
				trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
				trackInfoYear = savedInstanceState.getString("TrackInfoYear");
				trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
				trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
				trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
				statusText = savedInstanceState.getString("StatusText");
				if (statusText != null) {
					setTrackTitle(statusText);
				}
				startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
				needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
				playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
			}
			pendingPlaylistSync = false;
			// When the manager is idle, an expandable playlist is loaded from its file, with no
			// age limit if track info was showing or pending and 24 hours (86400000 ms) otherwise.
			// A plain playlist is built from the resource arrays and shown at once.
			if (!Audio54387_PlaylistManager.isLoadingOrExpanding(this)) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio54387_track_types, R.array.Audio54387_track_files);
				if (playlistIsExpandable) {
					needRefreshAction = true;
			 		loadPlaylist(showingTrackInfo || needLoad ? 0 : 86400000L);
			 	} else {
					playlist = new PlaylistBuilder(this).setPath("Audio54387/playlist_405191_387549_54387").setTrackResources(this, R.array.Audio54387_track_files, R.array.Audio54387_track_titles, R.array.Audio54387_track_descriptions, R.array.Audio54387_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
					refreshList(listView);
			 	}
			} else {
				// While the manager is busy its result arrives by broadcast. Expandability is
				// recomputed only on a fresh start, since restored state already holds it, and
				// progress shows during an expansion.
				if (savedInstanceState == null) {
					playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio54387_track_types, R.array.Audio54387_track_files);
					needRefreshAction = playlistIsExpandable;
				}
				if (Audio54387_PlaylistManager.isExpanding(this)) {
					showRefreshProgress();
				}
			}
			// Hardware volume keys then adjust the music stream on this screen.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			ActivityHooks.onCreate(this);
			ThemeApplier.apply(this);
			{
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				if (display != null) {
					displayRotation = display.getRotation();
				}
			}
		}
	}
	
	private int displayRotation = -1;
	
	/**
	 * Entries use the raw row position as item id, and onContextItemSelected adds headerCount to
	 * it. No entries are added when there is no playlist or the index is invalid. The info entry
	 * needs a non-null item, and the ringtone entry also needs a phone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			int position = info.position + headerCount;
			if ((playlist != null) && playlist.isValidIndex(position)) {
			    AudioItem item = playlist.getItem(position);
			    if (item != null) {
			    	menu.setHeaderTitle(item.getTitle());
			    	menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			    } else {
			    	menu.setHeaderTitle(R.string.audio_context_menu_title);
			    }
			    if (ringtoneEnabled && isPhoneAvailable()) {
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
	}
	
	/**
	 * Managed dialogs are created once and reused, so the info view is kept in trackInfoView for
	 * onPrepareDialog to fill on each showing.
	 */
	@Override
	protected Dialog onCreateDialog(int dialog) {
		switch (dialog) {
			case DIALOG_ABOUT:
			    return AboutDialog.create2(this);
			case DIALOG_TRACK_INFO:
				{
					trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
					return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new AltDismissClickListener(this)).setOnCancelListener(new AltDismissCancelListener(this)).create();
				}
			case DIALOG_GETTING_TRACK_INFO:
				{
					ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getString(R.string.getting_track_info));
					progressDialog.setIndeterminate(true);
					progressDialog.setOnCancelListener(new AltCancelTaskListener(this));
					return progressDialog;
				}
			default:
				break;
		}
		return super.onCreateDialog(dialog);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = true;
		{
			MenuInflater inflater = getSupportMenuInflater();
			inflater.inflate(R.menu.audio_list_options_menu, menu);
			if (shareMenuEnabled) {
				MenuItem shareItem = menu.findItem(R.id.share);
				if (shareItem != null) {
					ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
					actionProvider.a("share_history.xml");
					actionProvider.a(createShareIntent());
				}
			} else {
				menu.removeItem(R.id.share);
			}
			inflater.inflate(R.menu.default_options_menu, menu);
			// The refresh item is kept only for expandable playlists, and a progress request made
			// before the menu existed is applied here.
			if (needRefreshAction) {
				refreshMenuItem = menu.findItem(R.id.refresh);
				if (startProgressWhenReady) {
					showRefreshProgress();
				}
			} else {
				refreshMenuItem = null;
				menu.removeItem(R.id.refresh);
			}
		}
		result = super.onCreateOptionsMenu(menu);
		return result;
	}
	
	/**
	 * Stops the ticker, cancels any running info fetch so it cannot report back, and drops the
	 * service and background image references.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		progressTimer.stop();
		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (backgroundImageView != null) {
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The click position plus headerCount gives the track index; negative results are ignored.
		int index = headerCount + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Shuffle items apply the mode but leave handled false, so the helper and superclass still
		// see them; repeat items change nothing without a playlist.
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first because refreshList restores it when the
				// expansion result arrives.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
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
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService current = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// Runs on every pause, so the list can be scrolled back after recreation.
		saveListPosition();
		retainingInstance = false;
	}
	
	/**
	 * Runs each time a dialog is shown. In the info dialog, each of artist, album, year, shoutcast
	 * and description shows its heading, divider line and text only when non-empty, and the title
	 * falls back to track_has_no_title.
	 */
	@Override
	protected void onPrepareDialog(int dialog, Dialog d) {
		super.onPrepareDialog(dialog, d);
		if (dialog == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && (trackInfoView != null)) {
				{
					TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (title != null) {
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
							title.setText(trackInfoTitle);
						} else {
							title.setText(getString(R.string.track_has_no_title));
						}
					}
				}
				View artistHeader = trackInfoView.findViewById(R.id.artist_heading), artistBreak = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.VISIBLE);
					}
					if (artistBreak != null) {
						artistBreak.setVisibility(View.VISIBLE);
					}
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.GONE);
					}
					if (artistBreak != null) {
						artistBreak.setVisibility(View.GONE);
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}
				View albumHeader = trackInfoView.findViewById(R.id.album_heading), albumBreak = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeader != null) {
						albumHeader.setVisibility(View.VISIBLE);
					}
					if (albumBreak != null) {
						albumBreak.setVisibility(View.VISIBLE);
					}
					if (album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeader != null) {
						albumHeader.setVisibility(View.GONE);
					}
					if (albumBreak != null) {
						albumBreak.setVisibility(View.GONE);
					}
					if (album != null) {
						album.setVisibility(View.GONE);
					}
				}
				View yearHeader = trackInfoView.findViewById(R.id.year_heading), yearBreak = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeader != null) {
						yearHeader.setVisibility(View.VISIBLE);
					}
					if (yearBreak != null) {
						yearBreak.setVisibility(View.VISIBLE);
					}
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeader != null) {
						yearHeader.setVisibility(View.GONE);
					}
					if (yearBreak != null) {
						yearBreak.setVisibility(View.GONE);
					}
					if (year != null) {
						year.setVisibility(View.GONE);
					}
				}
				View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading), shoutcastBreak = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeader != null) {
						shoutcastHeader.setVisibility(View.VISIBLE);
					}
					if (shoutcastBreak != null) {
						shoutcastBreak.setVisibility(View.VISIBLE);
					}
					if (shoutcast != null) {
						shoutcast.setText(trackInfoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeader != null) {
						shoutcastHeader.setVisibility(View.GONE);
					}
					if (shoutcastBreak != null) {
						shoutcastBreak.setVisibility(View.GONE);
					}
					if (shoutcast != null) {
						shoutcast.setVisibility(View.GONE);
					}
				}
				View descriptionHeader = trackInfoView.findViewById(R.id.description_heading), descriptionBreak = trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionHeader != null) {
						descriptionHeader.setVisibility(View.VISIBLE);
					}
					if (descriptionBreak != null) {
						descriptionBreak.setVisibility(View.VISIBLE);
					}
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);
						{
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new AltScrollRunnable(this, scrollView));
							}
						}
					}
				} else {
					if (descriptionHeader != null) {
						descriptionHeader.setVisibility(View.GONE);
					}
					if (descriptionBreak != null) {
						descriptionBreak.setVisibility(View.GONE);
					}
					if (description != null) {
						description.setVisibility(View.GONE);
					}
				}
			}
		} else if (dialog == DIALOG_GETTING_TRACK_INFO) {
			// For the progress dialog the fetch starts here. Live streams go to a stream metadata
			// task, asset items to a metadata task on the opened asset, and other items to a URL
			// task. Each task is kept in trackInfoTask so onDestroy can cancel it.
			AudioItem audioItem = pendingTrackInfoItem;
			if (audioItem != null) {
				if (audioItem.getType().isLiveStream()) {
					pendingTrackInfoItem = audioItem;
					StreamMetadataCallback5 callback = new StreamMetadataCallback5(this, audioItem);
					TrackInfoAsyncTask task = new TrackInfoAsyncTask(callback);
					trackInfoTask = task;
					task.execute(new String[] { audioItem.getUri() });
				} else {
					final AudioItem item = audioItem;
					pendingTrackInfoItem = item;
					AltTrackInfoCallback callback = new AltTrackInfoCallback(this, item);
					if (item.isAsset()) {
						MetadataAsyncTask task = new MetadataAsyncTask(callback);
						trackInfoTask = task;
						try {
							String uri = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// For example, folder "a" and URI "b.mp3" give "a/b.mp3"; a null or
							// empty folder leaves the bare URI.
							String path = ((folder != null) && !"".equals(folder)) ? folder + "/" + uri : uri;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new AltTrackInfoRunnable(this, item));
							}
						}
					} else {
						UrlLoadTask task = new UrlLoadTask(callback);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no pending item, the failure runnable is posted the same way.
				if (handler != null) {
					handler.post(new AltUnableToGetInfoRunnable(this));
				}
			}
		}
	}
	
	/**
	 * Checks the submenu entries matching the stored shuffle and repeat modes each time the menu
	 * is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = true;
		{
			MenuItem item = menu.findItem(R.id.shuffle_mode);
			if (item != null) {
				SubMenu submenu = item.getSubMenu();
				if (submenu != null) {
					PlaylistMode mode = getShuffleMode();
					item = submenu.findItem((mode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
					if (item != null) {
						item.setChecked(true);
					}
				}
			}
			{
				item = menu.findItem(R.id.repeat_mode);
				if (item != null) {
					SubMenu submenu = item.getSubMenu();
					if (submenu != null) {
						RepeatMode mode = getRepeatMode();
						int mode_id;
						switch (mode) {
							case OFF:
								mode_id = R.id.repeat_mode_off;
								break;
							case ONE_TRACK:
								mode_id = R.id.repeat_mode_single;
								break;
							case ALL_TRACKS:
								mode_id = R.id.repeat_mode_all;
								break;
							default:
								mode_id = R.id.repeat_mode_off;
								break;
						}
						item = submenu.findItem(mode_id);
						if (item != null) {
							item.setChecked(true);
						}
					}
				}
			}
			result = super.onPrepareOptionsMenu(menu);
		}
		return result;
	}
	
	/**
	 * Acts only for expandable playlists. An EXPANDED status runs the expansion again, and SAVED
	 * reloads the file if it is under 24 hours old; other statuses leave the list as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio54387_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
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
		// The list state from onRestoreInstanceState is applied here and then cleared, so it is
		// applied only once.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Flags a configuration-change restart; onPause clears the flag again.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Uses the keys that onCreate and onRestoreInstanceState read. The dialog scroll offset is
	 * taken from the live view only while the info dialog is showing; otherwise it is not written,
	 * and onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBarHelper.refresh(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getPlayerType(this);
		// The audio service is bound only when it is neither bound nor being bound, which avoids a
		// second bind across restarts.
		if (!serviceBound && !bindingService) {
			bindingService = true;
			Intent i = new Intent("application.khassida.touba.com.audio.action.START", null, this, AudioService.class);
			i.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
			bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound whenever serviceActive is false.
		if (!serviceActive) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (cacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
			filter.addAction("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver has no constructor that takes the activity, so the field is set after
			// creation and before registration.
			cacheServiceReceiver = new Audio54387$AudioCacheServiceReceiver();
			cacheServiceReceiver.activity = this;
			registerReceiver(cacheServiceReceiver, filter);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("application.khassida.touba.com.broadcast.STATE_CHANGED");
			filter.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
			filter.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
			filter.addAction("application.khassida.touba.com.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio54387$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
			filter.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
	 		filter.addCategory(Intent.CATEGORY_DEFAULT);
	 		setRingtoneReceiver = new Audio54387$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("application.khassida.touba.com.Audio54387.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("application.khassida.touba.com.Audio54387.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("application.khassida.touba.com.Audio54387.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("application.khassida.touba.com.Audio54387.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("application.khassida.touba.com.Audio54387.PlaylistManager.broadcast.ERROR");
	 		filter.addCategory(Intent.CATEGORY_DEFAULT);
	 		playlistManagerReceiver = new Audio54387$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Controls are refreshed at once; while audioService is still null this disables the seek
		// bar.
		updatePlaybackUi();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It unbinds
	 * only the connections that were made, and it unregisters and nulls every receiver so onStart
	 * creates fresh ones.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistIsExpandable) {
			if (!Audio54387_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}
		if (serviceBound == true) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindingService = false;
		}
		if (serviceActive) {
			unbindService(cacheServiceConnection);
			serviceActive = false;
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
		// Views cached in fields are dropped so that the next start looks them up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
