/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time, and reports each outcome by a broadcast whose extras carry the filename, playlist id or
 * status. The working playlist lives in the static currentPlaylist. LOAD fills it from storage,
 * EXPAND replaces it with a playlist built from its id, title and other fields plus tracks read
 * from four string-array resources, and SAVE writes it out, so EXPAND and SAVE need a prior LOAD
 * or setCurrentPlaylist. Each step commits its status to shared preferences, where the static
 * readStatus helpers let other components poll progress. CANCEL is caught in onStartCommand on the
 * main thread, which flags the running storage or builder task and stops the service.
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

public class Audio52286_PlaylistManager extends IntentService {

	/**
	 * Holds the playlist that EXPAND and SAVE work on; a successful LOAD or EXPAND replaces it
	 * before sending its broadcast, so receivers of PLAYLIST_LOADED or PLAYLIST_EXPANDED can read
	 * it with getCurrentPlaylist().
	 */
	private static Playlist		currentPlaylist			= null;

	/**
	 * Set by onStartCommand on the main thread and read on the worker thread, hence volatile;
	 * nothing clears it, so any LOAD or EXPAND this instance handles afterwards reports
	 * cancellation.
	 */
	private volatile boolean	cancelled;
	/**
	 * Builder of the latest EXPAND, kept after the request ends, so a builder cancelled during an
	 * earlier EXPAND also makes a later LOAD in the same instance report CANCELLED_LOADING.
	 */
	private volatile PlaylistBuilder	playlistExpander;
	/**
	 * Storage task of the latest load or save, kept so onStartCommand and onDestroy can cancel it
	 * by setting its state.
	 */
	private volatile PlaylistStorage	playlistFile;
	/**
	 * In-memory copy of the last status given to updateStatus; broadcastError and the
	 * PLAYLIST_NOT_LOADED broadcast send its name, and onDestroy checks it so that a save in
	 * progress is left alone.
	 */
	private volatile PlaylistStatus		status					= PlaylistStatus.UNKNOWN;

