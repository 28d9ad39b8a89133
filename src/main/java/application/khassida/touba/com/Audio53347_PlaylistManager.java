package application.khassida.touba.com;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading/saving Audio53347 Playlists.
 * <p/>
 * Results and errors are reported by way of Broadcasts.
 */
public class Audio53347_PlaylistManager extends IntentService {

    /**
     * Static, so the playlist outlives each intent and this service instance while the process
     * lives. LOAD and EXPAND replace it; EXPAND and SAVE read it. It is not shared with other
     * manager classes.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand runs on the main thread while onHandleIntent runs on the
     * worker thread, and cancellation passes between the two.
     */
    private volatile PlaylistStatus status;
    private volatile PlaylistStorage storage; // For reading/writing saved playlists
    private volatile PlaylistBuilder expander; // for expanding playlists
    private volatile boolean cancelled;

    public Audio53347_PlaylistManager() {
        super("Audio53347_PlaylistManager");
        // This sets only the in-memory value. The stored preference keeps whatever was last
        // written until setStatus is called.
        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Retrieves the current playlist stored in memory
     * @return the current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Attempt to load a playlist from storage.
     * @param filename name of serialized playlist file to read from.
     * @param maxAgeMillis max number of milliseconds between current time and time when playlist is created for it to be considered "fresh".
     *                     A value of 0 or less disables the age check.
     * @return a Playlist object read in from storage or null if it could not be loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        // Kept in a field, not a local, so a CANCEL or onDestroy can mark the read in progress as
        // cancelled.
        this.storage = new PlaylistStorage();
        if (this.storage != null) {
            try {
                // Taken before the read, so the read's own duration is not counted in the age.
                long currentTimeMillis = System.currentTimeMillis();
                storage.readFromFile(this, filename);
                // A cancelled read returns null without touching the status, which stays at the
                // LOADING set by the caller; a failed read sets ERROR_LOADING.
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    // A negative age means the stored timestamp is ahead of the clock; it is
                    // treated as stale. With the default limit of 86400000, a playlist saved
                    // 90000000 ms ago is STALE and one saved 3600000 ms ago is FRESH.
                    long ageMillis = currentTimeMillis - storage.timestamp;

                    // Check age of the loaded playlist
                    if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = storage.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (storage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnfe) {
                // This catch must stay ahead of the IOException one. FileNotFoundException is its
                // subclass, and the reverse order does not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Static utility method for externally querying the last known status of the Playlist Manager
     * @param contextWrapper object wrapping a context instance to access the status shared preference
     * @return the current status (or last known status) of the Audio53347 Playlist Manager
     */
    static PlaylistStatus getStoredStatus(ContextWrapper contextWrapper) {
        // Default Status is UNKNOWN
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The file name must match the one in setStatus. The value survives the service, so it is
        // the last status written, not proof that work is running.
        SharedPreferences prefs = contextWrapper.getSharedPreferences("application.khassida.touba.com.Audio53347.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            // A missing key gives UNKNOWN. valueOf throws IllegalArgumentException for a stored
            // name that is no longer a PlaylistStatus constant, so renaming constants breaks
            // reading older values.
            String statusStr = prefs.contains("STATUS") ? prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()) : null;
            status = (statusStr != null ? PlaylistStatus.valueOf(statusStr) : PlaylistStatus.UNKNOWN);
        }
        return status;
    }

    /**
     * Sets the current playlist to be used by all playlist manager load/save operations
     * @param playlist the current playlist to be accessed in memory
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Attempt to save the playlist to storage.
     * @param playlist The Playlist object to be serialized
     * @param filename name of serialized playlist file to write to
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename falls through to the ERROR_SAVING path
        // below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so onStartCommand can reach it; onDestroy leaves it alone while
            // the status is SAVING.
            this.storage = new PlaylistStorage(playlist);
            if (this.storage != null) {
                try {
                    storage.writeToFile(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // Notify of 'PLAYLIST_SAVED' event
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("application.khassida.touba.com.Audio53347.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                    // Returning skips the error path, which an IOException reaches by falling
                    // through.
                    return;
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        // Set first because broadcastError and the PLAYLIST_NOT_LOADED broadcast read this field,
        // not the preference.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("application.khassida.touba.com.Audio53347.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so getStoredStatus already returns the new status
                // when a following broadcast arrives.
                editor.commit();
            }
        }
    }

    /**
     * Prepares a broadcast intent for signalling an error within the Playlist Manager.
     * Note: the value of this.status is put along with the broadcast.
     * @param filename an extra value to broadcast along with the current status of the Playlist Manager
     * @param playlistId an extra playlist id value to broadcast along with the current status of the Playlist Manager
     */
    private void broadcastError(String filename, String playlistId) {
        // Notify of 'ERROR' event
        Intent broadcastIntent = new Intent();
        // Callers set the status before calling this, since the STATUS extra comes from
        // this.status.
        broadcastIntent.setAction("application.khassida.touba.com.Audio53347.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(broadcastIntent);
    }

    /**
     * Returns true if the Playlist Manager service is currently EXPANDING;
     * @param contextWrapper object wrapping a context instance to access the status shared preference
     * @return true if the Playlist Manager service is currently EXPANDING;
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (getStoredStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if the Playlist Manager service is currently LOADING or EXPANDING
     * @param contextWrapper object wrapping a context instance to access the status shared preference
     * @return true if the Playlist manager is in the process of LOADING or EXPANDING
     * @see #isExpanding(android.content.ContextWrapper)
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStoredStatus(contextWrapper);
        // EXPANDING counts as loading here and as saving in isSaving.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if the Playlist Manager service is currently SAVING or EXPANDING
     * @param contextWrapper object wrapping a context instance to access the status shared preference
     * @return true if the Playlist manager is in the process of SAVING or EXPANDING
     * @see #isExpanding(android.content.ContextWrapper)
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStoredStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is not cancelled on destroy; reads and expansions are.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.storage != null) {
                if (this.storage.isPending() || this.storage.isRunning()) {
                    this.storage.state = TaskState.CANCELLED;
                }
            }
        }

        if (this.expander != null) {
            if (this.expander.isPending() || this.expander.isRunning()) {
                this.expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // The platform may pass null when restarting the service after its process was killed.
        if (workIntent == null) {
            return;
        }
        String action = workIntent.getAction();
        if ("application.khassida.touba.com.Audio53347.PlaylistManager.action.LOAD".equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = workIntent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME"); // retrieving the extra
            // Without the extra the freshness limit is 86400000 ms, one day. A value of 0 or less
            // turns the age check off.
            long maxAgeMillis = workIntent.getLongExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMillis);
            // Break out if cancelled
            if (this.cancelled || (this.storage != null && this.storage.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                // Cancellation is tested before the result, so it wins even when a playlist was
                // read. The expander is set only by an earlier EXPAND in this instance.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            else if (playlist != null) {
                if (playlist != null) {
                    // Notify of PLAYLIST_LOADED event
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("application.khassida.touba.com.Audio53347.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Stored before sending, so receivers calling getCurrentPlaylist see the new
                    // playlist.
                    setCurrentPlaylist(playlist); // set the current playlist in memory
                    broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                }
            }
            else {
                // Notify of 'PLAYLIST_NOT_LOADED' event (for UI)
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("application.khassida.touba.com.Audio53347.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The STATUS extra lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
                broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS", status.name());
                broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
            }
        }
        else if ("application.khassida.touba.com.Audio53347.PlaylistManager.action.EXPAND".equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = Audio53347_PlaylistManager.getCurrentPlaylist(); // get the current playlist from memory
            Playlist expandedPlaylist = null;
            String playlistId = null;
            if (playlist != null) {
                playlistId = playlist.getId();
                // Get Resources for Expanding the Playlist with
                int filesArrResId = workIntent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID", 0);
                // An absent resource ID extra gives 0, which getStringArray rejects with
                // Resources.NotFoundException, so all four IDs are needed.
                int titlesArrResId = workIntent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsArrResId = workIntent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesArrResId = workIntent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                // Get Extras for saving the expanded playlist after expanding
                String filename = workIntent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
                // A null filename passes this test; the later savePlaylist call then reports
                // ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && workIntent.getBooleanExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                // Break before starting the expansion process if cancelled
                if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                    return;
                }
                else {
                    // Expand the playlist using the string array resources
                    expandedPlaylist = null;
                    if (playlist != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            // Assigned to the field before building so a CANCEL arriving on the
                            // main thread can cancel the build.
                            this.expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesArrResId);

                                String[] titles = resources.getStringArray(titlesArrResId);

                                String[] descriptions = resources.getStringArray(descriptionsArrResId);

                                String[] trackTypes = resources.getStringArray(trackTypesArrResId);

                                expandedPlaylist = this.expander.inFolder(playlist.getFolderName()).with(playlist.getDescription()).with(playlist.getTrackType()).setCategory(playlist.getCategory()).addItems(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                }

                // Break if cancelled during expanding step
                if (this.expander != null && this.expander.isCancelled()) {
                    // Tested after building, so a cancel during the build takes precedence over a
                    // built playlist.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    if (expandedPlaylist != null) {
                        // Notify of 'PLAYLIST_EXPANDED' event
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("application.khassida.touba.com.Audio53347.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast, as in LOAD.
                        setCurrentPlaylist(expandedPlaylist); // store the expanded playlist
                        broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                        sendBroadcast(broadcastIntent);
                    }

                    // Runs after the EXPANDED broadcast; the status then moves on to SAVED or
                    // ERROR_SAVING.
                    if (saveAfterExpanding) {
                        this.savePlaylist(expandedPlaylist, filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        }
        else if ("application.khassida.touba.com.Audio53347.PlaylistManager.action.SAVE".equals(action)) {
            // Set here so isSaving reports true from the start; savePlaylist sets it again.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = Audio53347_PlaylistManager.getCurrentPlaylist();
            String filename = workIntent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
            savePlaylist(playlist, filename); // save the playlist stored in memory
        }
        else if ("application.khassida.touba.com.Audio53347.PlaylistManager.action.CANCEL".equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // This runs on the main thread while onHandleIntent may be busy with an earlier
            // intent, so the cancel takes effect without waiting in the queue.
            if ("application.khassida.touba.com.Audio53347.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;

                if (this.storage != null) {
                    this.storage.state = TaskState.CANCELLED;
                }

                if (this.expander != null) {
                    this.expander.cancel();
                }

                // stopSelf without a start ID stops the service even with later requests still
                // queued.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still queued for onHandleIntent, where CANCEL does
        // nothing more.
        return super.onStartCommand(intent, flags, startId);  // Default operation of onStartCommand
    }

}
