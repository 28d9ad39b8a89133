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
 * Shows the tracks of one playlist with play controls, a context menu per track and a Track Info
 * dialog. Playback runs in AudioService. This class binds to it in onStart, unbinds in onStop, and
 * talks to it both through direct calls and through started intents. The playlist is either built
 * here from resource arrays or, when expandable, loaded or expanded by Audio50263_PlaylistManager
 * and delivered by broadcast.
 */
public class Audio50263
extends SherlockListActivity
implements View.OnClickListener
{

	private static boolean firstRun = true;

	/**
	 * Provides the action bar background.
	 */
	private static ThemeHelper backgroundProvider = new ThemeHelper();

	/**
	 * Background task cancelled when the activity stops.
	 */
	private AsyncTask backgroundTask;

	/**
	 * Receives broadcasts from the audio service.
	 */
	private Audio50263$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Receives broadcasts from the ringtone service about the status of
	 * the Ringtone/Notification/Alarm sound.
	 */
	private Audio50263$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Receives broadcasts from the PlaylistManager service about the loading, expanding,
	 * and saving of the playlist.
	 */
	private Audio50263$PlaylistManagerReceiver playlistManagerReceiver;

	private Audio50263$AudioCacheServiceReceiver cacheServiceReceiver;

	/**
	 * The item whose track info is being loaded while the progress dialog shows.
	 */
	AudioItem pendingItem;

	/**
	 * The background task that loads the track info while showing a progress dialog.
	 */
	TrackInfoTask infoTask;

	boolean pendingAction;

	/**
	 * Whether the Share item is shown in the options menu.
	 */
	private boolean shareMenuVisible = true;

	/**
	 * The view in our Track Info dialog, which we need in order to
	 * update it with relevant information.
	 */
	private View trackInfoView;

	/**
	 * Whether the Track Info dialog is showing; kept across screen rotations.
	 */
	boolean showingTrackInfo;

	/**
	 * Whether to offer setting a track as ringtone, notification sound, and alarm sound
	 * in the context menu, and whether the playlist can be expanded.
	 */
	private boolean ringtoneEnabled = true, notificationEnabled = true, alarmEnabled = true,
			playlistExpandable;

	/**
	 * Whether to offer sharing a given track.
	 */
	private boolean shareEnabled = true;

	/**
	 * The data shown in the Track Info dialog.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist,
			trackInfoYear, trackInfoShoutcast, trackInfoDescription;

	/**
	 * The scroll position of the Track Info dialog.
	 */
	int trackInfoScrollY;

	/**
	 * The playlist of all tracks we can play.
	 */
	Playlist playlist;

	/**
	 * The audio service, used to control playback of audio tracks.
	 */
	AudioService audioService;

	/**
	 * The audio cache service.
	 */
	AudioCacheService audioCacheService;

	boolean cacheServiceBound;

	/**
	 * Connections to the audio service and the cache service.
	 */
	private ServiceConnection audioServiceConnection = new PlayerServiceConnectionAlt(this),
		cacheServiceConnection = new CacheServiceConnectionAlt(this);

	/**
	 * What latest status message we've shown in the track title.
	 */
	String statusText;

	/**
	 * Whether to start the first track once the list adapter is updated.
	 */
	boolean needsSelectionRestore;

	boolean stopRequested = false;

    /**
     * Handler used for posting to the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Updates the SeekBar with progress information.
     */
    Runnable progressUpdater = new ProgressRunnable50263(this);

    /**
     * Started while paused and stopped otherwise; the current time view is made visible when it stops.
     */
    ProgressTicker updateTicker = new ProgressTicker(new ProgressTickerCallback(this));

	/**
	 * The current theme ID.
	 */
	int themeId = -1;

	/**
	 * The rotation of the display when the activity was created.
	 */
	private int displayRotation = -1;

	/**
	 * Added to list positions to get the playlist index.
	 */
	private int listOffset;

	/**
	 * The saved state of the list view.
	 */
	private Parcelable listState;

	/**
	 * Keeps a reference to the refresh item in the menu so that we can put
	 * an indeterminate progress view in it while we're expanding the track list.
	 */
	private MenuItem refreshItem;

	/**
	 * Whether to start using an indeterminate progress view as the refresh button the next time
	 * the menu is inflated.
	 */
	private boolean refreshSpinning;

	/**
	 * Whether to show the refresh button on the Action Bar.
	 */
	private boolean needRefreshAction;

	/**
	 * Set while a configuration change retains the activity.
	 */
	private boolean retainingConfig = false;

    /**
     * Reference to the track title view.
     */
    private TextView trackTitleView;

    /**
     * Reference to the current time view.
     */
    TextView timeCurrentView;

    /**
     * Reference to the total time view.
     */
    private TextView timeTotalView;

    /**
     * Reference to the background image view.
     */
    private ImageView backgroundImage;

    /**
     * Reference to the play button.
     */
    private ImageButton playButton;

    /**
     * Reference to the pause button.
     */
    private ImageButton pauseButton;

    /**
     * The seek bar that shows track progress.
     */
    SeekBar seekBar;

    /**
     * The player type, read from the podcast preferences.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * A reusable toast for messages.
     */ 
    private Toast toast = null;

    /**
     * Whether we're connected to the audio service.
     */
    boolean serviceConnected = false;

    /**
     * Whether we're binding the audio service.
     */
    private boolean serviceBinding = false;

    /**
     * Formats a track title, with album, artist and year, if they're available.
     * If they're not, they're left out.
     * @param item An AudioItem describing the track.
     * @return A newly allocated string describing it.
     */
 	private String describeItem(AudioItem item) {
        // A null item, or one with neither a title nor a URI, passes an empty message to
        // R.string.listening_to.
        String message = "";

        if (item != null) {
        	String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();

                boolean hasAlbum = (album != null && album.length() > 0),
                		hasArtist = (artist != null && artist.length() > 0),
                		hasYear = (year != null && year.length() > 0);

                // Example: title "T", no album, artist "B" and year "Y" give "T (B, Y)". All three
                // present give "T (A, B, Y)". None of them gives just "T".
                message = title;
                if (hasAlbum || hasArtist || hasYear) {
                	message += " (";
                	if (hasAlbum) {
                		message += album;
                		if (hasArtist) {
                			message += ", " + artist;
                		}
                		if (hasYear) {
                			message += ", " + year;
                		}
                	} else if (hasArtist) {
                		message += artist;
                		if (hasYear) {
                			message += ", " + year;
                		}
                	} else if (hasYear) {
                		message += year;
                	}
                	message += ")";
                }

                // The URI is appended after one space, for example "T (A) " plus the URI, and only
                // when the item asks for its URI to be shared.
                if (item.shouldShareUri()) {
                    if (message.length() > 0) {
                        message += " ";
                    }
                    message += item.getUri();
                }
            } else {
                // Without a title, the URI stands in for the whole description.
                String url = item.getUri();
                if (url == null || url.length() <= 0) {
                    message = "";
                } else {
                    message = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, message);
    }

	/**
	 * Attempts to set the given item index as the ringtone indicated by the
	 * type parameter.
	 * @param position The index of the track to set.
	 * @param type The ringtone type (ringtone, notification sound or alarm sound).
	 */
	private void setAsRingtone(int position, int type) {

		// Make sure external storage is indeed available.
		boolean available = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

		// The checks run in this order and stop at the first failure, each with its own toast:
		// storage mounted, playlist present, index valid, track not live, and, for ringtones only,
		// phone service present.
		if (available) {

			if (playlist != null) {

				// Get the selected item.
				AudioItem item = null;
				// An out-of-range position leaves item null, so it ends in the could-not-get-item
				// toast rather than throwing.
				if (playlist.hasIndex(position)) {
					item = playlist.getItem(position);
				}

				// Proceed only if there's an item selected.
				if (item != null) {

					// Live streams can't be used.
					if (item.getStreamType().isLive()) {
						// getTypeLabel names the kind of sound that could not be set in the
						// message.
						Toast.makeText(Audio50263.this,
								getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
								Toast.LENGTH_LONG).show();
						
					}

					else if (! hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE)
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();

					// Start the service that sets this track as the sound.
					else {
						// The service receives the item, the playlist folder and the ringtone
						// type. Its outcome comes back later as a RINGTONE_SET or ERROR broadcast
						// to SetRingtoneReceiver.
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_ITEM", item);
						setRingtoneIntent.putExtra("application.khassida.touba.com.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						setRingtoneIntent.putExtra("application.khassida.touba.com.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setRingtoneIntent);
					}
				} else {
					Toast.makeText(Audio50263.this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audio50263.this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(Audio50263.this,
					getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns a string corresponding to the given ringtone type.  Valid values are
	 * RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION,
	 * or RingtoneManager.TYPE_ALARM.  Passing anything else will throw an
	 * IllegalArgumentException.
	 * @param type The ringtone type whose label we want to retrieve.
	 * @return Returns the label corresponding to the given type.
	 */
	private String getTypeLabel(int type) {
		// This class only passes the three RingtoneManager constants, so its own calls never reach
		// the default branch.
		String label;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);	
		}
		return label;
	}

    /**
     * Asks the playlist manager service to load the saved playlist.
     * @param maxAgeMillis The maximum age of the saved playlist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // maxAgeMillis goes to the manager as MAX_AGE_MILLISECS. onCreate passes 0 when a Track
        // Info dialog was open or pending and ONE_DAY_IN_MILLISECONDS otherwise. onRestart always
        // passes one day.
        Intent i = new Intent("application.khassida.touba.com.Audio50263.PlaylistManager.action.LOAD",
        		null, Audio50263.this,
        		Audio50263_PlaylistManager.class);
        // savePlaylist and expandPlaylist use the same file name, so load, save and expand all
        // address one saved playlist.
        i.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio50263_playlist.json");
        i.putExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The hook runs before the superclass, whose default handling finishes the activity.
        ActivityHooks.onBackPressed(Audio50263.this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

    	// Play, pause and stop do nothing until the service is bound. Prev and next fall back to
    	// moving the local selection.
    	if (view != null) {
    		int id = view.getId();
	    	if (id == R.id.play) {
	            if (audioService != null) {
	            	// The service gets this playlist before the play intent, so TRACK_INDEX is an
	            	// index into it. With no playlist, index 0 is sent.
	            	audioService.setPlaylist(playlist);
	            	audioService.update();
	                Intent start = new Intent(audioService.getPlayAction(), 
	                        null, Audio50263.this,
	                        audioService.getClass());
	                start.putExtra("application.khassida.touba.com.extra.TRACK_INDEX",
	                		playlist != null ? playlist.getCurrentIndex() : 0);
	                // PLAYER_TYPE is always 0 here, the same value the binding intent in onStart
	                // carries.
	                start.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
		            startService(start);

	            }
	    	} else if (id ==  R.id.pause) {
	    		if (audioService != null) {
		            Intent intent = new Intent(audioService.getPauseAction(), 
                            null, Audio50263.this,
                            audioService.getClass());
		            startService(intent);
	    		}
	    	}
	
			else if (id == R.id.stop) {

				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), 
                            null, Audio50263.this,
                            audioService.getClass());
		            startService(intent);

				}
			}

	        else if (id == R.id.prev) {
				// If the service is not playing this playlist, prev only moves the local selection
				// and redraws the list. Otherwise the service changes track. isPlaybackActive
				// being true guarantees audioService is non-null in the else branch.
				if (! isPlaybackActive()) {
		    		if (playlist != null) {
		    			playlist.moveToPrevious();
			            BaseAdapter adapter = (BaseAdapter)getListAdapter();
			            if (adapter != null) {
			                adapter.notifyDataSetChanged();
			            }
		    		} else {
		    			Toast.makeText(Audio50263.this, R.string.error_no_playlist,
		    					Toast.LENGTH_LONG).show();
		    		}
	    		} else {
	            	Intent intent = new Intent(audioService.getPreviousAction(),
	            			null, Audio50263.this,
                            audioService.getClass());
		            startService(intent);
	    		}
			}

			else if (id == R.id.next) {
				// Same split as prev. A local move advances with AdvanceReason.MANUAL.
				if (! isPlaybackActive()) {
		    		if (playlist != null) {
		    			playlist.moveToNext(AdvanceReason.MANUAL);
			            BaseAdapter adapter = (BaseAdapter)getListAdapter();
			            if (adapter != null) {
			                adapter.notifyDataSetChanged();
			            }
		    		} else {
		    			Toast.makeText(Audio50263.this, R.string.error_no_playlist,
		    					Toast.LENGTH_LONG).show();
		    		}
	    		} else {
	            	Intent intent = new Intent(audioService.getNextAction(),
	            			null, Audio50263.this,
                            audioService.getClass());
		            startService(intent);
	    		}
			}
		

			else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two modes. Any mode other than SEQUENTIAL counts as
				// on and is switched to SEQUENTIAL.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			}
	
			else if (id == R.id.indicator_repeat_box) {
		    	RepeatMode mode = getRepeatMode();
		        // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF. Each step is
		        // persisted and announced by a toast.
		        switch (mode) {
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
     * Handles the selected context menu item.
     * @param item A MenuItem representing the choice selected.
     * @return True if we processed the selection, otherwise the superclass result.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        // The item id carries the list position stored by onCreateContextMenu. -1 means no
        // position and goes to the superclass. Adding listOffset turns a list position into a
        // playlist index.
        int index = item.getItemId();
        boolean playback = false;
        boolean processed = false;
        if (index != -1) {
        	index += listOffset;
            switch (item.getGroupId()) {
            case CMD_TOGGLE_PLAY_GROUP:
                playTrack(index);
            	break;
            case CMD_PLAY_ON_CLICK_GROUP:
            	playTrack(index);
            	break;
            case CMD_PAUSE_GROUP:
            	// Pause and stop act only when the chosen row is the current track of the playlist
            	// the service is playing. Autoplay is switched off first. Other rows are ignored,
            	// yet the selection still counts as processed.
            	if (audioService != null && playlist != null) {
            		playback = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
            		if (playback) {
            			audioService.update();
                        audioService.setAutoplay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), 
                                null, Audio50263.this,
                                audioService.getClass());
            			startService(intent);
            		}
            	}
            	break;
            case CMD_STOP_GROUP:
            	if (audioService != null && playlist != null) {
            		playback = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
            		if (playback) {
            			audioService.update();
                        audioService.setAutoplay(false);
                        Intent intent = new Intent(audioService.getStopAction(), 
                                null, Audio50263.this,
                                audioService.getClass());
        				startService(intent);
            		}
            	}
            	break;
                case CMD_SEEK_TO_BEGINNING_GROUP:
            	// For the current track, seeking to the beginning rewinds the service and zeroes
            	// the cached position. For any other row, only the cache service's stored position
            	// is set to 0. The list redraws only if one of these happened.
            	if (audioService != null && playlist != null) {
                    boolean changed = false;
            		playback = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
            		if (playback) {
            			audioService.update();
                        audioService.setAutoplay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(index), 0);
                        }
                        changed = true;
            		}

                    else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(index), 0);
                        changed = true;
                    }

                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
            	}
            	break;

            case CMD_DOWNLOAD_GROUP:
                if (playlist != null) {
                    AudioItem downloadItem = playlist.getItem(index);
                    if (downloadItem != null) {
                        boolean isRemote = downloadItem.isRemote();
                        boolean live = downloadItem.getStreamType().isLive();

                        // Only remote, non-live tracks can be downloaded.
                        if (isRemote && ! live) {
                            // Uses the bound cache service directly. When it is not bound, the
                            // same request goes out as a started DOWNLOAD intent whose AUTOPLAY
                            // extra matches the third download argument, false here.
                            if (audioCacheService != null) {
                                audioCacheService.download(downloadItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("application.khassida.touba.com.extra.FROM_URI",
                                                downloadItem.getUri());
                                intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

            case CMD_DOWNLOAD_AND_PLAY_GROUP:
                if (playlist != null) {
                    AudioItem downloadItem = playlist.getItem(index);
                    if (downloadItem != null) {
                        boolean isRemote = downloadItem.isRemote();
                        boolean live = downloadItem.getStreamType().isLive();

                        // Same as the plain download, but with autoplay set to true in both the
                        // direct call and the intent.
                        if (isRemote && ! live) {
                            if (audioCacheService != null) {
                                audioCacheService.download(downloadItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("application.khassida.touba.com.extra.FROM_URI",
                                                downloadItem.getUri());
                                intent.putExtra("application.khassida.touba.com.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                }
                break;

            case CMD_DELETE_CACHE_GROUP:
                // Removing from the cache needs the bound cache service. Unlike download and
                // delete, there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem deleteItem = playlist.getItem(index);
                    if (deleteItem != null) {
                        audioCacheService.removeFromCache(deleteItem.getUri());
                    }
                }
                break;

            case CMD_DELETE_OFFLINE_GROUP:
                if (playlist != null) {
                    AudioItem deleteItem = playlist.getItem(index);
                    if (deleteItem != null) {
                        // Deleting the offline copy falls back to a started DELETE intent when the
                        // cache service is not bound.
                        if (audioCacheService != null) {
                            audioCacheService.delete(deleteItem.getUri());
                        } else {
                            Intent intent = new Intent("application.khassida.touba.com.AudioCache.action.DELETE", null,
                                            getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("application.khassida.touba.com.extra.FROM_URI",
                                            deleteItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            case CMD_SET_RINGTONE_GROUP:
	            // The enabled flags are checked here as well as when the menu is built.
	            if (ringtoneEnabled) {
	            	setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
	            }
	            break;
            case CMD_SET_NOTIFICATION_SOUND_GROUP:
	            if (notificationEnabled) {
	            	setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
	            }
	            break;
            case CMD_SET_ALARM_SOUND_GROUP:
	            if (alarmEnabled) {
	            	setAsRingtone(index, RingtoneManager.TYPE_ALARM);
	            }
	            break;
            case CMD_SHARE_GROUP:
	            if (shareEnabled) {
	            	Intent intent = null;

	            	if (playlist != null) {
		            	AudioItem context = playlist.getItem(index);

		            	if (context != null) {
							// Same text rules as the options menu Share action: describeItem
							// output, with the URI appended when the item asks for it.
							String message = describeItem(context);
		
		                    // If we don't have a message, fall back to the title.
							if (message.length() == 0) {
								message = getString(R.string.listening_to,
										ActionBarHelper.getTitle(Audio50263.this, themeId));
							}
							
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, message);    		            	
		            	} else {
		    				Toast.makeText(Audio50263.this,
		    						R.string.error_could_not_get_selected_item,
		    						Toast.LENGTH_LONG).show();
		            	}
	            	} else {
	    				Toast.makeText(Audio50263.this,
	    						R.string.error_no_playlist,
	    						Toast.LENGTH_LONG).show();
	            	}

					// startActivity runs only when an intent was built. A missing playlist or item
					// only shows a toast.
					if (intent != null) {
						startActivity(intent);
					}
	            }
	            break;
	        case CMD_TRACK_INFO_GROUP:
	        	if (playlist != null) {
		        	AudioItem context = playlist.getItem(index);
		        	if (context != null) {
		        		context.getStreamType().isLive();
		        		// pendingItem must be set before showDialog. The loading dialog's
		        		// onPrepareDialog reads it to start the load, and posts an error message
		        		// if it is null.
		        		pendingItem = context;
		        		showDialog(DIALOG_LOADING_TRACK_INFO);
		        	}
		        }
	        	break;
            default:
                // Unknown groups return the superclass result directly, without being marked
                // processed.
                return super.onContextItemSelected(item);
            }
            processed = true;
    	} else {
    	    processed = super.onContextItemSelected(item);
    	}
        return processed;
    }

    /**
     * Sets the layout, wires up the controls, and creates or requests the playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set the layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflate the ViewStub that contains the play controls, if available.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {

            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout instead
            // of taking the stub's id.
            stub.setInflatedId(-1);
            View inflatedLayout = stub.inflate();

            // If it failed to inflate, hide the stub.
            if (inflatedLayout == null) {
                stub.setVisibility(View.GONE);
            } else {

                // Update the color of the track title.
                TextView view = (TextView)inflatedLayout.findViewById(R.id.track_title);
                if (view != null) {
                    try {
                        view.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default color.
                    }
                }
            }
        }

        // Get a reference to the play button.
        if (playButton == null) {
            // The button fields are looked up only while null. updatePlayButtons uses the same
            // lazy lookup.
            playButton = (ImageButton)findViewById(R.id.play);
        }

        // Add button handlers.
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        View textView = findViewById(R.id.indicator_shuffle_box);
        if (textView != null) {
        	textView.setOnClickListener(this);
        }
        textView = findViewById(R.id.indicator_repeat_box);
        if (textView != null) {
    		textView.setOnClickListener(this);
        }

        // Apply the theme to the action bar.
		if (themeId == -1) {
			// -1 means the theme id has not been read yet. It is fetched once and reused by
			// onStart and by the share fallback title.
			themeId = ActionBarHelper.getThemeId(this);
		}
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
	        ActionBarHelper.setActionBarBackground(bar, false,
					backgroundProvider.getBackground(Audio50263.this, "gallery"));
        	ActionBarHelper.setupActionBar(this, bar, themeId);
        }

        // Set up the list view.
        ListView listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // Get a reference to the background image.
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio50263_background_image);
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // ARGB colour with alpha 0x7F (127 of 255, about half opaque) over dark grey, laid
            // over the background image.
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

    	// Restore the saved state; the playlist is then created directly, or
    	// requested from the manager service if it can be expanded.
    	boolean pendingTrackInfo = false;
        if (savedInstanceState != null) {
        	// These keys must match the ones written in onSaveInstanceState.
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // Either a track info load in flight or a dialog already showing counts as pending
            // track info.
            pendingTrackInfo = pendingItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Puts back the last status line shown in the track title.
                setTrackTitle(statusText);
            }

            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsSelectionRestore = false;

        // When the manager is already loading, for example after a rotation, no second request is
        // sent. Its broadcast then reaches the receiver registered in onStart.
        if (! Audio50263_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist
            		.isExpandable(this, R.array.Audio50263_track_types, R.array.Audio50263_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // An expandable playlist arrives later by broadcast, so the list adapter is set by
                // the receiver, not here.
                loadPlaylist(showingTrackInfo || pendingTrackInfo ? 0 : ONE_DAY_IN_MILLISECONDS);
            } else {
                // A fixed playlist is built directly from the four resource arrays with the stored
                // shuffle and repeat modes, and the adapter is set at once.
                playlist = new PlaylistBuilder(Audio50263.this)
				    .setName("Audio50263/playlist_405191_387549_50263")
				    .setTracks(Audio50263.this,
					    R.array.Audio50263_track_files,
					    R.array.Audio50263_track_titles,
					    R.array.Audio50263_track_descriptions,
					    R.array.Audio50263_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getShuffleMode())
					.setRepeatMode(getRepeatMode())
	                .setOwnerClassName(getClass().getName())
					.build();

                updateListAdapter(listView);
            }
        } else {
        	// After a restore, the expandable flags came from the bundle. They are recomputed only
        	// on a fresh start.
        	if (savedInstanceState == null) {
		        playlistExpandable = Playlist
		        		.isExpandable(this, R.array.Audio50263_track_types, R.array.Audio50263_track_files);
		        needRefreshAction = playlistExpandable;
        	}
        	if (Audio50263_PlaylistManager.isExpanding(this)) {
        		// Shows the spinner now, or defers it until the menu exists.
        		showRefreshProgress();
        	}
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this);

        ThemeApplier.apply(this);

        // Remember the initial display rotation.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // getRotation returns one of the Surface.ROTATION_* constants. The value stays -1 if
            // no display is returned.
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // menuInfo is an AdapterContextMenuInfo because the menu was registered on the ListView.
        // Items carry info.position as their id, and onContextItemSelected adds listOffset again.
        int index = info.position + listOffset;
        if (playlist != null && playlist.hasIndex(index)) {
	        AudioItem context = playlist.getItem(index);
	        
	        // Get the title, if we can.  If not, show the default.
	        if (context != null) {
	        	menu.setHeaderTitle(context.getTitle());
	                  // Track Info is offered only when the row's item exists.
	                  menu.add(CMD_TRACK_INFO_GROUP, info.position, Menu.NONE,
	                R.string.audio_context_menu_track_info);
	        } else {
	        	menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }

            // The ringtone entry is hidden on devices without phone service. setAsRingtone refuses
            // it there as well.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(CMD_SET_RINGTONE_GROUP, info.position, Menu.NONE,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(CMD_SET_NOTIFICATION_SOUND_GROUP, info.position, Menu.NONE,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CMD_SET_ALARM_SOUND_GROUP, info.position, Menu.NONE,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CMD_SHARE_GROUP, info.position, Menu.NONE,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
    * Creates the dialog with the given ID.
    * @param id The ID of the dialog box to create.
    * @return The new dialog.
    */
    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog creates each dialog once per id. onPrepareDialog fills it every time it is
        // shown.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child
                // views.
                trackInfoView =
                        inflater.inflate(R.layout.audio_track_info, null);

                 dialog = new AlertDialog.Builder(Audio50263.this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new OkListener(Audio50263.this))
                    .setOnCancelListener(new CancelListener(Audio50263.this))
                    .create();
            break;

            case DIALOG_LOADING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes through ProgressCancelListener50263.
                progressDialog.setOnCancelListener(
                        new ProgressCancelListener50263(Audio50263.this));
            break;

            case DIALOG_ABOUT:
                dialog = AboutDialog.create(this);
            break;

            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getSupportMenuInflater();
        // This menu is inflated first. default_options_menu follows and holds the refresh item
        // looked up below.
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        // Set up the Share action provider, or remove the Share item.
        MenuItem item;
        ShareActionProvider shareProvider;
        if (shareMenuVisible) {
            item = menu.findItem(R.id.share);
            if (item != null) {
                shareProvider = (ShareActionProvider)item.getActionProvider();
                shareProvider.a("share_history.xml");
                shareProvider.a(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);

        // Keep the Refresh item only when needed, and show the pending progress view in it.
        if (needRefreshAction) {
            // refreshItem is kept for showRefreshProgress. A spinner requested before the menu
            // existed is applied now.
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                showRefreshProgress();
            }
        } else {
            // With refreshItem null, showRefreshProgress falls back to setting refreshSpinning.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        ActivityHooks.onDestroy(this);

        super.onDestroy();
        updateTicker.stop();

    	AudioService service = audioService;

        // Make sure to cancel the background task.
        if (infoTask != null) {
        	// The track info task is cancelled and the pending item dropped, so no load is left
        	// attached to a destroyed activity.
        	infoTask.cancel(true);
        	infoTask = null;
        }
        pendingItem = null;

        audioService = null;

    	if (backgroundImage != null) {
    		// Drops both drawables so the image view no longer holds them.
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
    	}
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Rows before listOffset give a negative index and are not played.
    	int index = position + listOffset;
    	if (index >= 0) {
    		playTrack(index);
    	}
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Called when the user selects an options menu item.
     * @param item A MenuItem representing the choice selected.
     * @return True if we processed the selection, otherwise the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        switch (item.getItemId()) {
	        case R.id.stop:
	        	if (audioService != null) {
	                Intent intent = new Intent(audioService.getStopAction(), 
                            null, Audio50263.this,
                            audioService.getClass());
	        		startService(intent);
	        	}
	        	processed = true;
	            break;
            case R.id.refresh:
            	// The list position and playback state are saved before expansion replaces the
            	// playlist.
            	savePlaybackState();
                expandPlaylist();
                processed = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                processed = true;
                break;
            case R.id.shuffle_mode_on:
        		// The shuffle items leave processed false, so after the mode changes they still go
        		// to ActionBarHelper and the superclass.
        		setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
        		setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;
        case R.id.repeat_mode_off:
        	// The repeat items are handled, and count as processed, only when a playlist exists.
        	if (playlist != null) {
            	setRepeatMode(RepeatMode.OFF, null);
                processed = true;
        	}
            break;
        case R.id.repeat_mode_single:
        	if (playlist != null) {
            	setRepeatMode(RepeatMode.ONE_TRACK, null);
                processed = true;
        	}
            break;
        case R.id.repeat_mode_all:
        	if (playlist != null) {
        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
                processed = true;
        	}
            break;
        case R.id.goto_current_track:
        	if (playlist != null) {
        		AudioService service = audioService;
        	}
        	Toast.makeText(Audio50263.this, R.string.no_current_track,
        			Toast.LENGTH_LONG).show();
            processed = true;
            break;
        }
        // Every item this switch did not process is offered to ActionBarHelper, then to the
        // superclass.
        if (processed || ActionBarHelper.handleOptionsItem(this, item)) {
            processed = true;
        } else {
            processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    /**
     * Saves the list position and playback state when the activity leaves the foreground.
     */
    @Override
    protected void onPause() {

        ActivityHooks.onPause(this);

        super.onPause();

        // The list scroll position and playlist state are saved each time the activity leaves the
        // foreground. updateListAdapter reads them back.
        savePlaybackState();

        // Set only in onRetainNonConfigurationInstance and cleared here.
        retainingConfig = false;
    }

    /**
     * Fills the Track Info dialog, or starts loading the track info for the
     * progress dialog.
     * @param id The id of the dialog being prepared.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {

        	// The views are filled only while the dialog is marked showing and its view exists.
        	if (showingTrackInfo && trackInfoView != null) {
        		TextView textView;

	        	// Set the title.
	        	textView = (TextView)trackInfoView.findViewById(R.id.title_text);
	        	if (textView != null) {
	                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	                    textView.setText(trackInfoTitle);
	                } else {
	                    textView.setText(getString(R.string.track_has_no_title));
	                }
	        	}

	        	// Set the artist, if we have one.
                int visibility;
                // For each optional field, the heading, divider line and text share one
                // visibility. An empty value hides the whole row.
                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading),
                        artistLineView = trackInfoView.findViewById(R.id.artist_line);

	        	textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
	        	if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    visibility = View.VISIBLE;
                    if (textView != null) {
	        		    textView.setText(trackInfoArtist);
                    }
	        	} else {
                    visibility = View.GONE;
                }

                if (artistHeadingView != null) {
                    artistHeadingView.setVisibility(visibility);
                }

                if (artistLineView != null) {
                    artistLineView.setVisibility(visibility);
                }

                if (textView != null) {
                    textView.setVisibility(visibility);
                }

	        	// Set the album, if we have it.
                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading),
                        albumLineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
	        	if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    visibility = View.VISIBLE;
                    if (textView != null) {
	        		    textView.setText(trackInfoAlbum);
                    }
	        	} else {
                    visibility = View.GONE;
                }

                if (albumHeadingView != null) {
                    albumHeadingView.setVisibility(visibility);
                }

                if (albumLineView != null) {
                    albumLineView.setVisibility(visibility);
                }

                if (textView != null) {
                    textView.setVisibility(visibility);
                }

	        	// Set the year, if we have it.
                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading),
                        yearLineView = trackInfoView.findViewById(R.id.year_line);
	        	textView = (TextView)trackInfoView.findViewById(R.id.year_text);
	        	if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    visibility = View.VISIBLE;
                    if (textView != null) {
	        		    textView.setText(trackInfoYear);
                    }
	        	} else {
	        	    visibility = View.GONE;
	        	}

                if (yearHeadingView != null) {
                    yearHeadingView.setVisibility(visibility);
                }

                if (yearLineView != null) {
                    yearLineView.setVisibility(visibility);
                }

                if (textView != null) {
                    textView.setVisibility(visibility);
                }

	        	// Set the shoutcast, if we have it.
                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading),
                        shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
	        	textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	        	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    visibility = View.VISIBLE;
                    if (textView != null) {
	        		    textView.setText(trackInfoShoutcast);
                    }
	        	} else {
                    visibility = View.GONE;
                }

                if (shoutcastHeadingView != null) {
                    shoutcastHeadingView.setVisibility(visibility);
                }

                if (shoutcastLineView != null) {
                    shoutcastLineView.setVisibility(visibility);
                }

                if (textView != null) {
                    textView.setVisibility(visibility);
                }

	        	// Set the description, if we have it.
                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading),
                        descriptionLineView = trackInfoView.findViewById(R.id.description_line);
	        	textView = (TextView)trackInfoView.findViewById(R.id.description_text);
	        	if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    visibility = View.VISIBLE;
                    if (textView != null) {
	        		    textView.setText(trackInfoDescription);

                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the new text is laid out,
                            // putting trackInfoScrollY back.
                            scrollView.post(new ScrollRunnable50263(this, scrollView));
                        }
                    }
	        	} else {
                    visibility = View.GONE;
                }

                if (descriptionHeadingView != null) {
                    descriptionHeadingView.setVisibility(visibility);
                }

                if (descriptionLineView != null) {
                    descriptionLineView.setVisibility(visibility);
                }

                if (textView != null) {
                    textView.setVisibility(visibility);
                }
	        }

        } else if (id == DIALOG_LOADING_TRACK_INFO) {

	        AudioItem item;
	        item = pendingItem;
	        if (item != null) {
	        	// Live streams load through TrackInfoAsyncTask from the URI. Other items load from
	        	// an asset or from a URL.
	        	if (item.getStreamType().isLive()) {
	        		pendingItem = item;
	        		MetadataCallbackAlt callback = new MetadataCallbackAlt(Audio50263.this, item);
	        		TrackInfoAsyncTask task = new TrackInfoAsyncTask(callback);
	        		// Stored in infoTask so onDestroy can cancel it.
	        		infoTask = task;
		        	task.execute(item.getUri());
	        	} else {
		        	pendingItem = item;

		            // Load the track info from the asset or the URL.
		            TrackInfoResultCallback callback = new TrackInfoResultCallback(
		            		Audio50263.this, item);

		        	if (item.isAsset()) {
		        		MetadataAsyncTask task = new MetadataAsyncTask(callback);
		        		infoTask = task;

		        		try {
		        			String fromUri = item.getUri();
		        			// The asset path is folder + "/" + URI, or the bare URI when no folder
		        			// is set. For example, folder "audio" and URI "a.mp3" give
		        			// "audio/a.mp3".
		        			String stationPath = playlist != null ? playlist.getFolder() : null;
		        			boolean stationPathSet = stationPath != null && ! "".equals(stationPath);
		        			if (stationPathSet) {
		        				stationPath += "/" + fromUri;
		        			} else {
		        				stationPath = fromUri;
		        			}
		        			AssetFileDescriptor descriptor = getAssets()
		        					.openFd(stationPath);

		        			task.execute(descriptor);

		        		} catch (IOException e) {
		        			// A missing asset abandons the load. The not-found message is posted
		        			// to run after this method returns.
		        			infoTask = null;
		        			pendingItem = null;

		                	e.printStackTrace();

		                	if (handler != null) {
		                		handler.post(new NotFoundRunnable(Audio50263.this, item));
		                	}
		        		}

		        	} else {
		        		UrlLoadTask task = new UrlLoadTask(callback);
			        	infoTask = task;
			        	task.execute(item.getUri());        		
		        	}
	        	}
	        } else {
	        	if (handler != null) {
	        		// With no pending item, the no-item message is posted instead of being shown
	        		// inline.
	        		handler.post(new NoItemRunnable(Audio50263.this));
	        	}
	        }
        }
    }

    /**
     * Checks the current shuffle and repeat modes in the menu before it opens.
     * @param menu A Menu object representing the menu.
     * @return The superclass result.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Check the current shuffle mode.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
        	SubMenu submenu = item.getSubMenu();
        	if (submenu != null) {
                // Any mode other than SEQUENTIAL checks the "on" item.
                item = submenu.findItem(getShuffleMode() == PlaylistMode.SEQUENTIAL
                				? R.id.shuffle_mode_off
                				: R.id.shuffle_mode_on);
        		if (item != null) {
        			item.setChecked(true);
        		}
        	}
        }

    	// Check the current repeat mode.
    	item = menu.findItem(R.id.repeat_mode);
    	if (item != null) {
    		SubMenu submenu = item.getSubMenu();
    		if (submenu != null) {
        		// Starts at repeat_mode_off, so a mode the switch does not list still checks that
        		// item.
        		int items = R.id.repeat_mode_off;
        		RepeatMode mode = getRepeatMode();
    			switch (mode) {
    			case OFF:
    				items = R.id.repeat_mode_off;
    				break;
    			case ONE_TRACK:
    				items = R.id.repeat_mode_single;
    				break;
    			case ALL_TRACKS:
    				items = R.id.repeat_mode_all;
    				break;
    			}
	    		item = submenu.findItem(items);
	    		if (item != null) {
	    			item.setChecked(true);
	    		}
    		}
    	}

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Expands or reloads an expandable playlist according to the manager's status.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist is refreshed. EXPANDED repeats the expansion, SAVED reloads
        // with a one-day limit, and any other status does nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();

            PlaylistStatus status = Audio50263_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(ONE_DAY_IN_MILLISECONDS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied in onResume, once onCreate has had its chance to set the adapter.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            // Cleared after use, so the saved scroll is applied only once.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Stays true until the next onPause clears it.
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Written only when set. onCreate then reads null and treats it as no load pending.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // Save the scroll position of the Track Info dialog.
        if (showingTrackInfo && trackInfoView != null) {
            // The dialog scroll is captured only while the dialog shows. Otherwise the last stored
            // value is written.
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service and subscribes to the broadcasts.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);
    
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
    
        playerType = PodcastPreferences.getPlayerType(this);
    
        // Bind the audio service that plays our audio track(s).
        if (! serviceConnected && ! serviceBinding) {
            // serviceBinding blocks a second bind while one is pending. Both flags are reset when
            // onStop unbinds.
            serviceBinding = true;
            Intent serviceIntent = new Intent("application.khassida.touba.com.audio.action.START",
            		null, this, AudioService.class);
            serviceIntent.putExtra("application.khassida.touba.com.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the service if it is not running. The binding completes
            // later through audioServiceConnection.
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (! cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
    
        IntentFilter intentFilter;

        // Subscribe to the audio service broadcasts.
        if (audioServiceReceiver == null) {
            // Each receiver is registered only while its field is null. onStop unregisters it and
            // nulls the field, so every start/stop pair registers once.
            intentFilter = new IntentFilter("application.khassida.touba.com.broadcast.STATE_CHANGED");
            intentFilter.addAction("application.khassida.touba.com.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("application.khassida.touba.com.broadcast.POSITION_CHANGED");
            intentFilter.addAction("application.khassida.touba.com.broadcast.TRACK_CHANGED");
            intentFilter.addAction("application.khassida.touba.com.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio50263$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
    
        if (setRingtoneReceiver == null) {
            intentFilter = new IntentFilter("application.khassida.touba.com.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("application.khassida.touba.com.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio50263$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
    
        if (playlistManagerReceiver == null) {
            intentFilter = new IntentFilter("application.khassida.touba.com.Audio50263.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("application.khassida.touba.com.Audio50263.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("application.khassida.touba.com.Audio50263.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("application.khassida.touba.com.Audio50263.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("application.khassida.touba.com.Audio50263.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio50263$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        if (cacheServiceReceiver == null) {
            intentFilter = new IntentFilter("application.khassida.touba.com.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.DELETED");
            intentFilter.addAction("application.khassida.touba.com.AudioCache.broadcast.ERROR");
            cacheServiceReceiver = new Audio50263$AudioCacheServiceReceiver();
            cacheServiceReceiver.activity = this;
            registerReceiver(cacheServiceReceiver, intentFilter);
        }

        // Brings the seek bar up to date if the service is already bound. Otherwise it stays
        // disabled.
        updateSeekBar();
    }

    /**
     * Saves the playlist if needed, unbinds the service and unregisters the receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on every stop unless a save is already running.
        if (playlistExpandable && ! Audio50263_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        // Cancel the background task.
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        // Clean up the service binding.
        if (serviceConnected) {
            // Only an established connection is unbound.
            unbindService(audioServiceConnection);
            serviceConnected = false;
            serviceBinding = false;
        }

        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
        }

        // Unregister broadcast receivers.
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

        // The cached views are nulled so they are looked up again after the next start.
        trackTitleView = null;
        seekBar = null;

        // Clear the refresh progress, just in case.
        hideRefreshProgress();

        ActivityHooks.onStop(this);

    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Builds the intent that shares what is being listened to.
     */
    private Intent createShareIntent() {

        // Priority order: the service's now-playing text, then the local playlist's current item,
        // then the action bar title.
        String message = "";

        // Describe the service's current track, if it has one.
        if (audioService != null && audioService.hasCurrentTrack()) {

            String trackTitle = audioService.getNowPlayingText();

            // The no-track placeholder is never shared as a title.
            if (trackTitle != null && trackTitle.length() > 0 && ! trackTitle.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, trackTitle);
            }

            AudioItem track = audioService.getCurrentItem();
            if (track != null && track.shouldShareUri()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += track.getUri();
            }
        }

        // Otherwise describe the playlist's current track.
        else if (playlist != null) {
            // -1 means there is no current track, so nothing is described.
            if (playlist.getCurrentIndex() != -1) {
                message = describeItem(playlist.getCurrentItem());
            }
        }

        // If we don't have a message, fall back to the title.
        if (message.length() == 0) {
            message = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);

        return intent;
    }

    /**
     * Reads the saved repeat mode, falling back to the playlist, the service, or OFF.
     * @return The repeat mode.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        if (settings != null) {
            // valueOf never returns null and the default is OFF, so the fallbacks below run only
            // when no preferences object is returned. A stored name that is not a RepeatMode
            // constant throws IllegalArgumentException.
            repeatMode = RepeatMode.valueOf(settings.getString(PREFS_REPEAT_MODE, RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else {
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                } else {
                    repeatMode = RepeatMode.OFF;
                }
            }
        }

        return repeatMode;
    }

    /**
     * Reads the saved playlist mode, falling back to the playlist, the service, or SEQUENTIAL.
     * @return The playlist mode.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode shuffleMode = null;
        SharedPreferences settings = getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        if (settings != null) {
            // Same rule for PlaylistMode with default SEQUENTIAL. An unknown stored name throws
            // IllegalArgumentException.
            shuffleMode = PlaylistMode.valueOf(settings.getString(PREFS_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
        }
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    shuffleMode = audioService.getPlaylistMode();
                } else {
                    shuffleMode = PlaylistMode.SEQUENTIAL;
                }
            }
        }

        return shuffleMode;
    }

    /**
     * Saves the list position and the playlist state to the preferences.
     */
    private void savePlaybackState() {

        // Stores the first visible row and its pixel offset. For example, row 12 scrolled 30 px
        // above the top edge stores listIndex 12 and listTop -30, which setSelectionFromTop
        // restores.
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int listTop = (view == null) ? 0 : view.getTop();
        // getPreferences is this activity's own file, separate from the PREFS_KEY file that holds
        // the shuffle and repeat modes.
        SharedPreferences settings =  getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    // playerState and currentTrack are written only when a playlist exists.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Determines whether the AudioService is playing from the currently-loaded playlist.
     * @return True if the service's playlist and the currently-loaded playlist are one
     * and the same, false otherwise.
     */
    final boolean isPlaybackActive() {
        boolean active = false;
        // A true result implies audioService and playlist are both non-null, and callers rely on
        // this before using audioService.
        if (audioService != null && playlist != null) {
            active = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return active;
    }

    /**
     * Returns whether the current device has phone capability.
     * @return True if there is no telephony manager or the phone type isn't NONE.
     */
    private boolean hasPhoneService() {
        // With no TelephonyManager, the device is treated as having a phone.
        boolean hasPhone = true;

        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            hasPhone = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return hasPhone;
    }

    /**
     * Returns whether the given URI has a cached file.
     */
    boolean isCached(String uri) {
        // A null or empty URI, or an unbound cache service, counts as not cached. Otherwise the
        // cache file must exist on disk.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Shows the given playlist mode in the shuffle indicator.
     */
    void updateShuffleIcon(PlaylistMode playlistMode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            // Any other mode shows the "off" icon.
            switch (playlistMode) {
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
     * Shows the given repeat mode in the repeat indicator.
     */
    void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            // Any other mode shows the "off" icon.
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
     * Sets the repeat mode in the service and the playlist (if they exist),
     * updates the indicator, persists the value, and shows the toast message if any.
     * @param repeatMode The new repeat mode to set.
     * @param toastMessage The message to show in a toast, if not null.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        // Order: service, playlist, indicator, preferences, toast. The stored value is what
        // getRepeatMode returns from then on.
        AudioService service = audioService;
        if (service != null) {
    		service.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences settings = getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREFS_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Sets the playlist mode in the playlist and the service's playlist (if they exist),
     * updates the indicator, persists the value, and shows the toast message if any.
     * @param playlistMode The new playlist mode to set.
     * @param toastMessage The message to show in a toast, if not null.
     */
    private void setShuffleMode(PlaylistMode playlistMode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
            // Switching to SHUFFLE reorders the local playlist. Switching back does not restore an
            // order here.
            if (playlistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist playlistFromService = null;
        if (audioService != null) {
            playlistFromService = audioService.getPlaylist();
        }
        if (playlistFromService != null) {
            playlistFromService.setPlaylistMode(playlistMode);
            if (playlistMode == PlaylistMode.SHUFFLE) {
                // The service's playlist is shuffled only when there is no local playlist or when
                // sharesOrderWith reports that it does not share the order just shuffled above.
                if (playlist == null || ! playlistFromService.sharesOrderWith(playlist)) {
                    playlistFromService.shuffle();
                }
            }
        }
        updateShuffleIcon(playlistMode);
        SharedPreferences settings = getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREFS_PLAYLIST_MODE, playlistMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Shows the toast message if the value isn't empty.  Reuses the
     * existing class-scope Toast object.
     * @param toastMessage The message to show in the toast.
     */
    private void showToast(String toastMessage) {
    	if (toastMessage != null && toastMessage.length() > 0) {
	        // One Toast is created lazily and reused for every message.
	        if (toast == null) {
	        	toast = Toast.makeText(Audio50263.this, "", Toast.LENGTH_SHORT);
	        }
	        if (toast != null) {
	    		toast.setText(toastMessage);
				toast.show();
	        }
    	}
    }

    /**
     * Shows the Pause button if the player is active on the current playlist,
     * and the Play button otherwise.
     * @param playerActive Whether the player is active.
     */
    void updatePlayButtons(boolean playerActive) {
        // Playback of another playlist still shows Play. Exactly one of the two buttons is
        // visible.
        playerActive = playerActive && isPlaybackActive();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playerActive) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playerActive) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Plays the given track index, provided a valid audio service.
     * @param index The 0-based index of the track to start playing.
     */
    void playTrack(int index) {

    	if (playlist != null) {
    		// The current index is set before the service receives the playlist, so the playlist
    		// and TRACK_INDEX agree.
    		playlist.setCurrentIndex(index);
    	}

        // Nothing starts when the adapter returns no item for the index.
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.update();
                audioService.setAutoplay(false);
                Intent start = new Intent(audioService.getPlayAction(), 
                        null, Audio50263.this,
                        audioService.getClass());
                start.putExtra("application.khassida.touba.com.extra.TRACK_INDEX",
                		index);
	            startService(start);

	            // Cleared so the next updateSeekBar looks the view up again and sets the
	            // now-playing title.
	            trackTitleView = null;
                // If not yet bound, the play intent doubles as the binding intent.
                if (! serviceConnected) {
	            	serviceBinding = true;
	            	bindService(start, audioServiceConnection,
		            			Context.BIND_AUTO_CREATE);
                } else {
                	updateSeekBar();
                }
            }
        }
    }

    /**
     * Puts the given playlist in the service, keeping the service's current track
     * selected when the service already plays this playlist.
     * @param newPlaylist The playlist to hand to the service.
     */
    void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service's playlist matches ours, no index is remapped. Only the player
                // state is copied below.
                if (! servicePlaylist.matches(playlist)) {
                    // A service busy with an unrelated playlist is left untouched.
                    if (! servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // Keeps the service's index if its item there is still the current item.
                    // Otherwise the current item is found in the new playlist by item, then by
                    // URI, giving -1 when absent or when nothing is playing.
                    if (index == -1 || ! AudioItem.matches(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            index = newPlaylist.indexOf(currentTrack);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // -1 or an out-of-range index leaves the new playlist's own current index.
                    if (newPlaylist.hasIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes over the service's player state.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.update();
        }
    }

    /**
     * Presents a transient progress icon in the ActionBar
     * while the playlist is expanding.
     */
    private void showRefreshProgress() {
        // Without a menu item yet, refreshSpinning defers the spinner to onCreateOptionsMenu.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }

    /**
     * Clears the refresh progress view, if it's showing.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        // Also clears a deferred request, so no spinner appears when the menu is next built.
        refreshSpinning = false;
    }

    /**
     * Puts the given string into the time total field.
     * @param text The text to put into the view.
     */
    private void setTotalTimeText(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    /**
     * Puts the given string into the time current field.
     * @param text The text to put into the view.
     */
    void setCurrentTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Remembers the status text and puts it into the track title field.
     * @param text The text to show.
     */
    final void setTrackTitle(String text) {
        // statusText is kept across rotation through onSaveInstanceState.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Asks the playlist manager service to expand the playlist.
     */
    final void expandPlaylist() {
        Intent i = new Intent("application.khassida.touba.com.Audio50263.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio50263_PlaylistManager.class);
        // Built without tracks. The resource array ids below let the manager fill them in. The
        // name must match the one in onCreate.
        Playlist current = new PlaylistBuilder(Audio50263.this)
                .setName("Audio50263/playlist_405191_387549_50263")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClassName(getClass().getName())
                .build();
        if (current != null) {
	        Audio50263_PlaylistManager.setCurrentPlaylist(current);
	        i.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID",
	        		R.array.Audio50263_track_files);
	        i.putExtra(
	        		"application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID",
	        		R.array.Audio50263_track_titles);
	        i.putExtra(
	        		"application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
	        		R.array.Audio50263_track_descriptions);
	        i.putExtra(
	        		"application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID",
	        		R.array.Audio50263_track_types);
	        i.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME",
	        		"Audio50263_playlist.json");
	        // The manager saves the result, so the EXPANDED handler does not call savePlaylist.
	        i.putExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);

            // The spinner shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
            showRefreshProgress();
        } else {
        	Toast.makeText(Audio50263.this,
        			R.string.unable_to_expand_playlist,
        			Toast.LENGTH_LONG).show();

        	// Recreate the old list view.
            updateListAdapter(getListView());
        }
    }

    /**
     * Asks the playlist manager service to save the current playlist.
     */
    final void savePlaylist() {
        Intent i = new Intent("application.khassida.touba.com.Audio50263.PlaylistManager.action.SAVE", null,
                this, Audio50263_PlaylistManager.class);
        i.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", "Audio50263_playlist.json");
        // The playlist reaches the manager through a static setter rather than the intent, and is
        // passed as is, even when null.
        Audio50263_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * Shows the service's progress in the seek bar and the time fields.
     */
    final void updateSeekBar() {
        // The seek bar is looked up on every call because onStop clears the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlaybackActive()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    // -1 means the position is unknown, so 0:00 is shown.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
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
                        // The next progress update is scheduled only while playing, after
                        // UPDATE_INTERVAL_IN_MILLISECS (1000 ms).
                        seekBar.postDelayed(progressUpdater, UPDATE_INTERVAL_IN_MILLISECS);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener50263(this));
                updatePlayButtons(audioService.isPlaying());
            } else {
                // Disabled while the service is unbound or playing a different playlist.
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Updates the list adapter with the current track list.
     * @param view The list view showing the track list.
     */
    void updateListAdapter(ListView view) {
        if (view != null) {
            // The adapter is created once. Later calls only hand it the new playlist.
            if (getListAdapter() == null) {
            	setListAdapter(new PlaylistAdapter(this,
            			playlist, R.layout.audio_list_row_audio50263));
            } else {
            	PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            	if (adapter != null) {
            		adapter.setPlaylist(playlist);
            	}
            }

        	SharedPreferences settings = getPreferences(MODE_PRIVATE);
        	if (settings != null) {
        		int listIndex = settings.getInt("listIndex", 0);
        		int listTop = settings.getInt("listTop", 0);
        		// Restores the scroll saved by savePlaybackState. Both values default to 0, the
        		// top of the list.
        		getListView().setSelectionFromTop(listIndex, listTop);
        	}

        	// Start the first track if the service is stopped, or paused on another playlist.
        	if (needsSelectionRestore) {
        		if (playlist != null && audioService != null) {
	        		boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService
	        				.getPlaylist());
		        	// Reads as isStopped() || (isPaused() && !isCurrentPlaylist), so a stopped
		        	// service always starts track 0.
		        	if (audioService.isStopped() ||
		        			audioService.isPaused()
		        					&& ! isCurrentPlaylist) {
		        		playTrack(0);
		        	}
		        	// Cleared only once both playlist and service exist, so a later call tries
		        	// again.
		        	needsSelectionRestore = false;
        		}
        	}
        }
    }

    /**
     * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog. They must
     * stay distinct.
     */
    private static final int DIALOG_ABOUT = 0,
        DIALOG_TRACK_INFO = 2,
        DIALOG_LOADING_TRACK_INFO = 3;

    /**
     * Context menu groups.
     */
    private static final int CMD_SET_RINGTONE_GROUP = 1,
            CMD_SET_NOTIFICATION_SOUND_GROUP = 2,
            CMD_SET_ALARM_SOUND_GROUP = 3,
            CMD_SHARE_GROUP = 4,
            CMD_TRACK_INFO_GROUP = 6,
            CMD_DOWNLOAD_AND_PLAY_GROUP = 11,
            CMD_DOWNLOAD_GROUP = 12,
            CMD_DELETE_CACHE_GROUP = 13,
            CMD_TOGGLE_PLAY_GROUP = 14,
            CMD_PLAY_ON_CLICK_GROUP = 15,
            CMD_PAUSE_GROUP = 16,
            CMD_STOP_GROUP = 17,
            CMD_SEEK_TO_BEGINNING_GROUP = 18,
            CMD_DELETE_OFFLINE_GROUP = 19;

    /**
     * Stored shuffle and repeat modes live under these names. Renaming them makes getShuffleMode
     * and getRepeatMode return their defaults.
     */
    private static final String PREFS_KEY = "application.khassida.touba.com.AudioActivity",
        PREFS_REPEAT_MODE = "REPEAT_MODE",
        PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";

    /**
     * The rate at which to update the progress bar.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECS = 1000L;

    /**
     * 60 * 60 * 1000 = 3,600,000 ms. ONE_DAY_IN_MILLISECONDS is 24 times that, 86,400,000 ms, well
     * within int range and widened to long for loadPlaylist.
     */
    private static final int HOUR_IN_MILLISECONDS = 60 * 60 * 1000;

    /**
     * The maximum age of a saved playlist that is loaded.
     */
    private static final int ONE_DAY_IN_MILLISECONDS = 24 * HOUR_IN_MILLISECONDS;

    /*
     * Package-level helpers for the connection, callback and runnable classes bound to this screen.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /** The track the audio service is put on when this screen connects: none, so it keeps its own. */
    static int getCurrentIndex() {
        return -1;
    }

    /** Without the seek bar there is nothing to update; updateSeekBar looks it up again. */
    static void updateTrackDisplay() {
    }

    static void handlePausedState(Audio50263 audio) {
        if (audio.updateTicker != null) audio.updateTicker.start();
    }

    static void restoreSelection(Audio50263 audio) {
        audio.updateListAdapter(audio.getListView());
    }

    static void restoreListPosition(Audio50263 audio) {
        audio.needsSelectionRestore = false;
    }

    static void onConnectionReady(Audio50263 audio) {
        audio.updateShuffleIcon(audio.getShuffleMode());
        audio.updateRepeatIcon(audio.getRepeatMode());
    }

    static void handleCacheDisconnect(Audio50263 audio) {
        audio.audioCacheService = null;
    }

    /** The lookup is over: no item is waiting for its track info. */
    static void hideProgress(Audio50263 audio) {
        audio.pendingItem = null;
    }

    static void resetInfoState(Audio50263 audio) {
        audio.infoTask = null;
    }

    /** A new track info dialog opens at its top. */
    static void prepareInfoDialog(Audio50263 audio) {
        audio.trackInfoScrollY = 0;
    }
}
