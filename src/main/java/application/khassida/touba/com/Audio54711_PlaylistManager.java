/*
 * Provides the same load, expand, save and cancel service as the other manager, under its own
 * action names and its own preference file. onHandleIntent runs requests one at a time on a worker
 * thread, while onStartCommand flags a cancel on the main thread for the running storage or
 * builder task. Each step records a status in a volatile field and in private shared preferences,
 * which the static helpers read back. The result of a load or expand is kept in a static field
 * shared by every instance in the process, and each outcome is broadcast to receivers.
 */
package application.khassida.touba.com;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio54711_PlaylistManager extends IntentService{

	public Audio54711_PlaylistManager() {
		super("Audio54711_PlaylistManager");
	}
	
	/**
	 * Returns the playlist stored by the last successful load or expand, or by setCurrentPlaylist;
	 * it is null before any of these.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Reads the persisted status, so callers need no running service. A stored name that is not a
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences appPrefs = contextWrapper.getSharedPreferences(Audio54711_PlaylistManager.APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
		// With no stored key, the result stays UNKNOWN.
		if(appPrefs != null && appPrefs.contains(STATUS)) {
			final String name = appPrefs.getString(STATUS, status.name());
			status = PlaylistStatus.valueOf(name);
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper storageContextWrapper) {
		PlaylistStatus status = readStatus(storageContextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Example: after EXPANDING is committed, this returns true and so does isSavingOrExpanding.
	 * LOADING alone makes only this one true.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper storageContextWrapper) {
		PlaylistStatus status = readStatus(storageContextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper storageContextWrapper) {
		PlaylistStatus status = readStatus(storageContextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING ;
	}

	/**
	 * Returns the playlist only if its age is within the limit. The outcome is recorded as FRESH,
	 * STALE, NOT_FOUND or ERROR_LOADING. If storage is cancelled or failed, the method returns
	 * null and leaves the status unchanged.
	 */
	private Playlist loadPlaylist(final String filename, final long allowed_max_age_millisecs) {
		Playlist playlist = null;
		// Kept in the field so that a cancel or destroy on the main thread can flag this load.
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				// Taken before load, so the file read time does not add to the age.
				long currentMillisecs = System.currentTimeMillis();
				storage.load(this, filename);
			    if (!storage.isCancelled() && ! storage.hasFailed()) {
					final long actual_age_millisecs = currentMillisecs - storage.timestamp;
					// Example with the default limit of 86400000: a stamp 3600000 ms old reads the
					// playlist and sets FRESH. A stamp 90000000 ms old sets STALE and returns
					// null. A limit of 0 or less accepts any age. A future stamp gives a negative
					// age, which is STALE.
					if(allowed_max_age_millisecs <= 0 || 
							(actual_age_millisecs >= 0 && actual_age_millisecs <= allowed_max_age_millisecs)) {
						playlist = storage.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);							
					} else { 
						setStatus(PlaylistStatus.STALE);
					}
			    }
			} catch (FileNotFoundException exc) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException exc) {
				exc.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Saving requires a non-null playlist and a non-empty filename. Success sets SAVED and
	 * broadcasts the filename. Bad arguments or an IOException end in ERROR_SAVING and an error
	 * broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStorage(playlist);
			if (storage == null) {
				return;
			}
			try {
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
    			Intent broadcastIntent = new Intent();
    			broadcastIntent.setAction(Audio54711_PlaylistManager.ACTION_PLAYLIST_SAVED);
    			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    			broadcastIntent.putExtra(Audio54711_PlaylistManager.EXTRA_FILENAME, filename);
    			sendBroadcast(broadcastIntent);
    			// Prevents the success path from reaching the error handling below.
    			return;
			} catch (IOException exc) {
				exc.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so readStatus in another component sees the new value as soon
	 * as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences appPrefs = getSharedPreferences(APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
		if (appPrefs != null) {
			SharedPreferences.Editor editor = appPrefs.edit();
			if (editor != null) {
				editor.putString(STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status name with it. The filename and id are attached only when not null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Audio54711_PlaylistManager.ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(Audio54711_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(Audio54711_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(Audio54711_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Skipped while status is SAVING, so a save that is still writing is not marked cancelled.
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
			storage.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Absent extra means one day. A value of 0 or less disables the age check.
				final long allowed_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if(filename != null && !"".equals(filename) ) {
					Playlist playlist = loadPlaylist(filename, allowed_age_millisecs);
					// Checked after loading, since a cancel from onStartCommand may arrive during
					// the blocking load.
					if(cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								// keep the loaded playlist and tell the activity about it
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(Audio54711_PlaylistManager.ACTION_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								broadcastIntent.putExtra(Audio54711_PlaylistManager.EXTRA_FILENAME, filename);
								sendBroadcast(broadcastIntent);
							}
						} else { // playlist is null
				  			// Forwards the status loadPlaylist left: STALE, NOT_FOUND,
				  			// ERROR_LOADING, or LOADING when storage failed.
				  			Intent broadcastIntent = new Intent();
				  			broadcastIntent.setAction(Audio54711_PlaylistManager.ACTION_PLAYLIST_NOT_LOADED);
				  			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				  			broadcastIntent.putExtra(Audio54711_PlaylistManager.EXTRA_STATUS, status.name());
				  			broadcastIntent.putExtra(Audio54711_PlaylistManager.EXTRA_FILENAME, filename);
				  			sendBroadcast(broadcastIntent);
			  			}
					}
				} else { // filename is null or empty
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Needs a current playlist from an earlier load or setCurrentPlaylist. Without
				// one, the status is ERROR_EXPANDING and the broadcast has no id.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist currentPlaylist = getCurrentPlaylist();
				if (currentPlaylist != null) {
					final String currentPlaylistId = currentPlaylist.getId();
					// All four ids are required. A missing one becomes 0, for which getStringArray
					// throws Resources.NotFoundException.
					final int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpand = false;
					// A null filename passes too. With the save flag set, it then produces
					// ERROR_SAVING.
					if(!"".equals(filename)) { // save after expand
						saveAfterExpand = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					Playlist playlist = null; // expanded playlist
					// A cancel seen here stops the request before any builder is made.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String)null, currentPlaylist.getId());
						return;
					} else if(currentPlaylist != null) {
						Resources resources = getResources();
						if(resources != null) {
							expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getTitle());
							if(expander!= null) {
								final String[] files = resources.getStringArray(files_res_id);
								final String[] titles = resources.getStringArray(titles_res_id);
								final String[] descriptions = resources.getStringArray(descriptions_res_id);
								final String[] types = resources.getStringArray(types_res_id);
								// Copies the current playlist's id, title, date, description, type
								// and tracks into the builder, then appends the resource arrays. A
								// new playlist comes back, and the current one is replaced only on
								// success.
								playlist = expander.
										withDate(currentPlaylist.getDate())
										.with(currentPlaylist.getDescription())
										.with(currentPlaylist.getType())
										.with(currentPlaylist.getTracks())
										.addTracks(files, titles, descriptions, types)
										.build(); // playlist is returned, not current playlist
							}
						}
					}
					// Builder cancellation wins over any playlist it returned.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String)null, currentPlaylistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if(playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(Audio54711_PlaylistManager.ACTION_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before broadcasting, so a receiver calling getCurrentPlaylist
							// gets the expanded playlist.
							Audio54711_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent.putExtra(Audio54711_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						// The save follows the expanded broadcast, so receivers get that first,
						// then a saved or error broadcast.
						if(saveAfterExpand) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError((String)null, currentPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String)null, (String)null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves the current static playlist. With none set, the result is ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(getCurrentPlaylist(), filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (storage != null) {
				storage.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * One copy per process, shared across every instance of this service.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile because these fields cross between the worker thread and the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile PlaylistStorage storage;
	private volatile PlaylistBuilder expander;
	
	private static final String STATUS = "STATUS";

	private static final String PACKAGE_NAME = "application.khassida.touba.com";

	/**
	 * Must match between setStatus and readStatus. It differs from the other manager's name, so
	 * their statuses do not mix.
	 */
	private static final String APP_PREFERENCE_NAME = PACKAGE_NAME+".Audio54711"+".PlaylistManager"; // base, not service name!!!

	private static final String ACTION_LOAD = "application.khassida.touba.com.Audio54711.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "application.khassida.touba.com.Audio54711.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "application.khassida.touba.com.Audio54711.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "application.khassida.touba.com.Audio54711.PlaylistManager.action.CANCEL";

	private static final String ACTION_PLAYLIST_LOADED = "application.khassida.touba.com.Audio54711.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "application.khassida.touba.com.Audio54711.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "application.khassida.touba.com.Audio54711.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = "application.khassida.touba.com.Audio54711.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = "application.khassida.touba.com.Audio54711.PlaylistManager.broadcast.ERROR";

	/**
	 * These extra keys carry no class tag and equal those of the other manager.
	 */
	private static final String EXTRA_FILENAME = "application.khassida.touba.com.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "application.khassida.touba.com.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * 24 × 60 × 60 × 1000 = 86400000 ms.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L; // one day

}
