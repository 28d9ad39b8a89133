/*
 * Handles playlist load, expand and save requests one queued intent at a time on the IntentService
 * worker thread, and reports each outcome by broadcast. LOAD reads a stored playlist and, if it is
 * not older than the allowed age, makes it the static current playlist. EXPAND builds a new
 * playlist from the current one plus tracks from four string-array resources and replaces it, and
 * can then save it. SAVE writes the current playlist to a named file, so EXPAND and SAVE rely on
 * an earlier LOAD or setCurrentPlaylist. Each status change goes through setStatus, which persists
 * it in private SharedPreferences so static helpers can query it, and CANCEL is acted on in
 * onStartCommand before it is queued.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio53248_PlaylistManager extends IntentService {
    /**
     * Last status passed to setStatus; volatile because the worker thread writes it while
     * onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status;
    /**
     * Storage task of the latest load or save, replaced on each call and kept so onStartCommand
     * and onDestroy can mark it CANCELLED.
     */
    private volatile PlaylistStorage storage;
    /**
     * Builder of the latest EXPAND; it stays set after the expand ends, so a later LOAD in this
     * instance also checks whether it was cancelled.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set by a CANCEL intent and never cleared in this instance, so a later LOAD reports
     * CANCELLED_LOADING and a later EXPAND with a current playlist reports CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives this service instance; it is the only hand-off between LOAD, EXPAND
     * and SAVE.
     */
    private static Playlist currentPlaylist;

    public Audio53248_PlaylistManager() {
        super("Audio53248_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Returns the playlist only when loading neither failed nor was cancelled and the stored
     * timestamp is within maxAge; otherwise returns null with status STALE, NOT_FOUND or
     * ERROR_LOADING, or with the status unchanged if the task ended cancelled or failed.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        storage = new PlaylistStorage();

        if (storage != null) {
            try {
                // Taking the time before load means the time spent loading does not add to the
                // age.
                long starting = System.currentTimeMillis();
                storage.load(this, filename);

                // Only pick up a playlist if loading was neither cancelled nor failed
                if (!(storage.isCancelled()|| storage.isFailed())) {
                    long age = starting - storage.timestamp;
                    // Example: starting 10000 and timestamp 4000 give age 6000, so maxAge 5000
                    // yields STALE while maxAge 0 or less accepts any age; a timestamp after
                    // starting gives a negative age and is also STALE.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty filename, otherwise sets ERROR_SAVING and sends
     * the error broadcast; success sets SAVED and broadcasts PLAYLIST_SAVED with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename ) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStorage(playlist);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent report = new Intent();
                    report.setAction("application.khassida.touba.com.Audio53248.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    report.addCategory(Intent.CATEGORY_DEFAULT);
                    report.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(report);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
        else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit writes synchronously, so a readStatus right after sees the new value; call this
     * before broadcastError, which reads this.status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sp = getSharedPreferences("application.khassida.touba.com.Audio53248.PlaylistManager", MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }


    /**
     * The error broadcast always carries the current status name; filename and playlist id extras
     * are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("application.khassida.touba.com.Audio53248.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            intent.putExtra("application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

   static Playlist getCurrentPlaylist() {
         return currentPlaylist;
    }

    /**
     * Lets other components seed the playlist that EXPAND and SAVE work on without a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the same preferences file setStatus writes and returns UNKNOWN when no status has been
     * stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sp = context.getSharedPreferences(
                "application.khassida.touba.com.Audio53248.PlaylistManager", MODE_PRIVATE);

        if (sp != null && sp.contains("STATUS")) {
            String statusString = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusString);
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading here and as saving in isSaving.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        /** The Save command should not be canceled once issued */
        if (status != PlaylistStatus.SAVING) {
            // The storage task is cancelled by setting its state field directly.
            if (storage != null) {
                if (storage.isPending() || storage.isRunning()) {
                    storage.state = TaskState.CANCELLED;
                }
            }
        }
        // The builder is cancelled whatever the status, unlike the storage task.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Becomes true only in EXPAND, when the intent asks to save the result.
        boolean saveAfterExpanding = false;

        if (workIntent != null) {
            // Gets the data containing the Intent name
            String action = workIntent.getAction();

            if ("application.khassida.touba.com.Audio53248.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                String filename = workIntent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
                // Default maximum age is 86400000 ms, that is 24 hours.
                long maxAgeMillis = workIntent.getLongExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                Playlist playlist = null;

                if (filename == null || "".equals( filename )) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMillis);

                    // cancelled covers a CANCEL that arrived during the load, the storage check
                    // covers the task's own state, and the expander check covers a cancelled
                    // earlier EXPAND.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent report = new Intent();
                            report.setAction("application.khassida.touba.com.Audio53248.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            report.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced only on a successful load.
                            currentPlaylist = playlist;
                            report.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(report);
                        }
                    } else {
                        Intent report = new Intent();
                        report.setAction("application.khassida.touba.com.Audio53248.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        report.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status extra gives the reason, for example STALE or NOT_FOUND as
                        // left by loadPlaylist.
                        report.putExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS", status.name());
                        report.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(report);
                    }
                }
            } else if ("application.khassida.touba.com.Audio53248.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;

                // EXPAND works on the current playlist; without one it ends with ERROR_EXPANDING
                // and no playlist id.
                Playlist playlistBase = currentPlaylist;
                String playlistId = null;

                if (playlistBase != null) {
                    playlistId = playlistBase.getId();
                    Resources resources = null;
                    // Each id defaults to 0 and must name a string-array resource for the
                    // getStringArray calls below.
                    int filesResourceId = workIntent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID",0);
                    int titlesResourceId = workIntent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResourceId = workIntent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResourceId = workIntent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID",0);

                    String filenameExpanded = workIntent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
                    // A null filename also passes this check, so the later savePlaylist call
                    // reports ERROR_SAVING.
                    if (!"".equals(filenameExpanded)) {
                        saveAfterExpanding = workIntent.getBooleanExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // A cancel before building returns at once, skipping the build and every later
                    // broadcast.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistBase.getId());
                        return;
                    } else {
                        if (playlistBase != null) {
                            resources = getResources();
                            if (resources != null) {

                                // The new playlist keeps the base id and name, copies its
                                // description, category, source and tracks, then appends the
                                // tracks read from resources.
                                expander = new PlaylistBuilder(playlistBase.getId(), playlistBase.getName());
                                if (expander != null) {

                                    String[] audioFiles = resources.getStringArray(filesResourceId);
                                    String[] titles = resources.getStringArray(titlesResourceId);
                                    String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResourceId);

                                    playlist = expander
                                            .withDescription(playlistBase.getDescription())
                                            .withCategory(playlistBase.getCategory())
                                            .withSource(playlistBase.getSource())
                                            .withTracks(playlistBase.getTracks())
                                            .addTracks(audioFiles, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }

                    // Cancellation is checked first, so a cancelled build reports
                    // CANCELLED_EXPANDING even if it returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistId);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent report = new Intent();
                            report.setAction("application.khassida.touba.com.Audio53248.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            report.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            report.putExtra("application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(report);
                        }
                        // Saving runs after the EXPANDED broadcast, moving the status to SAVING
                        // and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filenameExpanded);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String) null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                }
            } else if ("application.khassida.touba.com.Audio53248.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever the current playlist holds; if it is null, savePlaylist sets
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = workIntent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("application.khassida.touba.com.Audio53248.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so a CANCEL
            // reaches a task still running on the worker; the intent still goes to super and later
            // hits the empty CANCEL branch.
            if ("application.khassida.touba.com.Audio53248.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (storage != null)  storage.state = TaskState.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
