/*
 * Runs playlist work on the single worker thread of an IntentService: it loads a saved playlist
 * from a file, expands the current playlist with tracks taken from string-array resources, and
 * saves it back. The action of each incoming intent selects a branch in onHandleIntent. Results go
 * out as broadcasts in the default category, and failures carry the current status name. Every
 * status change is also written to private SharedPreferences so other components can poll it
 * through the static readStatus helpers. The playlist most recently loaded or expanded is kept in
 * a static field shared within the process. A cancel intent is acted on at once in onStartCommand,
 * which flags the running storage or builder task before the request queue gets to it.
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

/**
 * An {@link IntentService} that loads, expands and saves playlists on a
 * separate handler thread and reports the results through broadcasts.
 */
public class Audio55090_PlaylistManager extends IntentService {
	/**
	 * Request actions that onHandleIntent dispatches on; ACTION_CANCEL is acted on in
	 * onStartCommand instead and is a no-op once it reaches the queue.
	 */
	private static final String ACTION_LOAD = "application.khassida.touba.com.Audio55090."
			+ "PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "application.khassida.touba.com.Audio55090."
			+ "PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "application.khassida.touba.com.Audio55090."
			+ "PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "application.khassida.touba.com.Audio55090."
			+ "PlaylistManager.action.CANCEL";

	/**
	 * Extra keys shared by requests and outgoing broadcasts; FILENAME, PLAYLIST_ID and STATUS
	 * appear in both directions.
	 */
	private static final String EXTRA_PARAM_FILES_RES_ID = "application.khassida.touba.com."
			+ "PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_PARAM_TITLES_RES_ID = "application.khassida.touba.com."
			+ "PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_PARAM_DESCRIPTIONS_RES_ID = "application.khassida.touba.com."
			+ "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_PARAM_TRACK_TYPES_RES_ID = "application.khassida.touba.com."
			+ "PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PARAM_FILENAME = "application.khassida.touba.com."
			+ "PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PARAM_PLAYLIST_ID = "application.khassida.touba.com."
			+ "PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_PARAM_MAX_AGE_MILLISECS = "application.khassida.touba.com."
			+ "PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PARAM_SAVE_AFTER_EXPANDING = "application.khassida.touba.com."
			+ "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PARAM_STATUS = "application.khassida.touba.com."
			+ "PlaylistManager.extra.STATUS";

	/**
	 * Broadcast actions sent back to callers; ERROR and PLAYLIST_NOT_LOADED also carry the status
	 * name, so receivers can tell which failure occurred.
	 */
	private static final String BROADCAST_ERROR = "application.khassida.touba.com."
			+ "Audio55090.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = "application.khassida.touba.com."
			+ "Audio55090.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "application.khassida.touba.com."
			+ "Audio55090.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "application.khassida.touba.com."
			+ "Audio55090.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "application.khassida.touba.com."
			+ "Audio55090.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * Preference file and key holding the last status name written by setStatus.
	 */
	private static final String SHARED_PREFS_NAME = "application.khassida.touba.com."
			+ "Audio55090.PlaylistManager";
	private static final String STATUS = "STATUS";

	/**
	 * Static, so it outlives this service instance; it is replaced only after a successful load or
	 * expand and is the input for both EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist = null;
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static void setCurrentPlaylist(final Playlist currentPlaylist1) {
		currentPlaylist = currentPlaylist1;
	}

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * writes these fields on the worker thread.
	 */
	private volatile PlaylistStorage playlistFile;
	private volatile PlaylistBuilder expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;

