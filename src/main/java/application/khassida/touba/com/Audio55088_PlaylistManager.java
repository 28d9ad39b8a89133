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
 * Loads a playlist from a file, expands a Playlist object into its entries, or saves it.
 *
 * Results are reported to clients through broadcasts.
 */
public class Audio55088_PlaylistManager extends IntentService {
    // Primary actions
    private static final String ACTION_LOAD = "application.khassida.touba.com.Audio55088.PlaylistManager.action.LOAD";
    /**
     * Action and broadcast names carry the "Audio55088" prefix, but the extra keys below do not.
     * Receivers can tell this manager's results apart only by the action.
     */
    private static final String ACTION_EXPAND = "application.khassida.touba.com.Audio55088.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "application.khassida.touba.com.Audio55088.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "application.khassida.touba.com.Audio55088.PlaylistManager.action.CANCEL";
    // Broadcast actions
    private static final String BROADCAST_PLAYLIST_LOADED = "application.khassida.touba.com.Audio55088.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "application.khassida.touba.com.Audio55088.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "application.khassida.touba.com.Audio55088.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "application.khassida.touba.com.Audio55088.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "application.khassida.touba.com.Audio55088.PlaylistManager.broadcast.ERROR";
    // Extras
    private static final String EXTRA_FILENAME = "application.khassida.touba.com.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "application.khassida.touba.com.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID";
    // Preferences
    private static final String PREF_NAME = "application.khassida.touba.com.Audio55088.PlaylistManager";
    /**
     * Status is stored in the PREF_NAME preferences file under this key. The static is/read
     * helpers can then query it without a service instance.
     */
    private static final String PREF_KEY_STATUS = "STATUS";
    // Fields
    private static Playlist currentPlaylist;
    /**
     * currentPlaylist is static, so every instance and every caller shares it. These fields are
     * volatile because onStartCommand writes them on the main thread while onHandleIntent reads
     * them on the worker thread.
     */
    private volatile PlaylistBuilder expander;
    private volatile PlaylistStorage storage;
    private volatile PlaylistStatus status;
    private volatile boolean cancelled;

