/*
 * Runs playlist work on one background worker: each queued intent either loads a stored playlist
 * and accepts it only if it is recent enough, expands the current playlist with tracks from four
 * string-array resources, or saves the current playlist under a file name. Results reach other
 * components three ways: the static currentPlaylist, a status name written to private preferences
 * that getStatus and the is* helpers read back, and broadcasts for loaded, not loaded, expanded,
 * saved or error. The cancel action is caught in onStartCommand, which flags the running storage
 * or builder task; onHandleIntent checks those flags after each step. Each broadcast follows a
 * status update, because error and not-loaded broadcasts carry the current status name.
 */
package application.khassida.touba.com;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An IntentService hands onHandleIntent one intent at a time on a single worker thread, so load,
 * expand and save never overlap within one instance, and only onStartCommand on the main thread
 * can reach a job in progress.
 */
public class Audio53318_PlaylistManager extends IntentService {

    public static final String ACTION_LOAD = "application.khassida.touba.com.Audio53318.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "application.khassida.touba.com.Audio53318.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "application.khassida.touba.com.Audio53318.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "application.khassida.touba.com.Audio53318.PlaylistManager.action.CANCEL";

    public static final String STATUS_BROADCAST_PREFS = "application.khassida.touba.com.Audio53318.PlaylistManager";
    public static final String BROADCAST_PREFS_KEY_PLAYLIST_STATUS = "STATUS";

    /**
     * Loaded and saved carry the file name, not loaded carries status and file name, expanded
     * carries the playlist id, and error carries the status plus whichever of file name and id was
     * known.
     */
    public static final String BROADCAST_FILTER_PLAYLIST_LOADED = "application.khassida.touba.com.Audio53318.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_FILTER_PLAYLIST_NOT_LOADED = "application.khassida.touba.com.Audio53318.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_FILTER_PLAYLIST_SAVED = "application.khassida.touba.com.Audio53318.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_FILTER_PLAYLIST_EXPANDED = "application.khassida.touba.com.Audio53318.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_FILTER_ERROR = "application.khassida.touba.com.Audio53318.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_MAX_AGE_MILLISECONDS = "application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILENAME = "application.khassida.touba.com.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RESOURCE = "application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RESOURCE = "application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RESOURCE = "application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RESOURCE = "application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_PLAYLIST_AFTER_EXPANDING = "application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "application.khassida.touba.com.PlaylistManager.extra.STATUS";

    public static final String EXTRA_PLAYLIST_ID = "application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Static, so it outlives each service instance and is shared with any caller in the process;
     * load and expand replace it only when they succeed.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy read these on the main thread while the worker
     * assigns them; each holds the task started most recently, so a cancel reaches only that one.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistBuilder expander;

    private volatile PlaylistStatus status;
    /**
     * Set by the cancel action and never cleared, so it stays true for the rest of this instance's
     * life.
     */
    private volatile boolean cancelled;

    {
        status = PlaylistStatus.UNKNOWN;
    }

