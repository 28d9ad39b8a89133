/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while CANCEL requests are acted on at once from onStartCommand on the main thread. Progress
 * moves through the status field, which setStatus mirrors into shared preferences so other
 * components can poll it through readStatus and the isX helpers. Results reach other components as
 * broadcasts, and the playlist itself is shared through the static currentPlaylist. Each
 * successful load or expand replaces it, and save writes it out. The expander and playlistFile
 * fields hold the task in progress so a cancel or onDestroy can stop it from another thread.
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
public class Audio50705_PlaylistManager extends IntentService {
    /**
     * The name passed to IntentService is used to name its worker thread.
     */
    public Audio50705_PlaylistManager() {
        super("Audio50705_PlaylistManager");
    }

    /**
     * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Holds the most recent storage task, either a load from loadPlaylist or a write from
     * savePlaylist, so cancellation reaches whichever one is current.
     */
    private volatile PlaylistStorage playlistFile;

    /**
     * Indicates whether the client wants to stop loading. Should only allow to
     * stop while loading, and not saving.
     */
    private volatile boolean cancelRequested;

    /**
     * Current state of the operation.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel takes
        // effect even while onHandleIntent is busy with an earlier request.
        if (intent != null &&
                "application.khassida.touba.com.Audio50705.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // onHandleIntent checks this flag after a load returns and before an expand starts.
            cancelRequested = true;
            if (playlistFile != null) {
                playlistFile.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The intent is still queued, so CANCEL also reaches onHandleIntent later, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        // Cancel any running process if the service is being stopped
        // (without receiving a save playlist intent)
        if (status != PlaylistStatus.SAVING && playlistFile != null &&
                (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * The current master playlist. This static instance is used to make
     * the playlist available to all application components. We don't have a pointer
     * to the service instance itself, so cannot access the playlist from there.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Returns null until a load, an expand or setCurrentPlaylist has stored a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads the playlist, given a filename.
     * @return the playlist, or null if it was not loaded
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // The result stays null unless the header is read, the age check passes and readPlaylist
        // returns without throwing.
        Playlist playlist = null;
        // Stored in the field before reading so a cancel from the main thread can mark this task
        // cancelled mid-read.
        playlistFile = new PlaylistStorage();
        if (playlistFile != null) {

            try {
                // Check that the playlist is fresh enough
                long now = System.currentTimeMillis();
                // now is taken before the header read, so time spent reading does not count toward
                // the age.
                playlistFile.readHeader(this, filename);
                // If the header read was cancelled or failed without throwing, status stays at
                // what the caller set and null is returned.
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    long age = now - playlistFile.timestamp;
                    // maxAge of zero or less turns the check off; with the one-day default, a
                    // timestamp 172800000 ms old gives age above 86400000 and status STALE, and a
                    // timestamp in the future gives a negative age and is also STALE.
                    if (maxAge > 0L &&
                            (age < 0L || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.readPlaylist(this);

                        // FRESH is set only after readPlaylist returns; if it throws, the catch
                        // below sets the status instead.
                        setStatus(PlaylistStatus.FRESH);
                    }
                }

            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch has to come
                // first to be reached.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /** Convenience method to look up the current playlist status in the Preferences.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Defaults to UNKNOWN when no status has ever been written.
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                context.getSharedPreferences("application.khassida.touba.com.Audio50705.PlaylistManager", MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored string is not an enum constant
            // name; setStatus only ever stores name() values.
            playlistStatus = PlaylistStatus.valueOf(prefs.getString(
                    "STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, since an expand may end with a
     * save.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio50705_PlaylistManager.currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename is reported as ERROR_SAVING without touching
        // storage.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);

        } else {
            // Setting SAVING before replacing playlistFile means onDestroy will not mark this
            // write as cancelled.
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistStorage(playlist);
            if (playlistFile == null) { return; }

            try {
                playlistFile.save(this, filename);
                // SAVED is written before the broadcast, so a receiver calling readStatus sees the
                // finished state.
                setStatus(PlaylistStatus.SAVED);

                // Broadcast so other application components know the file is saved.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("application.khassida.touba.com.Audio50705.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Updates the field and the shared preferences copy together so both readers agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Also make the status available in shared preferences for other components
        SharedPreferences prefs =
                getSharedPreferences("application.khassida.touba.com.Audio50705.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so any broadcast sent after setStatus is seen
                // alongside the new stored status.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an error so any Activities displaying the playlist
     * can provide feedback to the user. When loading or saving the playlist, only the
     * filename is passed. When expanding the playlist, only the id is passed.
     */
    private void broadcastError(String filename, String playlistId) {
        // The STATUS extra is read from the field at send time, so callers must call setStatus
        // before this method, as every call site in this class does.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("application.khassida.touba.com.Audio50705.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME",
                    filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored and the status is left unchanged.
        if (intent == null) return;
        final String action = intent.getAction();

        if ("application.khassida.touba.com.Audio50705.PlaylistManager.action.LOAD".equals(action)) {

            // LOADING is set before the filename is checked, so even invalid requests pass through
            // LOADING first.
            setStatus(PlaylistStatus.LOADING);
            final String filename =
                    intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
            // The default of 86400000 ms is 24 hours.
            final long maxAge = intent.getLongExtra(
                    "application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    86400000L);

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                Playlist playlist = loadPlaylist(filename, maxAge);

                // Stop here if cancellation was requested
                if (cancelRequested ||
                        (playlistFile != null && playlistFile.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    // A playlist that finished loading is discarded here and currentPlaylist keeps
                    // its old value, while CANCELLED_LOADING overwrites the FRESH or STALE status
                    // that loadPlaylist set.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {

                    // Successfully loaded the playlist
                    if (playlist != null) {

                        if (playlist != null) {
                            // Broadcast so any Activity fragments listening can
                            // immediately call getCurrentPlaylist() in their broadcast handler.
                            Intent broadcastIntent = new Intent();
                            // currentPlaylist is assigned before sendBroadcast, so receivers
                            // calling getCurrentPlaylist get the new playlist.
                            broadcastIntent.setAction("application.khassida.touba.com.Audio50705.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Don't set the current playlist until we have loaded all the data
                            currentPlaylist = playlist;

                            broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME",
                                    filename);
                            sendBroadcast(broadcastIntent);
                        }

                    // Could not load the playlist
                    } else {
                        Intent fileNotLoadedIntent = new Intent();
                        fileNotLoadedIntent.setAction(
                                "application.khassida.touba.com.Audio50705.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        fileNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries whatever status loadPlaylist left, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, so receivers can tell why nothing was loaded.
                        fileNotLoadedIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS",
                                status.name());
                        fileNotLoadedIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME",
                                filename);
                        sendBroadcast(fileNotLoadedIntent);
                    }

                } // cancelRequested
            } // filename is valid

        // Expand the playlist with the tracks from the resource arrays
        } else if ("application.khassida.touba.com.Audio50705.PlaylistManager.action.EXPAND".equals(action)) {

            // EXPANDING is set even when there is no current playlist; the final else then reports
            // ERROR_EXPANDING with neither filename nor id.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = null;

            // Make sure we have a playlist to expand
            if (currentPlaylist != null) {

                // The id is captured before building so error broadcasts name the playlist that
                // was being expanded.
                String playlistId = currentPlaylist.getId();
                // Each resource id defaults to 0 when its extra is missing.
                final int filenamesResId = intent.getIntExtra(
                        "application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID",
                        0);
                final int titlesResId = intent.getIntExtra(
                        "application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID",
                        0);
                final int descriptionsResId = intent.getIntExtra(
                        "application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                        0);
                final int trackTypesResId = intent.getIntExtra(
                        "application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                        0);
                final String filename =
                        intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
                // A null filename passes the empty-string test, so when the flag is set
                // savePlaylist runs and reports ERROR_SAVING for it.
                final boolean saveAfterExpanding =
                        (!"".equals(filename)) &&
                        intent.getBooleanExtra(
                                "application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                // Stop here if cancellation was requested.
                // Also, getResources() may return null
                if (cancelRequested) {
                    // Cancellation before any work returns at once, without building or saving.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.getId());
                    return;
                } else if (currentPlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {

                        // The builder is stored in the field before building so onStartCommand can
                        // cancel it while it runs.
                        expander = new PlaylistBuilder(
                                currentPlaylist.getId(),
                                currentPlaylist.getName());

                        if (expander != null) {
                            String[] filenames = resources.getStringArray(filenamesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // The new playlist starts from the current playlist's description,
                            // type, tracks and timestamp, and the tracks from the four resource
                            // arrays are then added to it.
                            playlist = expander
                                    .setDescription(currentPlaylist.getDescription())
                                    .setType(currentPlaylist.getType())
                                    .setTracks(currentPlaylist.getTracks())
                                    .setTimestamp(currentPlaylist.getTimestamp())
                                    .addTracks(filenames, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }

                // Cancellation is checked before the result, so a cancelled build is reported as
                // cancelled even if build returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else {

                    // Could not expand the playlist
                    if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);

                    // Successfully expanded the playlist
                    } else {

                        setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast so any Activity fragments listening can
                        // immediately call getCurrentPlaylist() in their broadcast handler
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "application.khassida.touba.com.Audio50705.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced only after a successful build, so a
                            // failed expand leaves the old playlist in place.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // The save runs on the same worker thread before the next queued intent,
                        // and moves the status from EXPANDED to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                }
            } else { // Could not expand the playlist
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }

        } else if ("application.khassida.touba.com.Audio50705.PlaylistManager.action.SAVE".equals(action)) {
            // The save writes whatever currentPlaylist holds at the moment this intent is handled,
            // and savePlaylist sets the status again itself.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist,
                    intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME"));
        } else if ("application.khassida.touba.com.Audio50705.PlaylistManager.action.CANCEL".equals(action)) {
            // Handled in onStartCommand(), because onHandleIntent() will be blocked
            // waiting for long-running tasks to finish.
        }
    }

}
