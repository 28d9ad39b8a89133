/*
 * Loads, expands and saves a playlist as a background IntentService whose worker thread handles
 * one queued request at a time, while CANCEL is handled on arrival in onStartCommand. A load keeps
 * a stored playlist only if it was saved recently enough; an expansion builds a larger playlist
 * from the current one and four string-array resources, optionally saving it; a save writes the
 * current playlist to the named file. Progress is kept as a PlaylistStatus in a field and in
 * private SharedPreferences, read back by the static query methods from any context. Results are
 * reported by broadcasts, and the loaded or expanded playlist is kept in a static field.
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

public class Audio52283_PlaylistManager extends IntentService {
    /**
     * Most recent status given to setStatus; volatile because the worker thread writes it and
     * onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Raised by a CANCEL intent on the main thread and read by the worker thread at fixed points
     * in each request.
     */
    private volatile boolean cancelled;
    /**
     * The storage task behind the latest load or save, stored so a cancel or onDestroy can flag it
     * CANCELLED.
     */
    private volatile PlaylistStorage storage;
    /**
     * The builder behind the latest expansion, stored so the main thread can cancel it.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Static so the playlist survives the service instance and is reachable through the static
     * accessors; successful LOAD and EXPAND requests replace it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        //the current playlist is static, so that it can be accessed directly
        return currentPlaylist;
    }

    /**
     * Yields the stored playlist when its save time lies within maxAgeMillisecs, else null; the
     * status then reads STALE, NOT_FOUND or ERROR_LOADING, or keeps LOADING if the storage task
     * reports cancelled or failed. now is taken before loading, so the load time is not counted as
     * age.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        storage = new PlaylistStorage();
        if (storage != null) {
            //try loading the playlist from persistent storage
            try {
                long now = System.currentTimeMillis();
                // A missing file surfaces as FileNotFoundException, caught before the broader
                // IOException because it is a subclass.
                storage.load(this, filename);
                if (storage.isCancelled() || storage.hasFailed()) {
                    //cancelled or failed: leave the status unchanged
                } else {
                    //we are interested in whether the playlist was last saved
                    //within the maximum age in the past specified
                    long ageMillisecs = now - storage.lastSavedMillis;
                    // Zero or a negative limit disables the age test. Under the default 86,400,000
                    // ms, an age of 3,600,000 ms counts as fresh and one of 100,000,000 ms as
                    // stale; a negative age, from a save time in the future, also counts as stale.
                    if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
                        //the playlist is not stale
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        //the playlist exists but is stale
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                //no playlist file exists yet
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                //something went wrong with the filesystem
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static boolean isExpanding(ContextWrapper context) {
        // Based on the persisted status, so it gives an answer whether or not the service is
        // running, reflecting the last stored value.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * True while the stored status says a LOAD or EXPAND is under way.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * True while the stored status says a SAVE or EXPAND is under way.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * Reports UNKNOWN until setStatus has stored the key. The value is an enum name restored with
     * valueOf, which throws IllegalArgumentException when the name matches no PlaylistStatus
     * constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This preferences file name must stay equal to the one in setStatus so both sides use the
        // same file.
        SharedPreferences prefs = context.getSharedPreferences(
                "application.khassida.touba.com.Audio52283.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            //get the current status
            //may be needed in different contexts so store in persistent storage
            status = PlaylistStatus.valueOf(
                    prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Sets the shared playlist that EXPAND builds on and SAVE writes.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    public Audio52283_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Audio52283_PlaylistManager");
    }

    /**
     * On success broadcasts PLAYLIST_SAVED with the filename; a null playlist, a null or empty
     * filename, or an IOException from save leads instead to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStorage(playlist);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    saved = true;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        if (saved) {
            setStatus(PlaylistStatus.SAVED);
            //broadcast that the playlist has been saved
            Intent intent = new Intent();
            intent.setAction("application.khassida.touba.com.Audio52283.PlaylistManager."+
                            "broadcast.PLAYLIST_SAVED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(
                    "application.khassida.touba.com.PlaylistManager.extra.FILENAME",
                    filename);
            sendBroadcast(intent);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // setStatus precedes the error broadcast because the broadcast copies the status
            // field.
            broadcastError(filename, null);
        }
    }

    /**
     * commit blocks until written, so other components reading the preferences see the new status
     * before this thread moves on; the field keeps the same value for this instance.
     */
    private void setStatus(PlaylistStatus status) {
        //set the new status of the playlist manager
        //and persist it so that it can be read from other contexts
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                "application.khassida.touba.com.Audio52283.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Sends the status field's current value, so the caller sets the failure status first; the
     * filename and playlist id extras appear only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        //broadcast that an operation failed or was cancelled
        Intent intent = new Intent();
        intent.setAction("application.khassida.touba.com.Audio52283.PlaylistManager."+
                        "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
                "application.khassida.touba.com.PlaylistManager.extra.STATUS",
                status.name());
        if (filename != null) {
            intent.putExtra(
                    "application.khassida.touba.com.PlaylistManager.extra.FILENAME",
                    filename);
        }
        if (playlistId != null) {
            intent.putExtra(
                    "application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        }
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the storage task is left unflagged; in any other status a
        // pending or running storage task is marked CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            //cancel any storage operation that is still pending or running
            if (storage != null && (storage.isPending() || storage.isRunning())) {
                storage.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread one intent at a time, so requests queue behind each other.
        // LOAD, EXPAND and SAVE each store their in-progress status before starting and each
        // finish with a broadcast; an expansion that also saves sends two.
        if (intent != null) {
            final String action = intent.getAction();
            if ("application.khassida.touba.com.Audio52283.PlaylistManager.action.LOAD"
                    .equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(
                        "application.khassida.touba.com.PlaylistManager.extra.FILENAME");
                // When the caller sets no age the limit is 1000 * 60 * 60 * 24 = 86,400,000 ms,
                // one day.
                long maxAgeMillisecs = intent.getLongExtra(
                        "application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        1000L * 60L * 60L * 24L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Tested once the load returns, since a CANCEL handled on the main thread
                    // during the load only sets flags.
                    if (cancelled || (storage != null && storage.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        //this operation was cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            //broadcast that the playlist has been loaded
                            Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction("application.khassida.touba.com."+
                                        "Audio52283.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast goes out, so
                            // receivers can read it at once.
                            currentPlaylist = playlist;
                            playlistLoadedIntent.putExtra(
                                    "application.khassida.touba.com."+
                                    "PlaylistManager.extra.FILENAME",
                                    filename);
                            sendBroadcast(playlistLoadedIntent);
                        }
                    } else {
                        //playlist either does not exist or is stale
                        //broadcast that the playlist has not loaded, with the status
                        Intent playlistNotLoadedIntent = new Intent();
                        // Receivers learn the reason from STATUS: STALE, NOT_FOUND, ERROR_LOADING,
                        // or LOADING if the storage task failed without an exception.
                        playlistNotLoadedIntent.setAction(
                                "application.khassida.touba.com.Audio52283.PlaylistManager."+
                                "broadcast.PLAYLIST_NOT_LOADED");
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistNotLoadedIntent.putExtra(
                                "application.khassida.touba.com.PlaylistManager.extra.STATUS",
                                status.name());
                        playlistNotLoadedIntent.putExtra(
                                "application.khassida.touba.com.PlaylistManager.extra.FILENAME",
                                filename);
                        sendBroadcast(playlistNotLoadedIntent);
                    }
                } else {
                    //the service was called without the mandatory filename
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // The FILENAME extra was missing or empty; a null filename leaves the FILENAME
                    // extra out of the error broadcast.
                    broadcastError(filename, null);
                }
            } else if ("application.khassida.touba.com.Audio52283.PlaylistManager.action.EXPAND"
                    .equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                //keep a local reference because currentPlaylist
                //may change while expanding
                final Playlist basePlaylist = currentPlaylist;
                String playlistId = null;
                int filesResId = 0, titlesResId = 0, descriptionsResId = 0, trackTypesResId = 0;
                String filename = "";
                boolean savePlaylist = false;
                Playlist playlist = null;
                if (basePlaylist != null) {
                    playlistId = basePlaylist.getId();
                    // All four ids must refer to string-array resources; with the default 0 there
                    // is no such resource and getStringArray throws Resources.NotFoundException.
                    filesResId = intent.getIntExtra(
                            "application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID", 0);
                    titlesResId = intent.getIntExtra(
                            "application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descriptionsResId = intent.getIntExtra(
                            "application.khassida.touba.com."+
                            "PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    trackTypesResId = intent.getIntExtra(
                            "application.khassida.touba.com."+
                            "PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra(
                            "application.khassida.touba.com.PlaylistManager.extra.FILENAME");
                    // A null filename is not equal to "", so the save flag can be true without a
                    // file; savePlaylist then ends in ERROR_SAVING.
                    savePlaylist =
                            !"".equals(filename) &&
                            intent.getBooleanExtra(
                                "application.khassida.touba.com."+
                                "PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL seen before building begins stops the request here with the base
                    // playlist's id in the error broadcast.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.getId());
                        return;
                    } else if (basePlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The built playlist copies id, title, description, category, tags and
                            // artwork from the base and gets its tracks from the four resource
                            // arrays.
                            expander = new PlaylistBuilder(
                                    basePlaylist.getId(), basePlaylist.getTitle());
                            if (expander != null) {
                                String[] files =
                                        resources.getStringArray(filesResId);
                                String[] titles =
                                        resources.getStringArray(titlesResId);
                                String[] descriptions =
                                        resources.getStringArray(descriptionsResId);
                                String[] trackTypes =
                                        resources.getStringArray(trackTypesResId);
                                playlist = expander.setDescription(
                                        basePlaylist.getDescription()).
                                        setCategory(basePlaylist.getCategory()).
                                        setOptions(basePlaylist.getTags()).
                                        setArtwork(basePlaylist.getArtwork()).
                                        addTracks(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }

                    }
                    //report whether expanding was cancelled, succeeded or failed
                    if (expander != null && expander.isCancelled()) {
                        //this operation was cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // EXPANDED is persisted before the broadcast so a polling receiver already
                        // sees it.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            //broadcast that the playlist has been expanded
                            Intent intent2 = new Intent();
                            intent2.setAction("application.khassida.touba.com."+
                                    "Audio52283.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist now points to the expanded one, which a later
                            // SAVE or EXPAND will use.
                            currentPlaylist = playlist;
                            intent2.putExtra(
                                    "application.khassida.touba.com."+
                                    "PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(intent2);
                        }
                        // A save here takes the status from EXPANDED through SAVING to SAVED or
                        // ERROR_SAVING and adds its own broadcast.
                        if (savePlaylist) {
                            //now save the playlist for next time
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        //the expander did not work
                        broadcastError(null, playlistId);
                    }
                } else {
                    //there is no playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // With no shared playlist there is no id or filename to include in the error.
                    broadcastError(null, null);
                }
            } else if ("application.khassida.touba.com.Audio52283.PlaylistManager.action.SAVE"
                    .equals(action)) {
                // Stored here too, so SAVING is recorded even when savePlaylist rejects a null
                // playlist or filename straight away.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(
                        "application.khassida.touba.com.PlaylistManager.extra.FILENAME"));
            } else if ("application.khassida.touba.com.Audio52283.PlaylistManager.action.CANCEL"
                    .equals(action)) {
                //cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for every incoming intent before it is queued, which lets CANCEL
        // reach a request already running. It sets the flag, marks storage and expander cancelled
        // and requests a stop; the intent is still handed to the superclass and queued, and
        // onHandleIntent does nothing with it.
        if (intent != null) {
            String action = intent.getAction();
            if ("application.khassida.touba.com.Audio52283.PlaylistManager.action.CANCEL".equals(
                    action)) {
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
        return super.onStartCommand(intent, flags, startId);
    }
}
