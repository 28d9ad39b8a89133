/*
 * Runs playlist loading, expansion and saving as queued background requests and reports each
 * outcome by broadcast. onStartCommand handles a cancel at once on the calling thread, while every
 * other action waits for onHandleIntent on the service's worker thread. A load reads a stored
 * playlist into the static currentPlaylist. An expand builds a larger playlist from that one plus
 * string-array resources and can then save it, and a save writes currentPlaylist to a file. Each
 * step records a PlaylistStatus both in a field and in shared preferences, so the static
 * readStatus helpers can report progress from any context.
 */
package application.khassida.touba.com;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService handles one intent at a time, so a load, expand and save queued in that order run
 * one after another, and each sees the currentPlaylist left by the one before.
 */
public class Audio53253_PlaylistManager extends IntentService {
	/**
	 * The preferences file name includes the class's number, so the two managers keep separate
	 * statuses, while the EXTRA_ keys below are the same strings in both.
	 */
	public static final String PLAYLIST_MANAGER_PREFS = "application.khassida.touba.com.Audio53253.PlaylistManager";
	
	public static final String ACTION_LOAD = "application.khassida.touba.com.Audio53253.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "application.khassida.touba.com.Audio53253.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "application.khassida.touba.com.Audio53253.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "application.khassida.touba.com.Audio53253.PlaylistManager.action.CANCEL";
	