	public Audio52286_PlaylistManager() {
		super("Audio52286_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Load the contents of this playlist from file if it is not older than
	 * maxAgeInMillisecs (any age if maxAgeInMillisecs is not positive).
	 * 
	 * @param filename
	 * @param maxAgeInMillisecs
	 * @return the loaded playlist or null
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
		Playlist result = null;
		playlistFile = new PlaylistStorage();
		if (playlistFile != null) {
			try {
				// Taken before loading, so the age counts from the start of the load; a timestamp
				// later than now gives a negative age, which is treated as stale unless the age
				// check is off.
				long now = System.currentTimeMillis();

				playlistFile.load(this, filename);
				if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
					// A failed load reports ERROR_LOADING; a cancelled one is reported by the caller.
					if (!playlistFile.isCancelled()) {
						updateStatus(PlaylistStatus.ERROR_LOADING);
					}
					return null;
				}
				long age = now - playlistFile.timestamp;
				// With the default limit of 86,400,000 ms, a file saved two hours ago has age
				// 7,200,000 and is FRESH, one saved 25 hours ago has age 90,000,000 and is STALE,
				// and a limit of 0 accepts both.
				if (maxAgeInMillisecs <= 0 || (age >= 0 && age <= maxAgeInMillisecs)) {
					// fresh file or we don't care whether it's fresh
					result = playlistFile.getPlaylist(this);
					updateStatus(PlaylistStatus.FRESH);
				} else {
					// stale file
					updateStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException e) {
				// A missing file is not sent as an error here; the caller turns the null result
				// into PLAYLIST_NOT_LOADED with NOT_FOUND in its STATUS extra.
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Returns the status updateStatus last committed, or UNKNOWN when none was stored; valueOf
	 * throws IllegalArgumentException for a stored string that names no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPref = context.getSharedPreferences(
				"application.khassida.touba.com.Audio52286.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPref != null) {
			if (sharedPref.contains("STATUS")) {
				result = PlaylistStatus.valueOf(sharedPref.getString("STATUS",
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Needs a non-null playlist and a non-empty name. On success the status goes SAVING then SAVED
	 * and PLAYLIST_SAVED carries the name; a failed check or an IOException from save ends as
	 * ERROR_SAVING plus an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String name) {
		if (playlist != null && name != null && !"".equals(name)) {
			updateStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStorage(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, name);
				updateStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent
						.setAction("application.khassida.touba.com.Audio52286.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(
						"application.khassida.touba.com.PlaylistManager.extra.FILENAME", name);
				sendBroadcast(broadcastIntent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached when the arguments fail the check or save threw; the success path returns before
		// this.
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(name, null);
	}

	/**
	 * Save last status so that it can be read by readStatus()
	 */
	private void updateStatus(PlaylistStatus status) {
		// The field is set first so a later broadcastError sends this status; commit writes
		// synchronously, so a readStatus call made after this returns sees the new value.
		this.status = status;
		SharedPreferences sharedPref = getSharedPreferences(
				"application.khassida.touba.com.Audio52286.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra comes from the status field, so each caller sets the failure status with
	 * updateStatus before calling this; filename and playlistId are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("application.khassida.touba.com.Audio52286.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS",
				status.name());
		if (filename != null) {
			broadcastIntent
					.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME",
							filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(
					"application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * These checks read the persisted status, not the field, so they work from any component but
	 * show only the last recorded step: after a LOAD ends FRESH, isExpanding and
	 * isLoadingOrExpanding both return false.
	 */
	static boolean isExpanding(ContextWrapper context){
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context){
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context){
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A running save is allowed to finish, while a pending or running load is marked cancelled
		// by setting its state directly.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread for one queued intent at a time and dispatches on the action
	 * string; a null intent does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if ("application.khassida.touba.com.Audio52286.PlaylistManager.action.LOAD".equals(action)) {
			// LOADING is committed before the filename is checked, so pollers see it for the whole
			// request, including the empty-filename error path.
			updateStatus(PlaylistStatus.LOADING);
			String filename = intent
					.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");

			// The default 24 * 60 * 60000 is 86,400,000 ms, one day; a zero or negative value
			// turns off the age check in loadPlaylist.
			long maxAgeInMillisecs = intent
					.getLongExtra(
							"application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS",
							24 * 60 * 60000);
			if (filename == null || "".equals(filename)) {
				updateStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			} else {
				Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);
				// Checked after loadPlaylist returns, so a cancel overrides even a loaded
				// playlist; a cancel seen only by the storage leaves the status at LOADING in
				// loadPlaylist and becomes CANCELLED_LOADING here.
				if (cancelled
						|| (playlistFile != null && playlistFile.isCancelled())
						|| (playlistExpander != null && playlistExpander
								.isCancelled())) { // cancelled
					updateStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else {
					// File was loaded and parsed successfully
					if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction("application.khassida.touba.com.Audio52286.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Published before the broadcast so receivers find it through
							// getCurrentPlaylist().
							currentPlaylist = playlist;
							broadcastIntent
									.putExtra(
											"application.khassida.touba.com.PlaylistManager.extra.FILENAME",
											filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// Could not load or parse file
						Intent broadcastIntent = new Intent();
						// A null result means STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist;
						// receivers tell these apart by the STATUS extra.
						broadcastIntent
								.setAction("application.khassida.touba.com.Audio52286.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(
								"application.khassida.touba.com.PlaylistManager.extra.STATUS",
								status.name());
						broadcastIntent
								.putExtra(
										"application.khassida.touba.com.PlaylistManager.extra.FILENAME",
										filename);
						sendBroadcast(broadcastIntent);
					}
				}
			}
		}
		else if ("application.khassida.touba.com.Audio52286.PlaylistManager.action.EXPAND".equals(action)) {
			updateStatus(PlaylistStatus.EXPANDING);
			boolean saveAfterExpanding = false;
			Playlist expandedPlaylist = null;
			// Read once into a local so the whole expansion works on one object even if
			// setCurrentPlaylist runs meanwhile.
			Playlist playlist = currentPlaylist;

			if (playlist == null) {
				updateStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			} else {
				String playlistId = playlist.getId();
				// All four ids default to 0, which is no valid resource id, so callers must pass
				// every one; getStringArray throws Resources.NotFoundException for an id it cannot
				// resolve.
				int filesResourceId = intent
						.getIntExtra(
								"application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID",
								0);
				int titlesResourceId = intent
						.getIntExtra(
								"application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID",
								0);
				int descrsResourceId = intent
						.getIntExtra(
								"application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
								0);
				int trackTypesResourceId = intent
						.getIntExtra(
								"application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID",
								0);
				String filename = intent
						.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");

				// A null filename also passes this test, so saving can be requested without a
				// name; savePlaylist then reports ERROR_SAVING.
				if (!"".equals(filename)) {
					// filename is set. Do we want to save the playlist after
					// expanding?
					saveAfterExpanding = intent
							.getBooleanExtra(
									"application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false);

				}
				// Only the flag is checked here; a builder cancelled during build() is caught by
				// the check after it.
				if (cancelled) {
					// cancelled
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
					return;
				} else

				if (playlist != null) {
					Resources res = getResources();
					if (res != null) {
						// Stored in the field before use so onStartCommand or onDestroy can cancel
						// it while it builds.
						playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
						if (playlistExpander != null) {
							String[] files = res.getStringArray(filesResourceId);
							String[] titles = res.getStringArray(titlesResourceId);
							String[] descrs = res.getStringArray(descrsResourceId);
							String[] trackTypes = res.getStringArray(trackTypesResourceId);
							expandedPlaylist = playlistExpander
									.setDescription(playlist.getDescription())
									.setType(playlist.getType())
									.setImage(playlist.getImage())
									.setOptions(playlist.getOptions())
									.addTracks(files, titles, descrs, trackTypes)
									.build();
						}
					}
				}
				// Cancellation outranks the result: a cancelled builder reports
				// CANCELLED_EXPANDING even when build() returned a playlist.
				if ((playlistExpander != null && playlistExpander.isCancelled())) { // cancelled
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedPlaylist != null) {
					updateStatus(PlaylistStatus.EXPANDED);
					if (expandedPlaylist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent
								.setAction("application.khassida.touba.com.Audio52286.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaces the shared playlist before broadcasting, so the optional save
						// below or a later SAVE writes the expanded version.
						currentPlaylist = expandedPlaylist;
						broadcastIntent
								.putExtra(
										"application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID",
										expandedPlaylist.getId());
						sendBroadcast(broadcastIntent);
					}
					// Runs after the EXPANDED broadcast, so the status moves EXPANDED, SAVING,
					// then SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
		}
		else if ("application.khassida.touba.com.Audio52286.PlaylistManager.action.SAVE".equals(action)) {
			updateStatus(PlaylistStatus.SAVING);
			// Saves whatever currentPlaylist holds now; a null playlist or a missing or empty
			// filename ends as ERROR_SAVING.
			Playlist playlist = currentPlaylist;
			String filename = intent
					.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");

			savePlaylist(playlist, filename);
		}
		else if ("application.khassida.touba.com.Audio52286.PlaylistManager.action.CANCEL".equals(action)) {
			// cancelling is handled in onStartCommand()
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so CANCEL takes effect while an
		// earlier intent is still being handled; the CANCEL intent still goes to super and is then
		// ignored by onHandleIntent.
		if (intent != null) {
			String action = intent.getAction();
			if ("application.khassida.touba.com.Audio52286.PlaylistManager.action.CANCEL"
					.equals(action)) {
				// Cancel the task
				cancelled = true;
				if (playlistFile != null) {
					// Unlike onDestroy, this marks the storage task cancelled even while it is
					// saving.
					playlistFile.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Once the service is stopped, onDestroy also cancels any builder still pending or
				// running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