	/**
	 * Reads the persisted status rather than the instance field, so it works without a reference
	 * to the service and reports the last value written even after the service has stopped.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status1 = readStatus(contextWrapper);
		return status1 == PlaylistStatus.LOADING
				|| status1 == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status1 = readStatus(contextWrapper);
		return status1 == PlaylistStatus.SAVING
				|| status1 == PlaylistStatus.EXPANDING;
	}

	/**
	 * Gets the status of the PlaylistManager Service
	 * 
	 * @param contextWrapper
	 *            the context wrapper of the activity
	 * @return the stored status, or UNKNOWN if none is stored
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status1 = PlaylistStatus.UNKNOWN;

		final SharedPreferences settings = contextWrapper
				.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

		// With no stored key the result stays UNKNOWN; a stored string must match a PlaylistStatus
		// constant name for valueOf to accept it.
		if (settings != null && settings.contains(STATUS)) {
			status1 = PlaylistStatus.valueOf(settings.getString(STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}

		return status1;
	}

	public Audio55090_PlaylistManager() {
		super("Audio55090_PlaylistManager");
	}

	/**
	 * Returns the playlist only when the file loads and is fresh; otherwise it returns null and
	 * leaves the reason in status.
	 */
	private Playlist loadPlaylist(final String filename,
			final long maxFileAgeMillisec) {
		Playlist playlist = null;

		playlistFile = new PlaylistStorage();

		if (playlistFile == null) {
			return playlist;
		}

		try {
			// Taken before load, so time spent reading the file does not count toward the file's
			// age.
			final long now = System.currentTimeMillis();
			// A missing file surfaces as FileNotFoundException, which is caught before its
			// IOException parent and maps to NOT_FOUND rather than ERROR_LOADING.
			playlistFile.load(this, filename);
			// A cancelled, non-failed load leaves status at LOADING; the caller then sees
			// isCancelled and records CANCELLED_LOADING.
			if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
				if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			}
			// Example: with the default limit of 86,400,000 ms and a file saved 25 hours earlier,
			// the age is 90,000,000, which exceeds the limit, so the result is STALE and null.
			final long maxAge = now - playlistFile.savedAt;

			// A limit of zero or less disables the age check; a negative age, meaning savedAt lies
			// in the future, also counts as stale.
			if (maxFileAgeMillisec > 0
					&& (maxAge < 0 || maxAge > maxFileAgeMillisec)) {
				// consider file stale
				setStatus(PlaylistStatus.STALE);

			} else {
				playlist = playlistFile.toPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			}
		} catch (final FileNotFoundException e) {
			// consider file not found
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (final IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * A null playlist or a null or empty filename fails before any storage object is created.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// Kept in the field so onDestroy and onStartCommand can reach the task; onDestroy skips
		// cancelling it while status is SAVING.
		playlistFile = new PlaylistStorage(playlist);

		if (playlistFile == null) {
			return;
		}

		try {
			playlistFile.save(this, filename);

			setStatus(PlaylistStatus.SAVED);

			final Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra(EXTRA_PARAM_FILENAME, filename);
			sendBroadcast(broadcast);

		} catch (final IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates the in-memory field used by broadcastError and the persisted copy read by
	 * readStatus.
	 */
	private void setStatus(final PlaylistStatus status1) {
		this.status = status1;

		final SharedPreferences settings = getSharedPreferences(SHARED_PREFS_NAME,
				Context.MODE_PRIVATE);

		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();

			if (editor != null) {
				editor.putString(STATUS, status1.name());
				// commit writes synchronously on the calling thread, so readStatus sees the new
				// value as soon as this returns.
				editor.commit();
			}
		}

	}

	private void broadcastError(final String filename, final String playlistId1) {
		final Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

		// Uses the current status field, so each caller sets the failure status before
		// broadcasting.
		broadcast.putExtra(EXTRA_PARAM_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_PARAM_FILENAME, filename);
		}
		if (playlistId1 != null) {
			broadcast.putExtra(EXTRA_PARAM_PLAYLIST_ID, playlistId1);
		}
		sendBroadcast(broadcast);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// A save still in progress is left alone; a pending or running load is marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();

			// LOADING is persisted before validation, so pollers see activity even when the
			// filename then turns out to be missing.
			if (ACTION_LOAD.equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				final String filename = intent
						.getStringExtra(EXTRA_PARAM_FILENAME);
				// Defaults to one day when the extra is absent.
				final long maxFileAgeMillisec = intent.getLongExtra(
						EXTRA_PARAM_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				final Playlist newPlaylist = loadPlaylist(filename,
						maxFileAgeMillisec);

				// Checks the service-wide flag and both tasks, because a cancel may arrive through
				// onStartCommand while loadPlaylist is running.
				if (cancelled
						|| playlistFile != null && playlistFile.isCancelled()
						|| expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);

				} else if (newPlaylist != null) {

					if (newPlaylist != null) {
						final Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);

						currentPlaylist = newPlaylist;
						broadcast.putExtra(EXTRA_PARAM_FILENAME, filename);
						sendBroadcast(broadcast);
					}
				}

				else {

					// Covers stale, missing and failed loads; the attached status tells them
					// apart.
					final Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);

					broadcast.putExtra(EXTRA_PARAM_STATUS, status.name());
					broadcast.putExtra(EXTRA_PARAM_FILENAME, filename);

					sendBroadcast(broadcast);
				}

			}