    public Audio53318_PlaylistManager() {
        super("Audio53318_PlaylistManager");
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    static void setPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    /**
     * Returns UNKNOWN when no status was ever stored; the stored string must match a
     * PlaylistStatus constant, otherwise valueOf throws IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(STATUS_BROADCAST_PREFS, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(BROADCAST_PREFS_KEY_PLAYLIST_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(BROADCAST_PREFS_KEY_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * EXPANDING also counts as saving in isSaving, so during an expand both helpers return true.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = Audio53318_PlaylistManager.getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = Audio53318_PlaylistManager.getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = Audio53318_PlaylistManager.getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only a load task that is pending or running is
        // marked cancelled before the service goes away.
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

            final String actionName = intent.getAction();

            if (ACTION_LOAD.equals(actionName)) {
                this.setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra the limit is AlarmManager.INTERVAL_DAY, 86,400,000 ms, so a file
                // saved more than a day before the load is treated as stale.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS, AlarmManager.INTERVAL_DAY);

                if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                } else {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);

                    // Checked after loading because a cancel can arrive from the main thread at
                    // any moment; a cancelled load wins over whatever loadPlaylist returned.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    } else if (loadedPlaylist == null) {
                        // broadcast a playlist not loaded intent
                        Intent broadcastIntent = new Intent();
                        // Sent for a stale, missing or unreadable file; the status extra tells
                        // which, and a storage failure without an exception leaves it at LOADING.
                        broadcastIntent.setAction(BROADCAST_FILTER_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                        sendBroadcast(broadcastIntent);
                    } else {
                        if (loadedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_FILTER_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so a receiver calling getPlaylist already
                            // sees the new playlist.
                            currentPlaylist = loadedPlaylist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                            sendBroadcast(broadcastIntent);
                        }

                    }

                }

            } else if (ACTION_EXPAND.equals(actionName)) {
                this.setStatus(PlaylistStatus.EXPANDING);

                // One snapshot keeps a concurrent setPlaylist from changing the playlist halfway
                // through; with no current playlist the expand fails with ERROR_EXPANDING and no
                // id.
                final Playlist playlist = currentPlaylist;

                if (playlist != null) {
                    final String playlistId = playlist.getId();

                    // Ids default to 0, and getStringArray throws Resources.NotFoundException for
                    // an id that does not exist, so callers must send all four.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RESOURCE, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RESOURCE, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESOURCE, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RESOURCE, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing file name passes this test, since "".equals(null) is false;
                    // savePlaylist then rejects the null name and reports ERROR_SAVING.
                    final boolean savePlaylist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_PLAYLIST_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;

                    if (this.cancelled) {
                        // Just stop processing/expanding if the expand task has been cancelled
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            this.expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (this.expander != null) {
                                final String[] filesArray = resources.getStringArray(filesResId);
                                final String[] titlesArray = resources.getStringArray(titlesResId);
                                final String[] descriptionsArray = resources.getStringArray(descriptionsResId);
                                final String[] trackTypesArray = resources.getStringArray(trackTypesResId);

                                // The new playlist keeps the current id, name, description, image,
                                // author and existing tracks, then appends one track per entry of
                                // the four parallel arrays.
                                expandedPlaylist = this.expander.setDescription(playlist.getDescription()).setImage(playlist.getImage())
                                        .setAuthor(playlist.getAuthor()).setTracks(playlist.getTracks())
                                        .addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
                                        .build();
                            }
                        }
                    }

                    // A cancelled builder overrides any result, so a partly built playlist is
                    // never published.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            this.setStatus(PlaylistStatus.EXPANDED);

                            if (expandedPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_FILTER_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = expandedPlaylist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());

                                sendBroadcast(broadcastIntent);
                            }

                            // Runs after the expanded broadcast, so status moves EXPANDED, then
                            // SAVING, then SAVED or ERROR_SAVING.
                            if (savePlaylist) {
                                this.savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                            this.broadcastError(null, playlistId);
                        }
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(actionName)) {
                this.setStatus(PlaylistStatus.SAVING);

                final Playlist playlistToSave = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                this.savePlaylist(playlistToSave, filename);
            } else if (ACTION_CANCEL.equals(actionName)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches the job the worker
     * is busy with instead of waiting behind it; the cancel intent is still queued and then
     * ignored by onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.storage != null) {
                this.storage.state = TaskState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }

            this.stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        this.storage = new PlaylistStorage();

        if (storage != null) {
            try {
                // Taken before the load, so time spent loading does not count toward the age.
                final long now = System.currentTimeMillis();

                this.storage.load(this, filename);

                if (storage.isCancelled() || storage.isFailed()) {
                    // cancelled or failed: the status is left unchanged
                } else {
                    final long ageMillisecs = now - storage.timestamp;
                    // A limit of zero or less accepts any age. Example: a timestamp two hours
                    // before now gives an age of 7,200,000, within one day, so the playlist is
                    // read and marked FRESH; a timestamp in the future gives a negative age and
                    // counts as STALE.
                    if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
                        playlist = this.storage.readPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                    } else {
                        this.setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fileNotFoundEx) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to report NOT_FOUND rather than ERROR_LOADING.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * A null playlist or a null or empty name skips storage entirely; success ends with the saved
     * broadcast and an early return, and every other path falls through to the error report.
     */
    private void savePlaylist(Playlist playlistToSave, String filename) {
        if (playlistToSave != null && filename != null && !"".equals(filename)) {
            this.setStatus(PlaylistStatus.SAVING);
            this.storage = new PlaylistStorage(playlistToSave);

            if (this.storage != null) {
                try {
                    // Save the playlist
                    this.storage.save(this, filename);
                    this.setStatus(PlaylistStatus.SAVED);

                    // Broadcast an intent that playlist has been saved
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_FILTER_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                    this.sendBroadcast(broadcastIntent);

                    return;
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                }
            }
        }

        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }

    /**
     * Updates memory and preferences together; commit writes synchronously, so a getStatus call
     * right after sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = this.getSharedPreferences(STATUS_BROADCAST_PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(BROADCAST_PREFS_KEY_PLAYLIST_STATUS, status.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_FILTER_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the in-memory status, so the matching setStatus must come first.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcastIntent);
    }

}
