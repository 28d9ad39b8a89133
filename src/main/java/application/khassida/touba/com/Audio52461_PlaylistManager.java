/*
 * Loads, saves and expands a single playlist on an IntentService worker thread, using its own
 * action names, broadcast names and preferences file, and its own static cache separate from any
 * other class. LOAD reads a file into the static cachedPlaylist, EXPAND appends tracks from
 * string-array resources to the cached playlist and can save the result, and SAVE writes the cache
 * to a file. Each step records its progress through setStatus in both a field and shared
 * preferences, which the static readStatus helpers query. CANCEL is handled in onStartCommand on
 * the calling thread by setting the cancelled flag and cancelling the current storage and builder
 * tasks, which the worker checks.
 */
package application.khassida.touba.com;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio52461_PlaylistManager extends IntentService {

    /**
     * Static, so a playlist loaded or expanded by one instance is still available to the next one
     * and to the static accessors.
     */
    private static Playlist cachedPlaylist;

    /**
     * Replaced on every load and save; volatile because onStartCommand and onDestroy read it on
     * the main thread while the worker writes it.
     */
    private volatile PlaylistStorage      playlistFile;
    private volatile PlaylistBuilder        expander;
    /**
     * Set only by a CANCEL intent in onStartCommand; once true it stays true for this instance,
     * and later LOAD and EXPAND requests report as cancelled.
     */
    private volatile boolean               cancelled;
    /**
     * Mirrors the last value written by setStatus and is read by onDestroy and by the broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    static Playlist getCachedPlaylist() { return cachedPlaylist; }

    /**
     * The name passed to IntentService becomes the name of the worker thread.
     */
    public Audio52461_PlaylistManager() {
        super("Audio52461_PlaylistManager");
    }


    /*****************************************************************************************************************
     * API
     *****************************************************************************************************************/

	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Is it time to expire the playlist file?
        Playlist playlist = null;
        // Gives back a playlist only for a load that succeeded and is within the age limit.
        // Otherwise it returns null and leaves the reason in status, or leaves LOADING when the
        // storage reports a cancelled or failed load without throwing.
        playlistFile = new PlaylistStorage();
        if (playlistFile != null) {
            try {
                // Captured before the load, so the file's age is measured from the moment the
                // request started.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    // We loaded a file but we have no errors
                    long filetime = now - playlistFile.timestamp;

                    // A limit of zero or less disables expiry. With a limit of 86400000 ms, a file
                    // saved 3 hours earlier gives 10800000 and is FRESH, while one saved 30 hours
                    // earlier gives 108000000 and is STALE. A negative age, from a timestamp in
                    // the future, is also STALE.
                    if ((maxAgeMillis <= 0L) || ((filetime >= 0L) && (filetime <= maxAgeMillis))) {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        // The file is stale
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND, separately from other read errors, and
                // no stack trace is printed.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
	}

    /**
     * Returns UNKNOWN until setStatus has stored a value; valueOf throws IllegalArgumentException
     * for stored text that is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences("application.khassida.touba.com.Audio52461.PlaylistManager", 0);
        if ((preferences != null) && preferences.contains("STATUS")) {
            String statusStr = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            playlistStatus = PlaylistStatus.valueOf(statusStr);
        }
        return playlistStatus;
    }

    /**
     * Lets other code place a playlist in the cache before sending EXPAND or SAVE.
     */
    static void setCachedPlaylist(Playlist playlist) { cachedPlaylist = playlist; }

    /**
     * A null playlist, a null filename or an empty filename skips the write and goes straight to
     * ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistStorage(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                // After a successful write this sends PLAYLIST_SAVED with the filename, then
                // returns so the error path below is not reached.
                setStatus(PlaylistStatus.SAVED);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("application.khassida.touba.com.Audio52461.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
                this.sendBroadcast(broadcastIntent);

                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Shared by invalid arguments and by an IOException thrown from save.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is updated before the synchronous commit, so readStatus sees the new value once
     * this returns. All callers run on the worker thread, so the blocking write stays off the main
     * thread.
     */
    private void setStatus(PlaylistStatus stat) {
		status = stat;
        SharedPreferences preferences = getSharedPreferences("application.khassida.touba.com.Audio52461.PlaylistManager", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", stat.name());
                editor.commit();
            }
        }
	}


    /**
     * The current status field is sent as the reason, so each caller sets the status first. The
     * filename and playlist id extras are included only when they are non-null.
     */
    private void broadcastError(String errFilename, String errPlaylistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("application.khassida.touba.com.Audio52461.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS", status.name());
        if (errFilename != null) {
            broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", errFilename);
        }
        if (errPlaylistId != null) {
            broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID", errPlaylistId);
        }
        this.sendBroadcast(broadcastIntent);
    }


    /**
     * These helpers use the persisted status, so they report the last recorded state even after
     * the service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus= readStatus(context);
        return (playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
    }


	/*****************************************************************************************************************
     * Service event handling
     *****************************************************************************************************************/

	@Override
	public void onCreate() {
        super.onCreate();
	}

	/**
	 * The storage task is left alone while SAVING so an unfinished write is not marked cancelled;
	 * the builder is cancelled whenever it is pending or running.
	 */
	@Override
	public void onDestroy() {
        // Check for stuff that we need to cleanup or be sure to cancel
        if (status != PlaylistStatus.SAVING) {
            // Abort any possible long-running operations unless we are in the middle of writing
            // the playlist file.
            if ((playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        if ((expander != null) &&
                (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService delivers intents here one at a time on its worker thread, so the handlers
		// never run at the same time.
		if (intent != null) {
			final String action = intent.getAction();
            if ("application.khassida.touba.com.Audio52461.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename =
                        intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
                // Without a max-age extra the limit is 86400000 ms, that is 24 hours.
                long maxAgeMillisecs =
                        intent.getLongExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                86400000L);

                if ((filename != null) && !"".equals(filename)) {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                    // A CANCEL flag, a cancelled storage task or a cancelled builder from an
                    // earlier EXPAND each make this load report CANCELLED_LOADING.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        // The status remains FRESH from loadPlaylist; the cache is set before the
                        // broadcast so receivers can read the new playlist at once.
                        if (loadedPlaylist != null) {
                            if (loadedPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("application.khassida.touba.com.Audio52461.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                cachedPlaylist = loadedPlaylist;
                                broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        }
                        else {
                            // The status extra tells receivers why nothing was loaded: STALE,
                            // NOT_FOUND, ERROR_LOADING, or LOADING if the storage reported failure
                            // without an exception.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("application.khassida.touba.com.Audio52461.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
                else {
                    // A request without a usable filename is rejected as a load error without
                    // touching storage.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("application.khassida.touba.com.Audio52461.PlaylistManager.action.EXPAND".equals(action)) {
                // Works on the cache as it is at this point, so later changes to the cache do not
                // affect the build.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist loadedPlaylist = cachedPlaylist;
                if (loadedPlaylist != null) {
                    String loadedPlaylistId = loadedPlaylist.getId();
                    // Each id defaults to 0 when the extra is missing, and getStringArray throws
                    // NotFoundException for an id that does not exist, so all four ids must be
                    // provided.
                    int filesResId =
                            intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId =
                            intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId =
                            intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesResId =
                            intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename =
                            intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
                    // The save runs only when the flag is true and the filename is not empty. A
                    // null filename still passes this check, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean doSaveAfterExpanding = (!"".equals(filename)) &&
                            intent.getBooleanExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist expandedPlaylist = null;
                    // A CANCEL received before the request starts stops it before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, loadedPlaylist.getId());
                        return;
                    } else {
                        if (loadedPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Kept in the field before building so a CANCEL arriving on the
                                // main thread can reach it during the build.
                                expander = new PlaylistBuilder(loadedPlaylist.getId(), loadedPlaylist.getName());
                                if (expander != null) {
                                    String[] tmpFiles = resources.getStringArray(filesResId);
                                    String[] tmpTitles = resources.getStringArray(titlesResId);
                                    String[] tmpDescriptions = resources.getStringArray(descriptionsResId);
                                    String[] tmpTypes = resources.getStringArray(typesResId);
                                    // The new playlist keeps the original info, properties, tracks
                                    // and extras, and the tracks from the resource arrays are
                                    // added after the existing ones.
                                    expandedPlaylist = expander.withInfo(loadedPlaylist.getInfo())
                                            .setOptions(loadedPlaylist.getProperties())
                                            .with(loadedPlaylist.getTracks())
                                            .setOptions(loadedPlaylist.getExtras())
                                                    .addTracks(tmpFiles, tmpTitles, tmpDescriptions, tmpTypes)
                                                    .build();
                                }
                            }
                        }
                    }

                    // A cancelled builder wins over any result, so a partial build is neither
                    // cached nor announced.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, loadedPlaylistId);
                    } else if (expandedPlaylist != null) {
                        // The cache is replaced and PLAYLIST_EXPANDED is sent before any save; the
                        // save then moves the status on to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("application.khassida.touba.com.Audio52461.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            cachedPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        if (doSaveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // No playlist came out of the build.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, loadedPlaylistId);
                    }
                }
                else {
                    // Without a cached playlist there is nothing to expand, so the error broadcast
                    // carries no filename or id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("application.khassida.touba.com.Audio52461.PlaylistManager.action.SAVE".equals(action)) {
                // Writes the cached playlist as it is now; an empty cache or a missing filename
                // ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");

                // Save changes on the cached playlist object
                savePlaylist(cachedPlaylist, filename);
            }
            else if ("application.khassida.touba.com.Audio52461.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
		}
	}

	/**
	 * Runs on the main thread as soon as the intent arrives, so a CANCEL can reach a task the
	 * worker is still running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("application.khassida.touba.com.Audio52461.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                // Abort any possible long-running operations
                if (playlistFile != null) {
                    // Marks the storage task cancelled so that the next cancellation check in the
                    // load path ends the request.
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the service to stop, which leads to onDestroy.
                stopSelf();
            }
        }

		// The intent, including CANCEL, is still handed on and queued; onHandleIntent does nothing
		// with CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
} // class
