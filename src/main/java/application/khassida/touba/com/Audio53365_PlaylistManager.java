/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the Intent action, and reports how each of them ended with a broadcast whose action
 * names the outcome. Each step records a PlaylistStatus both in a field and in private
 * SharedPreferences, so other components can poll it through the static readStatus, isLoading,
 * isExpanding and isSaving helpers. The loaded or expanded playlist sits in a static field shared
 * across the process: EXPAND builds on whatever LOAD or setCurrentPlaylist last stored there, and
 * SAVE writes it out. CANCEL is caught in onStartCommand on the main thread, which sets flags that
 * the worker checks between steps.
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

/**
 * Loads, expands and saves the current playlist in the background and
 * reports the outcome through broadcasts.
 */
public class Audio53365_PlaylistManager extends IntentService
{
    /**
     * Last status passed to setStatus. broadcastError and the PLAYLIST_NOT_LOADED reply copy its
     * name into the STATUS extra, so it must be set before they run. It is volatile because
     * onDestroy on the main thread reads what the worker thread wrote.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Builder from the most recent EXPAND. It is kept in a field so the main thread can cancel it,
     * and later LOAD requests still consult it in their cancellation check.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Storage task from the most recent load or save, replaced on each call. The main thread
     * cancels it by setting its state to TaskState.CANCELLED.
     */
    private volatile PlaylistStorage storage;
    /**
     * Shared by every instance of this service and by the static accessors. LOAD and EXPAND
     * replace it on success; EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Only a CANCEL intent sets this, and nothing clears it, so it stays true for the rest of this
     * service instance's life.
     */
    private volatile boolean cancelled;

    /**
     * The name given to IntentService becomes the name of its worker thread.
     */
    public Audio53365_PlaylistManager() {
        super("Audio53365_PlaylistManager");
    }


    static Playlist getCurrentPlaylist() {
        return Audio53365_PlaylistManager.currentPlaylist;
    }


    /**
     * Reads the header first and reads the full playlist only when the stored timestamp is recent
     * enough; otherwise it returns null. The status it leaves (STALE, FRESH, NOT_FOUND,
     * ERROR_LOADING, or the caller's LOADING when the header read was cancelled or failed) tells
     * onHandleIntent which case occurred.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        // Stored in the field so that a CANCEL arriving on the main thread can mark this read as
        // cancelled.
        storage = new PlaylistStorage();
        if (storage != null) {
            try {
                // Taken before the header read, so the time spent reading is not counted in the
                // age.
                long startTimeMillisecs = System.currentTimeMillis();
                storage.readHeader(this, filename);
                // If the header read was cancelled or failed, neither branch runs: playlist stays
                // null and the status is left as it was.
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    long ageMillisecs = startTimeMillisecs - storage.timestamp;
                    // A maxAgeMillisecs of zero or less turns the check off, and a negative age (a
                    // timestamp later than now) counts as stale. With the 86400000 ms default, a
                    // header written 25 h ago gives an age of 90000000 ms, which is over the
                    // limit, so the status becomes STALE and null is returned.
                    if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)){
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch comes ahead of IOException, of which FileNotFoundException is a
                // subclass, so a missing file is reported as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }


    /**
     * Lets any component holding a Context read the persisted status without reaching the service.
     * Returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The preferences file name must match the one used in setStatus.
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
                "application.khassida.touba.com.Audio53365.PlaylistManager",
                Context.MODE_PRIVATE
        );
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            String statusString = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf needs an exact constant name and throws IllegalArgumentException for any
            // other string, so only enum names should be written under this key.
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }


    /**
     * Seeds the playlist that a later EXPAND or SAVE works on, without going through LOAD.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audio53365_PlaylistManager.currentPlaylist = currentPlaylist;
    }


    /**
     * On success it sends PLAYLIST_SAVED. A null playlist, a null or empty filename, or an
     * IOException all fall through to ERROR_SAVING and an ERROR broadcast, which carries the
     * filename when it is not null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && ! "".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Putting this in the field lets a later CANCEL target this write, but onDestroy
            // leaves it alone while the status is SAVING.
            storage = new PlaylistStorage(playlist);
            if (storage != null) {
                try {
                    storage.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // Broadcast PLAYLIST_SAVED intent
                    Intent responseIntent = new Intent();
                    responseIntent.setAction(
                            "application.khassida.touba.com.Audio53365.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    );
                    responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    responseIntent.putExtra(
                            "application.khassida.touba.com.PlaylistManager.extra.FILENAME",
                            filename
                    );
                    sendBroadcast(responseIntent);
                    // Returning here skips the shared error tail below, which every failure path
                    // reaches.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The status is set first because broadcastError reads the status field for its STATUS
        // extra.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }


    /**
     * commit writes synchronously, so a readStatus call made after this returns sees the new
     * value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences(
                "application.khassida.touba.com.Audio53365.PlaylistManager",
                Context.MODE_PRIVATE
        );
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
        return;
    }


    /**
     * FILENAME and PLAYLIST_ID are added only when they are not null, so receivers must treat both
     * as optional. STATUS is always present.
     */
    private void broadcastError(String filename, String playlistId) {
        // Broadcast ERROR intent
        Intent responseIntent = new Intent();
        responseIntent.setAction(
                "application.khassida.touba.com.Audio53365.PlaylistManager.broadcast.ERROR"
        );
        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
        responseIntent.putExtra(
                "application.khassida.touba.com.PlaylistManager.extra.STATUS",
                status.name()
        );
        if (filename != null) {
            responseIntent.putExtra(
                    "application.khassida.touba.com.PlaylistManager.extra.FILENAME",
                    filename
            );
        }
        if (playlistId != null) {
            responseIntent.putExtra(
                    "application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId
            );
        }
        sendBroadcast(responseIntent);
    }


