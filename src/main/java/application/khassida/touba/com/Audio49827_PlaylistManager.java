/*
 * Runs playlist work as an IntentService. LOAD, EXPAND and SAVE requests are handled one at a time
 * on a worker thread in onHandleIntent, while CANCEL is acted on at once in onStartCommand on the
 * main thread. The loaded or expanded playlist lives in a static field, which other components
 * read and replace through getPlaylist and setPlaylist. Each step writes a PlaylistStatus both to
 * a field and to shared preferences, so static helpers such as getStatus can check progress from
 * outside the service. Results go out as broadcasts that carry the file name, playlist id or
 * status as extras.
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

public class Audio49827_PlaylistManager extends IntentService {

    /**
     * Holds the storage task of the most recent load or save. Each call replaces it, and CANCEL
     * and onDestroy mark it cancelled.
     */
    private volatile PlaylistStorage playlistStorage; // volatile since can be set by one thread and read by another
    /**
     * Holds the builder of the most recent expansion. It is kept so CANCEL and onDestroy can stop
     * it, and so LOAD can see that it was cancelled.
     */
    private volatile PlaylistBuilder expander; // volatile since can be set by one thread and read by another
    /**
     * Set only by a CANCEL intent and never cleared here. After that, later LOAD and EXPAND
     * requests in this instance end as cancelled once they pass their input checks.
     */
    private volatile boolean cancelled; // volatile since can be set by one thread and read by another
    /**
     * Names the shared-preferences file that holds the STATUS key. getStatus reads it from any
     * context and setStatus writes it.
     */
    private static final String PREFS_SHARED_FILE = "application.khassida.touba.com.Audio49827.PlaylistManager";

    /**
     * Static, so it outlives one service instance. Successful loads and expansions replace it, as
     * does setPlaylist, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * The last status set in this instance. broadcastError and the not-loaded broadcast send its
     * name, so it must be set before those calls.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; // volatile since can be set by one thread and read by another


    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist stored in fileName, or null when it is stale, missing, failed or
     * cancelled, and leaves the reason in the status. A load that was cancelled without failing
     * sets no status here, so the caller's cancellation check has to handle that case.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;

        // Loads playlist from file
        playlistStorage = new PlaylistStorage();
        if (playlistStorage != null) {
            try {
                // The time is taken before the load, so the file's age is measured against the
                // request time and not against when reading finished.
                long currentTimeMillis = System.currentTimeMillis();
                playlistStorage.load(this, fileName);
                if (!playlistStorage.isCancelled() && !playlistStorage.hasFailed()) {
                    long playlistAge = currentTimeMillis - playlistStorage.timestamp;
                    // A maxAgeMillis of zero or less turns the age check off. A negative age means
                    // the stored timestamp lies in the future, and that also counts as stale.
                    // Example: with a max age of 86,400,000 ms, a timestamp 90,000,000 ms old
                    // gives STALE and a null result.
                    if (maxAgeMillis > 0 && (playlistAge < 0 || playlistAge > maxAgeMillis))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        playlist = playlistStorage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStorage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException io) {
                io.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status from shared preferences, so it works from any component and not just this
     * service. A missing key gives UNKNOWN. A stored name must match a PlaylistStatus constant,
     * since valueOf throws on any other.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_SHARED_FILE, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            String statusName = sharedPreferences.contains("STATUS") ? sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()) : null;
            status = statusName != null ? PlaylistStatus.valueOf(statusName) : PlaylistStatus.UNKNOWN;
        }
        return status;
    }

    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist to fileName and broadcasts PLAYLIST_SAVED. A null playlist, a null or
     * empty name, or an IOException all fall through to ERROR_SAVING and an error broadcast with
     * the file name.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            // Write the playlist to a file
            setStatus(PlaylistStatus.SAVING);
            playlistStorage = new PlaylistStorage(playlist);
            if (playlistStorage == null)
                return;
            try {
                playlistStorage.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                Intent playlistSaveIntent = new Intent();
                playlistSaveIntent.setAction("application.khassida.touba.com.Audio49827.PlaylistManager.broadcast.PLAYLIST_SAVED");
                playlistSaveIntent.addCategory(Intent.CATEGORY_DEFAULT);
                playlistSaveIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(playlistSaveIntent);
                // Returning here lets the success path skip the error handling below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Handle errors
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Updates the field first, so broadcasts that follow read the new value, then persists it.
     * commit writes synchronously, so a getStatus call made after this returns sees the new
     * status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // Save the status in a shared preferences
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_SHARED_FILE, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the ERROR broadcast with the current status name, which tells receivers which step
     * failed. The file name and playlist id are added only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent playlistErrorIntent = new Intent();
        playlistErrorIntent.setAction("application.khassida.touba.com.Audio49827.PlaylistManager.broadcast.ERROR");
        playlistErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistErrorIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null)
            playlistErrorIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", fileName);
        if (playlistId != null)
            playlistErrorIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(playlistErrorIntent);
    }

    /**
     * Reads the persisted status, so callers can ask while the service is busy on its worker
     * thread.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /** True while a load or an expansion is under way; the screen then waits for its broadcast. */
    static boolean isLoaded(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        return (playlistStatus == PlaylistStatus.LOADING
                || playlistStatus == PlaylistStatus.EXPANDING);
    }

    /** True while a save or an expansion (which may save) is under way. */
    static boolean isSaved(ContextWrapper context) {
        PlaylistStatus playlistStatus = getStatus(context);
        return (playlistStatus == PlaylistStatus.SAVING
                || playlistStatus == PlaylistStatus.EXPANDING);
    }

    public Audio49827_PlaylistManager() {
        super("Audio49827_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The storage task is not marked cancelled while the status is SAVING. Otherwise a pending
        // or running storage task is marked cancelled, and a pending or running expander is
        // cancelled in every case.
        if (status != PlaylistStatus.SAVING
                && playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning()))
            playlistStorage.state = TaskState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * Handles one queued intent at a time on the worker thread. CANCEL and any unknown action do
     * nothing here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("application.khassida.touba.com.Audio49827.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted before any check, so outside callers see a load under way.
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
                // Without this extra, a file older than 86,400,000 ms (one day) counts as stale.
                final long maxAgeMillis = intent.getLongExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                // Loads playlist from file
                Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                // Checks the service flag as well as both tasks, because a CANCEL may mark them
                // while loadPlaylist runs. This also turns a cancelled load that set no status
                // into CANCELLED_LOADING.
                if (cancelled || ((playlistStorage != null && playlistStorage.isCancelled())
                        || (expander != null && expander.isCancelled()))) { // if loading was cancelled
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                // On success the status stays as loadPlaylist set it. The playlist replaces
                // currentPlaylist before the broadcast, so receivers can fetch it with
                // getPlaylist.
                if (playlist != null) {
                    if (playlist != null) {
                        Intent playlistLoadedIntent = new Intent();
                        playlistLoadedIntent.setAction("application.khassida.touba.com.Audio49827.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        playlistLoadedIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(playlistLoadedIntent);
                    }
                } else { // playlist not loaded
                    // The broadcast carries the status left by loadPlaylist, such as STALE,
                    // NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing was loaded.
                    Intent playlistNotLoadedIntent = new Intent();
                    playlistNotLoadedIntent.setAction("application.khassida.touba.com.Audio49827.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    playlistNotLoadedIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS", status.name());
                    playlistNotLoadedIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(playlistNotLoadedIntent);
                }
            } else if ("application.khassida.touba.com.Audio49827.PlaylistManager.action.EXPAND".equals(action)) {
                // Expansion needs a playlist already in currentPlaylist. It builds a new one with
                // the same id and name, copies the description, category, tracks and artwork, then
                // appends tracks from four string-array resources.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Resources resources = null;
                // Read once into a local, so the rest of the expansion works on one playlist even
                // if currentPlaylist is replaced meanwhile.
                Playlist originalPlaylist = currentPlaylist;
                if (originalPlaylist != null) {
                    String playlistId = originalPlaylist.getId(); // id of the original playlist
                    // Each resource id is 0 when its extra is missing.
                    int filesResId = intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
                    // Saving is asked for only when the flag is set and the name is not the empty
                    // string. A null name still passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    if (cancelled) { // if playlist manager is cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.getId());
                        return;
                    } else if (originalPlaylist != null) {
                        resources = getResources();
                        if (resources != null) {
                            // Stored in the field before building, so a CANCEL arriving on the
                            // main thread can cancel it mid-build.
                            expander = new PlaylistBuilder(originalPlaylist.getId(), originalPlaylist.getName()); // takes over current loaded playlist
                            if (expander != null) {
                                String[] fileStrings = resources.getStringArray(filesResId);
                                String[] titleStrings = resources.getStringArray(titlesResId);
                                String[] descriptionStrings = resources.getStringArray(descriptionsResId);
                                String[] trackTypeStrings = resources.getStringArray(trackTypesResId);
                                playlist = expander.setDescription(originalPlaylist.getDescription())
                                        .setCategory(originalPlaylist.getCategory())
                                        .setTracks(originalPlaylist.getTracks())
                                        .setArtwork(originalPlaylist.getArtwork())
                                        .addTracks(fileStrings, titleStrings, descriptionStrings, trackTypeStrings)
                                        .build();
                            }
                        }
                    }
                    // A cancel during the build is checked before the result is used. The built
                    // playlist is then dropped and currentPlaylist keeps the original.
                    if (expander != null && expander.isCancelled()) { // if the expansion was cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    else if (playlist != null) {
                        // Receivers get the new playlist's id. With saveAfterExpanding set, the
                        // status then moves on through SAVING to SAVED or ERROR_SAVING, and a
                        // PLAYLIST_SAVED or error broadcast follows.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction("application.khassida.touba.com.Audio49827.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            playlistExpandedIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(playlistExpandedIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, fileName);
                        }
                    }
                    else { // expanding failed
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                } else { // no playlist loaded
                    // No playlist is loaded, so the error broadcast carries neither a file name
                    // nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            } else if ("application.khassida.touba.com.Audio49827.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever currentPlaylist holds. savePlaylist rejects a null playlist or a
                // missing name.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String fileName = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, fileName);
            } else if ("application.khassida.touba.com.Audio49827.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("application.khassida.touba.com.Audio49827.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistStorage != null)
                    playlistStorage.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        // The CANCEL intent is still handed to super, so it is queued too and reaches
        // onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