			else if (ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				// Snapshot of the shared playlist; a null snapshot fails immediately with no
				// filename or id.
				final Playlist oldPlaylist = currentPlaylist;
				Playlist expandedPlaylist = null;

				if (oldPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				final String playlistId = oldPlaylist.getId();

				// A missing extra yields 0, which is passed unchecked to getStringArray, so
				// callers must supply all four IDs.
				final int filesResId = intent.getIntExtra(
						EXTRA_PARAM_FILES_RES_ID, 0);

				final int titlesResId = intent.getIntExtra(
						EXTRA_PARAM_TITLES_RES_ID, 0);

				final int descriptionsResId = intent.getIntExtra(
						EXTRA_PARAM_DESCRIPTIONS_RES_ID, 0);

				final int trackTypesResId = intent.getIntExtra(
						EXTRA_PARAM_TRACK_TYPES_RES_ID, 0);

				final String filename = intent
						.getStringExtra(EXTRA_PARAM_FILENAME);

				// A null filename passes this test; with the flag set it reaches savePlaylist,
				// which reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename)
						&& intent.getBooleanExtra(
								EXTRA_PARAM_SAVE_AFTER_EXPANDING, false);

				// Catches a cancel that arrived before this request started, and skips building
				// entirely.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, oldPlaylist.getId());
					return;

				} else if (oldPlaylist == null) {
					expandedPlaylist = null;
				} else {
					final Resources resources = getResources();
					if (resources == null) {
						expandedPlaylist = null;
					} else {

						// Stored in the field before building so a concurrent cancel can call
						// expander.cancel() on it.
						expander = new PlaylistBuilder(oldPlaylist.getId(),
								oldPlaylist.getName());
						if (expander == null) {
							expandedPlaylist = null;
						} else {

							final String[] files = resources
									.getStringArray(filesResId);
							final String[] titles = resources
									.getStringArray(titlesResId);

							final String[] descriptions = resources
									.getStringArray(descriptionsResId);

							final String[] trackTypes = resources
									.getStringArray(trackTypesResId);

							// Copies the old playlist's description, category, creation date and
							// existing tracks, then appends tracks from the four resource arrays.
							expandedPlaylist = expander
									.description(oldPlaylist.getDescription())
									.category(oldPlaylist.getCategory())
									.creationDate(oldPlaylist.getCreationDate())
									.tracks(oldPlaylist.getTracks())
									.addTracks(files, titles, descriptions, trackTypes)
									.build();

						}
					}
				}

				// The builder may have been cancelled during build, so this is checked before
				// trusting expandedPlaylist.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);

				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					if (expandedPlaylist != null) {

						final Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);

						currentPlaylist = expandedPlaylist;
						broadcast.putExtra(EXTRA_PARAM_PLAYLIST_ID,
								expandedPlaylist.getId());
						sendBroadcast(broadcast);
					}

					// The EXPANDED broadcast is sent before saving, so receivers may see EXPANDED
					// and then PLAYLIST_SAVED or ERROR.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}

				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}

			}

			else if (ACTION_SAVE.equals(action)) {

				// Saves whatever playlist is current in the shared field when this request runs.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent
						.getStringExtra(EXTRA_PARAM_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}

			else if (ACTION_CANCEL.equals(action)) {

				// cancelling is handled in onStartCommand

			}

		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {

		// Runs on the main thread before the intent is queued, so cancelling does not wait for the
		// active request to finish.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// cancel playlist storage task
			cancelled = true;
			if (playlistFile != null) {
				playlistFile.state = TaskState.CANCELLED;
			}
			// cancel playlist builder task
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The superclass queues the intent, the cancel intent included, for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