    /**
     * Reads the persisted status rather than the live field, so it works from any component.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        boolean isExpandingFlag = false;
        PlaylistStatus status = readStatus(contextWrapper);
        if (status == PlaylistStatus.EXPANDING) {
            isExpandingFlag = true;
        }
        return isExpandingFlag;
    }


    /**
     * EXPANDING also counts as loading, so during an expand this returns true, as do isExpanding
     * and isSaving.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        boolean isLoadingFlag = false;
        PlaylistStatus status = readStatus(contextWrapper);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            isLoadingFlag = true;
        }
        return isLoadingFlag;
    }


    /**
     * EXPANDING counts here as well; an expand started with SAVE_AFTER_EXPANDING goes on to save.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        boolean isSavingFlag = false;
        PlaylistStatus status = readStatus(contextWrapper);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            isSavingFlag = true;
        }
        return isSavingFlag;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Cancels pending or running load and expand tasks when the service shuts down. A storage task
     * is left untouched while the status is SAVING, so a write that is in progress is not marked
     * cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING &&
                storage != null) {
            if (storage.isPending() || storage.isRunning()) {
                storage.state = TaskState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }


    /**
     * Runs on the worker thread for one queued intent at a time. Each branch first sets the
     * in-progress status so that pollers see it before any work starts.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("application.khassida.touba.com.Audio53365.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(
                        "application.khassida.touba.com.PlaylistManager.extra.FILENAME"
                );
                // When the extra is missing the default is 86400000 ms, which is 24 hours. Passing
                // zero or less accepts a playlist of any age.
                long maxAgeMillisecs = intent.getLongExtra(
                        "application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L
                );
                // A null or empty filename skips loading and goes straight to ERROR_LOADING below.
                if (filename != null && ! "".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked before the result because a cancelled read also
                    // yields null. The expander test uses whatever builder an earlier EXPAND left
                    // in the field.
                    if (cancelled ||
                            (storage != null && storage.isCancelled()) ||
                            (expander != null && expander.isCancelled())
                    ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            // Broadcast PLAYLIST_LOADED intent
                            Intent responseIntent = new Intent();
                            responseIntent.setAction(
                                    "application.khassida.touba.com.Audio53365.PlaylistManager.broadcast.PLAYLIST_LOADED"
                            );
                            responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced only on success, so a failed load
                            // keeps the previous one for EXPAND and SAVE.
                            Audio53365_PlaylistManager.currentPlaylist = playlist;
                            responseIntent.putExtra(
                                    "application.khassida.touba.com.PlaylistManager.extra.FILENAME",
                                    filename
                            );
                            sendBroadcast(responseIntent);
                        }
                    }
                    else {
                        // Broadcast PLAYLIST_NOT_LOADED intent
                        Intent responseIntent = new Intent();
                        responseIntent.setAction(
                                "application.khassida.touba.com.Audio53365.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                        );
                        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS tells receivers why nothing loaded: STALE, NOT_FOUND,
                        // ERROR_LOADING, FRESH when readPlaylist gave null, or LOADING when the
                        // header read failed without an exception.
                        responseIntent.putExtra(
                                "application.khassida.touba.com.PlaylistManager.extra.STATUS",
                                status.name()
                        );
                        responseIntent.putExtra(
                                "application.khassida.touba.com.PlaylistManager.extra.FILENAME",
                                filename
                        );
                        sendBroadcast(responseIntent);
                    }
                }
                else {
                    // The FILENAME extra is left out here when the filename was null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("application.khassida.touba.com.Audio53365.PlaylistManager.action.EXPAND".equals(action)) {
                // The expand rebuilds the current playlist with tracks taken from four parallel
                // string-array resources that the intent names by id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist currentPlaylist = Audio53365_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null) {
                    String currentPlaylistId = currentPlaylist.getId();
                    // Each id defaults to 0 when its extra is missing. 0 names no resource, so
                    // getStringArray below would throw Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(
                            "application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID",
                            0
                    );
                    int titlesResId = intent.getIntExtra(
                            "application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID",
                            0
                    );
                    int descriptionsResId = intent.getIntExtra(
                            "application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            0
                    );
                    int trackTypesResId = intent.getIntExtra(
                            "application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            0
                    );
                    String filename = intent.getStringExtra(
                            "application.khassida.touba.com.PlaylistManager.extra.FILENAME"
                    );
                    boolean saveAfterExpanding = false;
                    // A null filename passes this test, so the flag can still be true;
                    // savePlaylist then rejects the null name and reports ERROR_SAVING. Only an
                    // empty string forces the flag off.
                    if (! "".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(
                                "application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                false
                        );
                    }

                    Playlist expandedPlaylist = null;

                    // A CANCEL received before this point ends the request here, and the return
                    // skips the builder check below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    }
                    else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder is stored in the field before building, so a CANCEL can
                            // reach it through expander.cancel() while the build is running.
                            expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getTitle());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Keeps the current playlist's id and title and copies its
                                // description, cover image, creation time and repeat mode.
                                expandedPlaylist = expander.setDescription(currentPlaylist.getDescription())
                                    .setCoverImage(currentPlaylist.getCoverImage())
                                    .setCreationTime(currentPlaylist.getCreationTime())
                                    .setRepeatMode(currentPlaylist.getRepeatMode())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                            }
                        }
                    }
                    // Cancellation is tested before the result, so a build cancelled midway
                    // reports CANCELLED_EXPANDING even if it returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            // Broadcast PLAYLIST_EXPANDED intent
                            Intent responseIntent = new Intent();
                            responseIntent.setAction(
                                    "application.khassida.touba.com.Audio53365.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                            );
                            responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast goes out, so a
                            // receiver that calls getCurrentPlaylist gets the expanded one.
                            Audio53365_PlaylistManager.currentPlaylist = expandedPlaylist;
                            responseIntent.putExtra(
                                    "application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID",
                                    expandedPlaylist.getId()
                            );
                            sendBroadcast(responseIntent);
                            // The save runs after the EXPANDED broadcast and overwrites the status
                            // with SAVED or ERROR_SAVING.
                            if (saveAfterExpanding == true) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                }
                else {
                    // Without a current playlist there is nothing to expand, and neither a
                    // filename nor a playlist id is sent.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("application.khassida.touba.com.Audio53365.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever the shared playlist holds at this moment. A null playlist or
                // filename ends in ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                Playlist currentPlaylist = Audio53365_PlaylistManager.currentPlaylist;
                final String filename = intent.getStringExtra(
                        "application.khassida.touba.com.PlaylistManager.extra.FILENAME"
                );
                savePlaylist(currentPlaylist, filename);
            }
            else if ("application.khassida.touba.com.Audio53365.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it, so a CANCEL
     * takes effect while an earlier request is still running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("application.khassida.touba.com.Audio53365.PlaylistManager.action.CANCEL".equals(action)) {
                // Sets the flag and cancels the live tasks so the worker's checks after loading or
                // building notice the cancellation.
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The CANCEL intent is still passed to super below, which queues it for
                // onHandleIntent, where its branch does nothing.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