	public static final String BROADCAST_ERROR = "application.khassida.touba.com.Audio53253.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_LOADED = "application.khassida.touba.com.Audio53253.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_NOT_LOADED = "application.khassida.touba.com.Audio53253.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_SAVED = "application.khassida.touba.com.Audio53253.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_EXPANDED = "application.khassida.touba.com.Audio53253.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	public static final String EXTRA_FILENAME = "application.khassida.touba.com.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "application.khassida.touba.com.PlaylistManager.extra.STATUS";
	
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * Static, so it outlives any one service instance and is shared with callers through
	 * getCurrentPlaylist and setCurrentPlaylist; LOAD and EXPAND replace it only on success.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Written on the worker thread but read and changed from onStartCommand and onDestroy on the
	 * main thread, hence volatile; a cancel sets its state to CANCELLED while a load or save may
	 * be running.
	 */
	private volatile PlaylistStorage playlistStore;
	private volatile PlaylistBuilder playlistExpander;
	/**
	 * Set only by a cancel request in onStartCommand; LOAD and EXPAND check it to report
	 * CANCELLED_LOADING or CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status; broadcastError and the NOT_LOADED broadcast read it, so
	 * callers set the status before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Returns the most recently loaded, expanded or set playlist.
	 * @return The current playlist, or null if none was yet loaded.
	 */
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	/**
	 * Loads the playlist from the given file.
	 * @return The loaded playlist, or null if it is missing, stale or could not be read.
	 */
	private Playlist loadPlaylist(String filename, long storeMaxAgeInMilliseconds) {
		playlistStore = new PlaylistStorage();
		if (playlistStore == null) return null;
		try {
			// Captured before loading, so the age is measured from when the load began.
			long now = System.currentTimeMillis();
			playlistStore.load(this, filename);
			// Cancelled loads return without changing status; the caller checks the store for
			// cancellation afterwards. Failed loads are reported as ERROR_LOADING.
			if (playlistStore.isCancelled()) return null;
			if (playlistStore.isFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				return null;
			}
			// Example: a timestamp one hour old gives an age of 3,600,000, under the default limit
			// of 86,400,000, so the playlist is FRESH. A timestamp in the future gives a negative
			// age and counts as STALE, and a limit of zero or below turns the check off.
			long age = now - playlistStore.timestamp;
			if (storeMaxAgeInMilliseconds > 0 && (age < 0 || age > storeMaxAgeInMilliseconds)) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}
			Playlist playlist = playlistStore.readPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			return playlist;
		}
		catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so it must be caught first to
			// report NOT_FOUND rather than ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return null;
	}
	
	/**
	 * Reads the last status saved in the shared preferences.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The file name and MODE_PRIVATE match setStatus, so this reads the file that setStatus
		// writes.
		SharedPreferences prefs = ctx.getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			// Parsing works because setStatus stores name(); any other string under this key would
			// make valueOf throw IllegalArgumentException.
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * Sets the current playlist directly.
	 */
	static void setCurrentPlaylist(Playlist newPlaylist) { currentPlaylist = newPlaylist; }

	/**
	 * Saves the given playlist to the given file.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Both an absent and an empty filename are rejected; the ERROR broadcast then carries the
		// filename only when it is non-null.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// Set again here because savePlaylist is also reached from EXPAND, where the status is
		// EXPANDED at this point.
		setStatus(PlaylistStatus.SAVING);
		playlistStore = new PlaylistStorage(playlist);
		if (playlistStore == null) return;
		try {
			// The status is SAVED before the broadcast goes out, so a receiver that calls
			// readStatus sees the outcome.
			playlistStore.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			
			// Broadcast that the playlist has been saved
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_SAVED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(broadcastIntent);
			return;
		}
		catch (IOException e) {
			// Any IOException falls through to the error path below, which sets ERROR_SAVING
			// before broadcasting so the broadcast carries that status.
			e.printStackTrace();
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
		return;
	}

	/**
	 * Public constructor.
	 */
	public Audio53253_PlaylistManager() {
		super("Audio53253_PlaylistManager");
	}

	private void setStatus(PlaylistStatus newStatus) {
    	status = newStatus;
		// commit writes synchronously, so the status is stored before this returns, and the static
		// helpers, which read preferences rather than this field, see it at once.
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_STATUS, newStatus.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename!=null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId!=null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(broadcastIntent);		
	}

	/**
	 * Returns true if the last saved status is EXPANDING.
	 */
	static boolean isExpanding(ContextWrapper ctx) { return readStatus(ctx) == PlaylistStatus.EXPANDING; }

	/**
	 * Returns true if a playlist is being loaded either from disk or by being built in memory.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		// Reads the persisted status, so the answer reflects the last setStatus of any instance
		// and stays the same until the next one.
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns true if a playlist is being saved or expanded.
	 */
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
    	super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancel an unfinished load unless a save is in progress, and always cancel an unfinished expansion.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending()))
			playlistStore.state = TaskState.CANCELLED;
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
			playlistExpander.cancel();
		
		super.onDestroy();
	}
	
	/**
	 * The IntentService framework takes care of multi-threading (off the main UI thread),
	 * and shuts down itself when there are no more outstanding queued requests.
	 * Caution: This is called off the main UI thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default limit is 24*60*60*1000 = 86,400,000 ms, one day; a caller can pass 0
				// or less to accept a file of any age.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L*60L*60L*1000L);
				// Fails at once with ERROR_LOADING; the status is set first so the ERROR broadcast
				// reports it.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAge);
				// A cancel overrides whatever loadPlaylist reported, even FRESH, because the flag
				// and the store state can be set from onStartCommand while the load runs. The
				// playlist is then dropped and currentPlaylist keeps its old value.
				if (cancelled || (playlistStore != null && playlistStore.isCancelled())
							  || (playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					// Broadcast that the playlist has been loaded
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is updated before the broadcast, so a receiver calling
						// getCurrentPlaylist gets the new playlist.
						currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				}
				else {
					// Broadcast that the playlist has not been loaded
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries the status loadPlaylist set (NOT_FOUND, STALE or ERROR_LOADING), so
					// receivers can tell a missing file from an old or unreadable one.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on whatever the last LOAD, EXPAND or setCurrentPlaylist left; if
				// none is present it fails at once.
				Playlist playlist = currentPlaylist;
				if (playlist==null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = playlist.getId();
				
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off even if EXTRA_SAVE_AFTER_EXPANDING is true. A
				// null filename does not, and savePlaylist then reports ERROR_SAVING.
				boolean save = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
		        Resources res = null;
		        Playlist expanded = null;
		        
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
					return;
				}
				else if (playlist != null && (res = getResources()) != null) {
					// The builder starts with the current playlist's id and title and is given its
					// description, author, image URL and tracks; the four resource arrays then go
					// to addTracks.
					playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
					if (playlistExpander != null) {
						String[] files = res.getStringArray(filesResId);
				        String[] titles = res.getStringArray(titlesResId);
				        String[] desc = res.getStringArray(descRes);
				        String[] types = res.getStringArray(typesResId);
						expanded = playlistExpander.description(playlist.getDescription())
								.author(playlist.getAuthor()).imageUrl(playlist.getImageUrl()).tracks(playlist.getTracks())
								.addTracks(files, titles, desc, types).build();
					}
				}
				// Checked after build because a cancel from onStartCommand can reach the builder
				// while build runs; this branch takes precedence over a non-null result.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (expanded != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// Broadcast that the playlist has been expanded
					if (expanded != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaces currentPlaylist before broadcasting, so receivers and any later
						// SAVE see the expanded playlist.
						currentPlaylist = expanded;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
						sendBroadcast(broadcastIntent);
					}
					// Runs after the EXPANDED broadcast, so the status then moves on to SAVING and
					// ends as SAVED or ERROR_SAVING.
					if (save) {
						savePlaylist(expanded, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} // end EXPAND
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again and turns a null currentPlaylist or a missing
				// filename into ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Nothing to do: cancelling is handled in onStartCommand()
			}
		}
	}

	/**
	 * Called for every intent sent to the service; a cancel request is handled here at once
	 * instead of waiting in the queue.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Handled here because onHandleIntent runs queued intents one by one, so a cancel
			// waiting there would arrive only after the work it is meant to stop.
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (playlistStore != null)
					playlistStore.state = TaskState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				// Asks the service to stop; onDestroy then cancels a store or builder that is
				// still running or pending.
				this.stopSelf();
			}
		}
		// Every intent, a cancel included, is still passed to IntentService, which queues it for
		// onHandleIntent, where ACTION_CANCEL does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
