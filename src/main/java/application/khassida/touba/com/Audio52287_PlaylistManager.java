/*
 * Handles the same LOAD, EXPAND, SAVE and CANCEL requests on the IntentService worker thread,
 * reporting each result by broadcast, but under its own Audio52287 action names and preference
 * file. It therefore keeps a status and a static current playlist separate from other managers
 * while using the same extra keys. LOAD reads a playlist from storage if it is fresh enough,
 * EXPAND rebuilds the current playlist with tracks from string-array resources and may save it,
 * and SAVE writes the current playlist. Statuses are committed to shared preferences for the
 * static readStatus helpers, and CANCEL acts in onStartCommand by flagging the storage and builder
 * tasks and stopping the service.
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

public class Audio52287_PlaylistManager extends IntentService {

	/**
	 * Working playlist for EXPAND and SAVE; LOAD and EXPAND set it before their success broadcast,
	 * so receivers can fetch it with getCurrentPlaylist().
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Written on the main thread by onStartCommand and read on the worker thread; it is never
	 * reset, so every later LOAD or EXPAND in this instance reports cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Left set after an EXPAND finishes, so if it was cancelled a later LOAD in the same instance
	 * also counts as cancelled.
	 */
	private volatile PlaylistBuilder playlistExpander;
	/**
	 * Latest load or save task, kept so that onStartCommand and onDestroy can mark it cancelled
	 * through its state field.
	 */
	private volatile PlaylistStorage playlistFile;
	/**
	 * Last status set by updateStatus; its name goes into error and not-loaded broadcasts, and
	 * onDestroy reads it to spare a save in progress.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio52287_PlaylistManager() {
		super("Audio52287_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist only when its timestamp is within maxAgeInMillisecs of the start
	 * of the load, or when that limit is zero or negative; other outcomes return null with status
	 * STALE, NOT_FOUND or ERROR_LOADING, or with no change when the storage reports a cancel.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
		Playlist result = null;
		playlistFile = new PlaylistStorage();
		if (playlistFile != null) {
			try {
				// Taken before the load begins; a timestamp newer than this gives a negative age,
				// which fails the freshness test unless the limit is off.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// Both flags are read once, right after load returns, and decide which of the
				// three branches runs.
				boolean notCancelled = !playlistFile.isCancelled();
				boolean notFailed = !playlistFile.hasFailed();
				// When the storage reports cancel, the status is left at LOADING and null is
				// returned; a failure sets ERROR_LOADING.
				if (notCancelled && notFailed) {
					long age = now - playlistFile.timestamp;
					// Example with the one-day default of 86,400,000 ms: an age of 3,600,000 gives
					// FRESH, an age of 100,000,000 gives STALE, and with a limit of -1 any age is
					// accepted.
					if (maxAgeInMillisecs <= 0 || (age >= 0 && age <= maxAgeInMillisecs)) {
						// fresh file or we don't care whether it's fresh
						result = playlistFile.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					} else {
						// stale file
						updateStatus(PlaylistStatus.STALE);
					}
				} else if (notCancelled) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// Not broadcast here; the caller sends PLAYLIST_NOT_LOADED whose STATUS extra
				// reads NOT_FOUND.
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Gives UNKNOWN until some status has been stored; a stored string that is not a
	 * PlaylistStatus name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPref = context.getSharedPreferences(
				"application.khassida.touba.com.Audio52287.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPref != null) {
			if (sharedPref.contains("STATUS")) {
				result = PlaylistStatus.valueOf(sharedPref
						.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Rejects a null playlist and a null or empty name. A successful save sets SAVED and
	 * broadcasts PLAYLIST_SAVED with the name; any rejection or IOException sets ERROR_SAVING and
	 * broadcasts ERROR.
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
						.setAction("application.khassida.touba.com.Audio52287.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(
						"application.khassida.touba.com.PlaylistManager.extra.FILENAME", name);
				sendBroadcast(broadcastIntent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached after a failed argument check or a save that threw; success returns earlier.
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(name, null);
	}

	/**
	 * Save last status so that it can be read by readStatus()
	 */
	private void updateStatus(PlaylistStatus status) {
		// Assigning the field before the write lets broadcastError report this value; commit is
		// synchronous, so readStatus sees it once this returns.
		this.status = status;
		SharedPreferences sharedPref = getSharedPreferences(
				"application.khassida.touba.com.Audio52287.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPref != null) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Takes its STATUS extra from the field, which is why each call site first sets the failure
	 * status; null filename or playlistId is simply left out.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("application.khassida.touba.com.Audio52287.PlaylistManager.broadcast.ERROR");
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
	 * Reads the persisted status, so the answer reflects the last recorded step:
	 * isSavingOrExpanding returns false once a save has reached SAVED.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Leaves a save to complete but marks a pending or running load cancelled by writing its
		// state.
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

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if ("application.khassida.touba.com.Audio52287.PlaylistManager.action.LOAD"
				.equals(action)) {
			// Committed before checking the filename so pollers see LOADING throughout, even on
			// the empty-filename error path.
			updateStatus(PlaylistStatus.LOADING);
			String filename = intent
					.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
			// The default 24 * 60 * 60000 equals 86,400,000 ms, one day; zero or less disables the
			// age test.
			long maxAgeInMillisecs = intent.getLongExtra(
					"application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS",
					24 * 60 * 60000);
			if (filename == null || "".equals(filename)) {
				updateStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			} else {
				Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);
				// Tested after loading, so a cancel wins over a playlist that did load; a
				// storage-only cancel, which leaves the status at LOADING, becomes
				// CANCELLED_LOADING here.
				if (cancelled || (playlistFile != null && playlistFile.isCancelled())
						|| (playlistExpander != null && playlistExpander.isCancelled())) { // cancelled
					updateStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else {
					// File was loaded and parsed successfully
					if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction("application.khassida.touba.com.Audio52287.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so receivers can read it immediately via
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
						// Sent for STALE, NOT_FOUND and ERROR_LOADING alike; the STATUS extra
						// tells them apart.
						broadcastIntent
								.setAction("application.khassida.touba.com.Audio52287.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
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
		} else if ("application.khassida.touba.com.Audio52287.PlaylistManager.action.EXPAND"
				.equals(action)) {
			updateStatus(PlaylistStatus.EXPANDING);
			boolean saveAfterExpanding = false;
			Playlist expandedPlaylist = null;
			// Copied into a local once so the expansion uses one playlist even if
			// setCurrentPlaylist is called meanwhile.
			Playlist playlist = currentPlaylist;

			if (playlist == null) {
				updateStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			} else {
				String playlistId = playlist.getId();
				// Each id defaults to 0, which names no resource, so callers must supply all four;
				// getStringArray throws Resources.NotFoundException for an unresolvable id.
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

				// A null filename also passes this test, letting saving be requested with no name;
				// savePlaylist then reports ERROR_SAVING.
				if (!"".equals(filename)) {
					// filename is set. Do we want to save the playlist after
					// expanding?
					saveAfterExpanding = intent.getBooleanExtra(
							"application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							false);

				}
				if (cancelled) {
					// cancelled
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
					return;
				} else if (playlist != null) {
					Resources res = getResources();
					if (res != null) {
						// Assigned to the field before building so a cancel from onStartCommand or
						// onDestroy can reach it mid-build.
						playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
						if (playlistExpander != null) {
							String[] files = res.getStringArray(filesResourceId);
							String[] titles = res.getStringArray(titlesResourceId);
							String[] descrs = res.getStringArray(descrsResourceId);
							String[] trackTypes = res.getStringArray(trackTypesResourceId);
							expandedPlaylist = playlistExpander.setDescription(playlist.getDescription())
									.setType(playlist.getType())
									.setImage(playlist.getImage()).setOptions(playlist.getOptions())
									.addTracks(files, titles, descrs, trackTypes).build();
						}
					}
				}
				// A cancelled builder reports CANCELLED_EXPANDING even if build() still returned a
				// playlist.
				if ((playlistExpander != null && playlistExpander.isCancelled())) { // cancelled
					updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedPlaylist != null) {
					updateStatus(PlaylistStatus.EXPANDED);
					if (expandedPlaylist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent
								.setAction("application.khassida.touba.com.Audio52287.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Swapped in before broadcasting, so the save below and any later SAVE
						// write the expanded playlist.
						currentPlaylist = expandedPlaylist;
						broadcastIntent
								.putExtra(
										"application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID",
										expandedPlaylist.getId());
						sendBroadcast(broadcastIntent);
					}
					// Happens after PLAYLIST_EXPANDED is sent, so status runs EXPANDED, SAVING,
					// then SAVED or ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
		} else if ("application.khassida.touba.com.Audio52287.PlaylistManager.action.SAVE"
				.equals(action)) {
			updateStatus(PlaylistStatus.SAVING);
			// Whatever the shared playlist holds when this intent is handled is saved; null or a
			// missing name yields ERROR_SAVING.
			Playlist playlist = currentPlaylist;
			String filename = intent
					.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");

			savePlaylist(playlist, filename);
		} else if ("application.khassida.touba.com.Audio52287.PlaylistManager.action.CANCEL"
				.equals(action)) {
			// cancelling is handled in onStartCommand()
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before queueing, so a cancel reaches a task already running on
		// the worker thread; the CANCEL intent is still queued by super and ignored later.
		if (intent != null) {
			String action = intent.getAction();
			if ("application.khassida.touba.com.Audio52287.PlaylistManager.action.CANCEL"
					.equals(action)) {
				// Cancel the task
				cancelled = true;
				if (playlistFile != null) {
					// Marks the storage task cancelled even during a save, unlike onDestroy.
					playlistFile.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stopping the service also leads to onDestroy, which cancels any builder still
				// pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