    /**
     * Null until a load, an expand or setCurrentPlaylist stores a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Default constructor.
     */
    public Audio55088_PlaylistManager() {
        super("Audio55088_PlaylistManager");
        // Only the in-memory status starts as UNKNOWN. The stored value is left alone until the
        // first setStatus, so readStatus can still return the last run's status.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Load a playlist from a file.
	 * @param filename filename of the file containing playlist details
     * @param maxAgeMs maximum acceptable age for existing playlist in milliseconds
     */
    private Playlist loadPlaylist(String filename, long maxAgeMs) {
        Playlist playlist = null;
        // The field is assigned before reading so that a cancel arriving on the main thread can
        // mark this storage CANCELLED.
        storage = new PlaylistStorage();
        if (storage != null) {
            try {
                // The time is taken before readFrom, so the time spent reading is not added to the
                // age.
                long now = System.currentTimeMillis();
                storage.readFrom(this, filename);
                if (!storage.isCancelled() && !storage.isFailed()) {
                    // With the default maxAgeMs of 86,400,000 and a timestamp 90,000,000 ms old,
                    // the playlist is STALE and null is returned. A maxAgeMs of 0 or less turns
                    // the check off. A timestamp in the future (negative age) also counts as
                    // stale.
                    long age = now - storage.timestamp;
                    if (maxAgeMs > 0
                            && (age < 0
                            || age > maxAgeMs)) {
                        // Too old (or age is negative)
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = storage.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException ex) {
                // FileNotFoundException is an IOException, so this catch must stay first. A
                // missing file gives NOT_FOUND without a stack trace.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Null on stale, missing, unreadable, cancelled or failed reads. After a cancelled or
        // failed read the status stays LOADING.
        return playlist;
    }

    /**
     * Read current status of playlist manager from shared preferences.
     *
     * @param contextWrapper A ContextWrapper used to access SharedPreferences
     * @return PlaylistStatus current status, or UNKNOWN if indeterminate or if status unrecorded
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREF_KEY_STATUS)) {
            // valueOf throws IllegalArgumentException for a string that names no constant.
            // setStatus only ever stores name() values.
            status = PlaylistStatus.valueOf(preferences.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Save the current playlist.
     *
     * @param playlist playlist to save
     * @param filename filename where playlist should be saved
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null
                && filename != null
                && !"".equals(filename)) {
            // SAVING is set here as well, so onDestroy leaves the storage running while the write
            // is under way.
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStorage(playlist);
            if (storage == null) {
                return;
            }
            try {
                storage.writeTo(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // Tell the client where the file can be found
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(intent);
                // The return skips the error path below. An IOException falls through to
                // ERROR_SAVING, as do a null playlist and a null or empty filename.
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Set current status of playlist manager to specified status.
     *
     * @param status the new status
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PREF_KEY_STATUS, status.name());
                // commit writes synchronously, so the status is stored before any broadcast that
                // follows setStatus.
                editor.commit();
            }
        }
    }

    /**
     * Broadcast an error.
     * @param filename optional filename
     * @param playlistId optional associated playlistId
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // This sends whatever status was set last, so callers must call setStatus before
        // broadcastError.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Determine whether the playlist manager is currently expanding a playlist.
     *
     * @param contextWrapper A ContextWrapper used to access SharedPreferences
     * @return true if EXPANDING
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // These helpers read preferences rather than the field. They work from any component and
        // still report the last status after the service has stopped.
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Determine whether the playlist manager is currently loading or expanding a playlist.
     *
     * @param contextWrapper A ContextWrapper used to access SharedPreferences
     * @return true if in [LOADING, EXPANDING] status
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Determine whether the playlist manager is currently saving or expanding a playlist.
     *
     * @param contextWrapper A ContextWrapper used to access SharedPreferences
     * @return true if in [SAVING, EXPANDING] status
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    // LIFECYCLE METHODS

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Storage is not cancelled while SAVING, so a write in progress is not abandoned on
        // destroy.
        if (status != PlaylistStatus.SAVING && storage != null
                && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }
        if (expander != null
                && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Load, expand or save the playlist as the intent's action requests.
     *
     * @param intent Specifies the action and the parameters
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is one day: 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in int
                // arithmetic.
                long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // 1 day
                Playlist playlist = null;
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMs);
                    // Cancellation is checked before the null check, so a cancelled load reports
                    // CANCELLED_LOADING rather than NOT_LOADED.
                    if (cancelled
                            || (storage != null && storage.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        // Report that no usable playlist was loaded from the file
                        Intent playlistNotLoaded = new Intent();
                        // EXTRA_STATUS tells why nothing was loaded: STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING when the read failed.
                        playlistNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistNotLoaded.putExtra(EXTRA_STATUS, status.name());
                        playlistNotLoaded.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(playlistNotLoaded);
                    } else {
                        playlistLoaded(playlist, filename);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
				// Expand the current playlist into entries taken from string-array resources
                Playlist playlist = null;
                setStatus(PlaylistStatus.EXPANDING);

                // This snapshot of the static keeps the branch on one playlist even if
                // setCurrentPlaylist runs meanwhile.
                Playlist current = currentPlaylist;
                if (current != null) {
                    final String playlistId = current.getId();

                    // All four ids must be supplied. getStringArray throws
                    // Resources.NotFoundException for an id with no string array, including the
                    // default 0.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);

                    boolean saveAfterExpanding = false;
                    // An empty filename turns off the save even when EXTRA_SAVE_AFTER_EXPANDING is
                    // true.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.getId());
                        return;
                    } else if (current != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistBuilder(current.getId(), current.getTitle());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                playlist = expander.setScriptId(current.getScriptId())
                                        .setScriptLabel(current.getScriptLabel())
                                        .setDescription(current.getDescription())
                                        .setTrackType(current.getTrackType())
                                        .addEntries(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // This is checked before the null test, so a cancel during build reports
                    // CANCELLED_EXPANDING even when build returned null.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        // EXPANDED is set and broadcast before the optional save. The save then
                        // moves the status to SAVING and on to SAVED or ERROR_SAVING, with its own
                        // broadcast.
                        setStatus(PlaylistStatus.EXPANDED);
                        playlistExpanded(playlist);
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                } else {
                    // There is no current playlist to expand, so the error carries no playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // This saves the shared current playlist. If it is null, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled via onStartCommand
            }
        }
    }

    /**
     * Handle cancellation of any long-running task.
     *
     * @param intent the intent instructing cancellation
     * @param flags flags
     * @param startId request id
     * @return result code
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as soon as the intent arrives. onHandleIntent would see a
        // cancel only after the queued work ahead of it had finished.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag is never cleared. Any LOAD or EXPAND this instance handles afterwards
                // reports cancellation.
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still queued through super; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called if a playlist is successfully loaded.
     *
     * Broadcasts a LOADED message.
     * @param playlist the loaded playlist object
     * @param filename filename of the file containing playlist details
     */
    private void playlistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The static is set before the broadcast, so receivers calling getCurrentPlaylist get
            // this playlist.
            Audio55088_PlaylistManager.currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        }
    }

    /**
     * Called if a playlist is expanded into its entries.
     *
     * Broadcasts a EXPANDED message.
     * @param playlist the expanded playlist object
     */
    private void playlistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Audio55088_PlaylistManager.currentPlaylist = playlist;
            // Only the id is sent. Receivers get the playlist itself from getCurrentPlaylist.
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(intent);
        }
    }
}
