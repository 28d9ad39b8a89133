/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and announces each outcome with an implicit broadcast. The worker keeps progress in the status
 * field and also writes it to private SharedPreferences, so the static helpers can query it from
 * any ContextWrapper without the service instance. The static currentPlaylist carries the playlist
 * between requests: LOAD and EXPAND replace it on success, and EXPAND and SAVE read it. A CANCEL
 * intent is acted on in onStartCommand on the main thread, which flags the storage object and
 * builder held in the volatile fields before stopping the service.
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

public class Audio54387_PlaylistManager extends IntentService {

    /**
     * Holds the last value given to setStatus; broadcastError and the not-loaded broadcast read
     * it, so callers set the status before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Storage object of the latest load or save, kept so onStartCommand and onDestroy can mark it
     * cancelled from the main thread.
     */
    private volatile PlaylistStorage playlistFile;
    /**
     * Builder from the latest expansion; it stays set after the build, so a later LOAD in the same
     * instance also checks whether it was cancelled.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Set only in onStartCommand and never cleared, so once a cancel arrives every later request
     * this instance handles reports as cancelled.
     */
    private volatile boolean cancelRequested;
    /**
     * Static, so it is shared by every instance of this service and by callers of the static
     * accessors, and it persists after the service stops.
     */
    private static Playlist currentPlaylist = null;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audio54387_PlaylistManager() {
        super("Audio54387_PlaylistManager");
    }

    /**
     * Returns UNKNOWN when no STATUS key was ever written; a stored string that is not a
     * PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
            PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Must match the preferences name used in setStatus, or this reads a different file.
        final String prefsName = "application.khassida.touba.com.Audio54387.PlaylistManager";
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Lets callers supply the playlist that a later EXPAND or SAVE request works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


    /**
     * These checks read the persisted value, which keeps the last status written even after the
     * service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running save is left unflagged so destroying the service does not mark it cancelled;
        // loads and expansions are cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelRequested = true;
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Called with no start id, so the service stops even if other requests are still
                // queued, and onDestroy then runs.
                stopSelf();
            }
        }
        // The cancel intent is still handed to the superclass and queued, and onHandleIntent
        // ignores it there.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default, 24*60*60*1000 = 86,400,000 ms (one day), fits in an int; a value of
                // 0 or less turns the age check in loadPlaylist off.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE, 24*60*60*1000);
                // Null or empty names fail before any file access; with a null name, the error
                // broadcast carries no filename extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {

                    Playlist mPlaylist = loadPlaylist(filename, maxAgeMillis);
                    // Checked after the load returns, so a cancel during the load overrides a
                    // playlist that was read successfully.
                    if (cancelRequested || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // The status stays FRESH as loadPlaylist set it, and currentPlaylist is
                        // replaced before sending, so receivers calling getCurrentPlaylist get the
                        // new playlist.
                        if (mPlaylist != null) {
                            if (mPlaylist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = mPlaylist;
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);

                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Builds a new playlist from the current one plus tracks read from four
                // string-array resources.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist currPlaylist = Audio54387_PlaylistManager.currentPlaylist;
                String basePlaylistId = null;
                Playlist mPlaylist = null;
                if (currPlaylist != null) {
                    basePlaylistId = currPlaylist.getId();
                    // All four ids must be supplied, because the default 0 names no resource and
                    // getStringArray throws Resources.NotFoundException for it.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean doSave = false;
                    // A null filename passes this test, so doSave can be true; savePlaylist then
                    // rejects the null name and reports ERROR_SAVING.
                    if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        doSave = true;
                    }

                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currPlaylist.getId());
                        // Returning here skips the result checks below, so this cancel is
                        // broadcast only once.
                        return;
                    } else if (currPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The new builder keeps the current id and name and copies the
                            // description, cover art, existing tracks and category. The four
                            // resource arrays are then appended through addTracks.
                            playlistExpander = new PlaylistBuilder(currPlaylist.getId(), currPlaylist.getName());
                            if (playlistExpander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                mPlaylist = playlistExpander
                                        .withDescription(currPlaylist.getDescription())
                                        .withCoverArt(currPlaylist.getCoverArt())
                                        .withTracks(currPlaylist.getTracks())
                                        .withCategory(currPlaylist.getCategory())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // A cancel that arrived while building is detected here, and it takes
                    // precedence over a playlist the builder returned.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    } else if (mPlaylist != null) {
                        // The status is set and currentPlaylist replaced before the broadcast, and
                        // the save comes after it. A saving expansion therefore moves EXPANDED,
                        // SAVING, then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (mPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = mPlaylist;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, mPlaylist.getId());
                            sendBroadcast(broadcast);
                        }
                        if (doSave) {
                            savePlaylist(mPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // savePlaylist sets SAVING again and checks its inputs; a null currentPlaylist or
                // a missing filename ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns a playlist only when the file loads and is fresh; every other outcome sets its own
     * status and returns null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // Stored in the field before loading so a cancel from the main thread can flag this object
        // while load runs.
        playlistFile = new PlaylistStorage();
        if (playlistFile != null) {
            try {
                // The time is taken before loading, so time spent reading the file does not count
                // toward its age.
                final long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    final long ageMillis = (now - playlistFile.timestamp);
                    // With the default limit of 86,400,000 ms, a file stamped two days ago has an
                    // age of 172,800,000 ms and is STALE. A timestamp in the future gives a
                    // negative age, which is also STALE.
                    if  (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Only a completed save returns early; every failed check or IOException falls through to the
     * error report at the end.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the field, so onDestroy's SAVING check applies to this storage object.
            playlistFile = new PlaylistStorage(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast);
                    return;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // The filename may be null here, in which case broadcastError leaves it out.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so readStatus in another component sees the value as soon as
     * this returns; it is called from the worker thread.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        final String prefsName = "application.khassida.touba.com.Audio54387.PlaylistManager";
        SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("STATUS", status.name());
                edit.commit();
            }
        }
    }

    /**
     * Sends whatever status is current, so callers set the status first; filename and id are added
     * only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcast);
    }

    /**
     * Intents started on this service must use these actions. CANCEL is acted on in onStartCommand
     * and ignored in onHandleIntent.
     */
    public static final String ACTION_LOAD = "application.khassida.touba.com.Audio54387.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "application.khassida.touba.com.Audio54387.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "application.khassida.touba.com.Audio54387.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "application.khassida.touba.com.Audio54387.PlaylistManager.action.CANCEL";

    /**
     * Unlike the action and broadcast names, these keys carry no class-specific segment.
     */
    public static final String EXTRA_FILENAME = "application.khassida.touba.com.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = "application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "application.khassida.touba.com.PlaylistManager.extra.STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Must be put as a long, because getLongExtra returns the default when the extra was stored as
     * an int.
     */
    public static final String EXTRA_MAX_AGE = "application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * LOADED and SAVED carry the filename, EXPANDED carries the playlist id, and NOT_LOADED and
     * ERROR carry the status name.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "application.khassida.touba.com.Audio54387.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "application.khassida.touba.com.Audio54387.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "application.khassida.touba.com.Audio54387.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "application.khassida.touba.com.Audio54387.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR = "application.khassida.touba.com.Audio54387.PlaylistManager.broadcast.ERROR";
}
