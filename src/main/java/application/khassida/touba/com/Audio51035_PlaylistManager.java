/*
 * An IntentService that loads a playlist from a file, rebuilds it from string-array resources, and
 * saves it, handling requests one at a time on a worker thread. The current status is kept in a
 * field and also persisted in SharedPreferences, where the static helpers read it back for other
 * components. The loaded or rebuilt playlist sits in a static field that later EXPAND and SAVE
 * requests use, so LOAD is normally sent first. Results go out as broadcasts in category DEFAULT,
 * and each failure or cancellation is sent through broadcastError.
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

/******************************************************************************
 * PlaylistManager                                                            *
 * ----------------                                                           *
 *                                                                            *
 * This class handles background tasks requested by other components.        *
 *                                                                            *
 * Background tasks:                                                          *
 * - Load a Playlist Object from a file.                                      *
 * - Expand a Playlist Object from the current Playlist.                      *
 * - Save a Playlist Object to a file.                                        *
 *                                                                            *
 * When a background task completes, it notifies other components by          *
 * broadcasting selected Intents.                                             *
 *                                                                            *
 ******************************************************************************/

public class Audio51035_PlaylistManager extends IntentService {
    // Playlist status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Currently loaded Playlist Object
    private static Playlist currentPlaylist;
    // Tasks currently loading/saving and expanding a Playlist Object
    private volatile PlaylistStorage playlistFile;
    /**
     * Volatile since the worker thread sets it and the main thread, in onStartCommand and
     * onDestroy, reads it to cancel the build.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Only a CANCEL request sets this, and nothing resets it, so each later LOAD or EXPAND handled
     * by this instance reports cancellation.
     */
    private volatile boolean cancelled; // overall cancellation state

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * On teardown, unfinished loading and expanding are asked to stop, while a save in progress is
     * allowed to complete.
     */
    @Override
    public void onDestroy() {
        // cannot cancel SAVING
        if (status != PlaylistStatus.SAVING && playlistFile != null
                && (playlistFile.isPending() || playlistFile.isRunning())) {
            // The cancel request is a direct write to the task's state, which the LOAD branch
            // detects through isCancelled() and turns into CANCELLED_LOADING.
            playlistFile.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    // Service that loads, expands, and saves a Playlist Object
    public Audio51035_PlaylistManager() {
        // The superclass gives its worker thread this name.
        super("Audio51035_PlaylistManager");
    }

    /**
     * Called on one worker thread per request in arrival order, so the branches never run at the
     * same time; each sets its starting status first.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("application.khassida.touba.com.Audio51035.PlaylistManager.action.LOAD".equals(action)) {
                // LOAD PLAYLIST
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
                final long oldestAllowedTimestamp = intent.getLongExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                Playlist freshPlaylist = null;
                // Without a filename the request fails immediately with ERROR_LOADING, and storage
                // is never opened.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    freshPlaylist = loadPlaylist(filename, oldestAllowedTimestamp);
                    // If any cancellation is seen, a successfully read playlist is discarded and
                    // currentPlaylist stays as it was.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (freshPlaylist != null) {
                            // success
                            if (freshPlaylist != null) {
                                // broadcast PLAYLIST_LOADED(filename)
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("application.khassida.touba.com.Audio51035.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Assigned before sendBroadcast, so receivers reading
                                // getCurrentPlaylist get the freshly loaded playlist.
                                currentPlaylist = freshPlaylist;
                                broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else { // (freshPlaylist == null)
                            // broadcast PLAYLIST_NOT_LOADED(filename)
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("application.khassida.touba.com.Audio51035.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Passes on the reason set by loadPlaylist, such as NOT_FOUND or
                            // STALE; a failure reported without an exception leaves LOADING here.
                            broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if ("application.khassida.touba.com.Audio51035.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND PLAYLIST
                setStatus(PlaylistStatus.EXPANDING);
                Playlist freshPlaylist = null;
                String playlistId = null;
                // Taken once so the rest of the request works on one playlist even if the static
                // field changes.
                final Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    playlistId = sourcePlaylist.getId();
                    // Callers must supply all four ids; an absent extra yields 0, which
                    // getStringArray cannot resolve.
                    final int filesResId =
                            intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId =
                            intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int artistsResId =
                            intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId =
                            intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename =
                            intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
                    // When the filename extra is absent, this can still be true, and savePlaylist
                    // then ends with ERROR_SAVING.
                    final boolean saveIt = 
                        !("".equals(filename)) &&
                        intent.getBooleanExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A prior CANCEL aborts the expansion before the builder is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        return;
                    } else if (sourcePlaylist != null) {
                        // check resources for null
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field so that a CANCEL or onDestroy can reach the
                            // running build.
                            expander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getName());
                            if (expander != null)
                                freshPlaylist = expander
                                .setDescription(sourcePlaylist.getDescription())
                                .setCategory(sourcePlaylist.getCategory())
                                .setArtwork(sourcePlaylist.getArtwork())
                                .setOptions(sourcePlaylist.getOptions())
                                .addTracks(resources.getStringArray(filesResId),
                                        resources.getStringArray(titlesResId),
                                        resources.getStringArray(artistsResId),
                                        resources.getStringArray(trackTypesResId))
                                .build();
                        }
                    }
                    // Cancellation is checked before the result, so a cancelled build never
                    // replaces currentPlaylist.
                    if (expander != null && expander.isCancelled()) {
                        // EXPANDING cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (freshPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (freshPlaylist != null) {
                            // broadcast PLAYLIST_EXPANDED(playlistId)
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("application.khassida.touba.com.Audio51035.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // As in LOAD, the static playlist changes before the broadcast is
                            // sent.
                            currentPlaylist = freshPlaylist;
                            broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID",
                                    freshPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Runs after the EXPANDED broadcast, moving the status through SAVING to
                        // SAVED or ERROR_SAVING.
                        if (saveIt) {
                            savePlaylist(freshPlaylist, filename);
                        }
                    } else {
                        // EXPANSION failed
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // (currentPlaylist == null)
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("application.khassida.touba.com.Audio51035.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE PLAYLIST
                setStatus(PlaylistStatus.SAVING);
                // Uses the playlist last set by LOAD or EXPAND; if none is set, savePlaylist
                // reports ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("application.khassida.touba.com.Audio51035.PlaylistManager.action.CANCEL".equals(action)) {
                // CANCEL PLAYLIST WORK
                // See onStartCommand for processing of this action
            }
        }
    }

    /**
     * These read the stored status, so they work from any component without a reference to the
     * service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Gives UNKNOWN if the key was never written; values are always written from name(), so
     * valueOf accepts them.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                context.getSharedPreferences("application.khassida.touba.com.Audio51035.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(
                    prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * Runs on the main thread as each request arrives, ahead of the queue, so a CANCEL reaches the
     * task that is running now.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null
                && "application.khassida.touba.com.Audio51035.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // CANCEL PLAYLIST WORK
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = TaskState.CANCELLED; // signal cancellation request
            }
            // cancelled results will be null
            if (expander != null) {
                expander.cancel();
            }
            // Ends the service after queued work finishes, and onDestroy then cancels whatever is
            // still pending.
            this.stopSelf();
        }
        // The superclass still queues the CANCEL intent, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Static, so it is shared across service instances and callers, with no locking.
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    /**
     * Sets both the field used by broadcasts and the persisted value used by readStatus.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs =
                getSharedPreferences("application.khassida.touba.com.Audio51035.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit() is synchronous, so the stored status is current before any later
                // broadcast is sent.
                editor.commit();
            }
        }
    }

    /**
     * Produces a playlist only for an uncancelled, successful load of a file within the age limit;
     * otherwise it returns null with the reason in the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistFile = new PlaylistStorage(); // empty Playlist to load with data saved to filename
        if (playlistFile != null) {
            try {
                // Read before loading, so the age is relative to the start of the request.
                long now = System.currentTimeMillis();
                playlistFile.load(Audio51035_PlaylistManager.this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long age = now - playlistFile.timestamp;
                    // Example: limit 86400000 ms and a file written 90000000 ms ago gives an age
                    // over the limit, so the result is STALE and null; a limit of 0 accepts it.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = playlistFile.getPlaylist(Audio51035_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                    } else { // file is old; treat as if there is no file
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException notfex) {
                // Kept separate from other I/O errors so NOT_FOUND reaches receivers.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Checks the inputs, writes the file, and then broadcasts either PLAYLIST_SAVED or ERROR along
     * with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Overwrites the field that held any loading task; with the status set to SAVING,
            // onDestroy leaves this save alone.
            playlistFile = new PlaylistStorage(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(Audio51035_PlaylistManager.this, filename);
                setStatus(PlaylistStatus.SAVED);
                // broadcast PLAYLIST_SAVED(filename)
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("application.khassida.touba.com.Audio51035.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        } 
    }

    /**
     * Reads the status field, so callers must set the error status first; the filename and id
     * extras appear only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        // broadcast ERROR(status, filename, playlistId)
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("application.khassida.touba.com.Audio51035.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcastIntent);
    }
}
