/*
 * Runs playlist load, expand and save requests as an IntentService: queued intents are handled one
 * at a time on a worker thread, while CANCEL is acted on at once in onStartCommand on the main
 * thread. LOAD reads a file through PlaylistStorage and rejects it when it is older than a maximum
 * age. EXPAND rebuilds the current playlist through PlaylistBuilder, adding tracks from
 * string-array resources, and SAVE writes the current playlist to a file. Each outcome is kept in
 * the static currentPlaylist, written as a status name to shared preferences for the static is*
 * helpers, and announced by broadcast intents. Cancellation passes between the two threads through
 * volatile fields.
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

public class Audio49900_PlaylistManager extends IntentService {

    /**
     * Replaced by each load or save. onStartCommand and onDestroy mark it CANCELLED, and
     * loadPlaylist and the LOAD branch then see that through isCancelled.
     */
    private volatile PlaylistStorage playlistStorage; // volatile since can be set by one thread and read by another
    /**
     * Set by each EXPAND and kept afterwards. onStartCommand or onDestroy call cancel() on it, and
     * the LOAD and EXPAND branches check isCancelled on it.
     */
    private volatile PlaylistBuilder expander; // volatile since can be set by one thread and read by another
    /**
     * Set only by a CANCEL intent in onStartCommand, and nothing here clears it. For the rest of
     * this service instance, every LOAD therefore reports CANCELLED_LOADING, and every EXPAND with
     * a current playlist reports CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled; // volatile since can be set by one thread and read by another
    /**
     * Name of the private preferences file that holds the last status under the key "STATUS".
     * setStatus writes it and readStatus reads it.
     */
    private static final String PREFS_SHARED_FILE = "application.khassida.touba.com.Audio49900.PlaylistManager";

    /**
     * Static, so it outlives the service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist. LOAD and EXPAND replace it on success, and EXPAND
     * and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * In-memory copy of the last status set here. broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast report it, and onDestroy reads it to leave a save in progress alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; // volatile since can be set by one thread and read by another


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when storage loaded it without cancel or failure and it is no
     * older than maxAgeMillis; otherwise it returns null and leaves the reason in status. A
     * maxAgeMillis of zero or less turns the age check off. With the 86400000 ms default, a file
     * stamped 90000000 ms before the call is STALE. A file stamped in the future gives a negative
     * age and is STALE too.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;

        // Loads playlist from file
        playlistStorage = new PlaylistStorage();
        if (playlistStorage != null) {
            try {
                // The clock is read before load, so the age is measured from the start of the
                // request rather than after a slow read.
                long currentTimeMillis = System.currentTimeMillis();
                playlistStorage.load(this, fileName);
                // On cancel, or on failure without an exception, no status is set here, so the
                // caller's LOADING stays as the reported status.
                if (!playlistStorage.isCancelled() && !playlistStorage.hasFailed()) {
                    long playlistAge = currentTimeMillis - playlistStorage.timestamp;
                    if (maxAgeMillis > 0 && (playlistAge < 0 || playlistAge > maxAgeMillis))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        playlist = playlistStorage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fe) {
                // FileNotFoundException is a subclass of IOException, so this handler must stay
                // before the general one to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException io) {
                io.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status persisted by setStatus using any context, so other components can check
     * progress without talking to the service. No saved value gives UNKNOWN. A stored name that is
     * not a PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_SHARED_FILE, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            String statusName = sharedPreferences.contains("STATUS") ? sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()) : null;
            status = statusName != null ? PlaylistStatus.valueOf(statusName) : PlaylistStatus.UNKNOWN;
        }
        return status;
    }

    /**
     * Installs the playlist that a later EXPAND or SAVE will work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves only a non-null playlist to a non-empty file name. Success sets SAVED and broadcasts
     * PLAYLIST_SAVED with the file name. Bad arguments or an IOException fall through to
     * ERROR_SAVING and an error broadcast.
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
                playlistSaveIntent.setAction("application.khassida.touba.com.Audio49900.PlaylistManager.broadcast.PLAYLIST_SAVED");
                playlistSaveIntent.addCategory(Intent.CATEGORY_DEFAULT);
                playlistSaveIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(playlistSaveIntent);
                // This return skips the error handling below, which every other path through the
                // method reaches.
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
     * Updates both the field and the preferences entry. commit writes synchronously, so a
     * readStatus call made after this returns sees the new value. Callers set the status before
     * broadcastError because that broadcast reads it.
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
     * Sends the ERROR broadcast carrying the current status. The file name and playlist id extras
     * are added only when non-null, so receivers must treat them as optional.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent playlistErrorIntent = new Intent();
        playlistErrorIntent.setAction("application.khassida.touba.com.Audio49900.PlaylistManager.broadcast.ERROR");
        playlistErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistErrorIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null)
            playlistErrorIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", fileName);
        if (playlistId != null)
            playlistErrorIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(playlistErrorIntent);
    }

    /**
     * These helpers read the persisted status rather than the field, so code outside the service
     * can poll it with only a context.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return (playlistStatus == PlaylistStatus.LOADING
                || playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return (playlistStatus == PlaylistStatus.SAVING
                || playlistStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * The name passed to super names the worker thread that runs onHandleIntent.
     */
    public Audio49900_PlaylistManager() {
        super("Audio49900_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Storage is not marked cancelled while the status is SAVING. Otherwise a pending or
        // running storage task, and likewise the expander, are cancelled before the service is
        // torn down.
        if (status != PlaylistStatus.SAVING
                && playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning()))
            playlistStorage.state = TaskState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time, and dispatches on the action string. Each
     * branch first sets a starting status, then reports its outcome through broadcasts.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("application.khassida.touba.com.Audio49900.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
                // A missing MAX_AGE_MILLISECS extra defaults to 86400000 ms, one day. Passing 0 or
                // less disables the age check in loadPlaylist.
                final long maxAgeMillis = intent.getLongExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty name is rejected before any storage is created.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                // Loads playlist from file
                Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                // Cancellation is checked after the load returns, because a CANCEL can arrive from
                // onStartCommand on the main thread while loadPlaylist runs. A playlist loaded
                // meanwhile is discarded and not installed.
                if (cancelled || ((playlistStorage != null && playlistStorage.isCancelled())
                        || (expander != null && expander.isCancelled()))) { // if loading was cancelled
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                if (playlist != null) {
                    if (playlist != null) {
                        Intent playlistLoadedIntent = new Intent();
                        playlistLoadedIntent.setAction("application.khassida.touba.com.Audio49900.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is set before the broadcast, so receivers calling
                        // getCurrentPlaylist see the new playlist.
                        currentPlaylist = playlist;
                        playlistLoadedIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(playlistLoadedIntent);
                    }
                } else { // playlist not loaded
                    // The STATUS extra tells why nothing loaded: STALE, NOT_FOUND, ERROR_LOADING,
                    // or still LOADING when storage failed without an exception.
                    Intent playlistNotLoadedIntent = new Intent();
                    playlistNotLoadedIntent.setAction("application.khassida.touba.com.Audio49900.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    playlistNotLoadedIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS", status.name());
                    playlistNotLoadedIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(playlistNotLoadedIntent);
                }
            } else if ("application.khassida.touba.com.Audio49900.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND needs a current playlist from an earlier LOAD or setCurrentPlaylist.
                // Without one it ends at ERROR_EXPANDING with no id extra.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Resources resources = null;
                Playlist originalPlaylist = currentPlaylist;
                if (originalPlaylist != null) {
                    String playlistId = originalPlaylist.getId(); // id of the original playlist
                    // The four resource ids name parallel string arrays of files, titles,
                    // descriptions and track types. A missing extra defaults to 0, which is never
                    // a valid resource id, so getStringArray would throw
                    // Resources.NotFoundException; callers must supply all four.
                    int filesResId = intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
                    // Only an empty name turns saving off here. A null name with the flag set
                    // still reaches savePlaylist, which then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    if (cancelled) { // if playlist manager is cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.getId());
                        return;
                    } else if (originalPlaylist != null) {
                        resources = getResources();
                        if (resources != null) {
                            // The builder keeps the original id and name, so the expanded playlist
                            // replaces the original under the same id.
                            expander = new PlaylistBuilder(originalPlaylist.getId(), originalPlaylist.getName()); // takes over current loaded playlist
                            if (expander != null) {
                                String[] fileStrings = resources.getStringArray(filesResId);
                                String[] titleStrings = resources.getStringArray(titlesResId);
                                String[] descriptionStrings = resources.getStringArray(descriptionsResId);
                                String[] trackTypeStrings = resources.getStringArray(trackTypesResId);
                                // Description, category, existing tracks and artwork are copied
                                // first. The resource tracks are then appended with addTracks
                                // before build.
                                playlist = expander.setDescription(originalPlaylist.getDescription())
                                        .setCategory(originalPlaylist.getCategory())
                                        .setTracks(originalPlaylist.getTracks())
                                        .setArtwork(originalPlaylist.getArtwork())
                                        .addTracks(fileStrings, titleStrings, descriptionStrings, trackTypeStrings)
                                        .build();
                            }
                        }
                    }
                    // The expander is checked here because a CANCEL may arrive from the main
                    // thread while the builder runs.
                    if (expander != null && expander.isCancelled()) { // if the expansion was cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    else if (playlist != null) {
                        // EXPANDED is set and broadcast before any save, so listeners see the
                        // expanded playlist first. Saving then moves the status on to SAVED or
                        // ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction("application.khassida.touba.com.Audio49900.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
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
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            } else if ("application.khassida.touba.com.Audio49900.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again. A null current playlist or an empty file name
                // ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String fileName = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, fileName);
            } else if ("application.khassida.touba.com.Audio49900.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL takes effect while the worker
     * may still be busy in onHandleIntent; the volatile fields make the flags visible there. The
     * intent still goes to super, which queues it, and the queued CANCEL does nothing in
     * onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("application.khassida.touba.com.Audio49900.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistStorage != null)
                    playlistStorage.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
