/*
 * Runs playlist jobs as an IntentService: LOAD reads a saved playlist from a file if it is young
 * enough, EXPAND rebuilds the current playlist with entries from four string-array resources, and
 * SAVE writes the current playlist to a file. These intents are handled one at a time on the
 * worker thread, while CANCEL is caught earlier in onStartCommand on the main thread and flags the
 * running storage or builder task. Results go into the static current playlist shared within the
 * process. Each step records a status that is also committed to a private preferences file for the
 * static query methods, and outcomes are announced by broadcasts.
 */
package application.khassida.touba.com;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio53252_PlaylistManager extends IntentService
{
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }
    /**
     * Static, so it outlives each service instance; EXPAND and SAVE take their input from it, so a
     * LOAD, an EXPAND or setCurrentPlaylist must have set it first.
     */
    private static Playlist currentPlaylist;

    /**
     * Set to "true" to cancel a load/expand in progress.
     */
    private volatile boolean cancelled;
    /**
     * Volatile because onStartCommand and onDestroy cancel it from the main thread while
     * onHandleIntent builds with it on the worker thread.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Mirror of the last status passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast read this field, so the status must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStorage storage;

    /**
     * Returns the stored playlist only when the load is neither cancelled nor failed and the file
     * is young enough, otherwise null with the reason left in the status. A maxAgeMillis of zero
     * or less turns the age check off. Example: with a limit of 86,400,000 ms and a file saved
     * 3,600,000 ms ago, the age passes, so the playlist is read and the status becomes FRESH; a
     * file saved 90,000,000 ms ago, or one with a saved time later than now, gives STALE and null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist loadedPlaylist = null;
        storage = new PlaylistStorage();
        if (storage != null)
        {
            try
            {
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                // On cancel or failure no status is set here, so it stays at LOADING as set by the
                // caller.
                if (!storage.isCancelled() && !storage.isFailed())
                {
                    long ageMillis = now - storage.savedTime;
                    if ((maxAgeMillis <= 0) || ((ageMillis >= 0) && (ageMillis <= maxAgeMillis)))
                    {
                        loadedPlaylist = storage.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException ex)
            {
                // A missing file is reported as NOT_FOUND rather than as a load error; this catch
                // must stay ahead of the IOException one, since FileNotFoundException is a
                // subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Reads the status last committed by setStatus, so it works from any Context whether or not
     * the service is running, and returns UNKNOWN when nothing is stored yet. valueOf throws
     * IllegalArgumentException if the stored text names no PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = contextWrapper.getSharedPreferences(
                "application.khassida.touba.com.Audio53252.PlaylistManager", 0);
        if (settings != null)
        {
            if (settings.contains("STATUS"))
            {
                String statusStr = settings.getString("STATUS", status.name());
                status = PlaylistStatus.valueOf(statusStr);
            }
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        Audio53252_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * On success sets SAVED and sends PLAYLIST_SAVED with the filename. A null playlist, a null or
     * empty filename, or an IOException from the write all end at ERROR_SAVING and an ERROR
     * broadcast, which omits the filename extra when it is null.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if ((playlist != null) && (filename != null) && (!"".equals(filename)))
        {
            // Set here as well because EXPAND with save-after-expanding reaches this method
            // without the SAVE branch; onDestroy looks for SAVING so it leaves a running write
            // alone.
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStorage(playlist);
            if (storage == null)
            {
                return;
            }
            try
            {
                storage.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("application.khassida.touba.com.Audio53252.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
                return;
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is updated first so a broadcast built right after carries the new value, and
     * commit writes synchronously so status queries from other components see it at once.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        SharedPreferences settings = getSharedPreferences(
                "application.khassida.touba.com.Audio53252.PlaylistManager", 0);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    public Audio53252_PlaylistManager()
    {
        super("Audio53252_PlaylistManager");
    }

    /**
     * The STATUS extra comes from the field, so callers set the failure status before calling; the
     * filename and playlist ID extras are added only when not null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("application.khassida.touba.com.Audio53252.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
        {
            broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null)
        {
            broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * This and the two checks below read only the persisted status, so they report the last step
     * any instance committed rather than checking for live work.
     */
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * A storage task is flagged cancelled only when the status is not SAVING, so a write in
     * progress can finish, while a pending or running expand is cancelled in every case.
     */
    @Override
    public void onDestroy()
    {
        if ((this.status != PlaylistStatus.SAVING) && (storage != null)
                && (storage.isPending() || storage.isRunning()))
        {
            storage.state = TaskState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic. So,
     * if this code takes a long time, it will hold up other requests to the
     * same IntentService, but it will not hold up anything else. When all
     * requests have been handled, the IntentService stops itself, so you should
     * not call {@link #stopSelf}.
     * 
     * @param intent
     *            The value passed to {@link android.content.Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // An action matching none of the three branches, including a CANCEL passed on by
        // onStartCommand, does nothing.
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("application.khassida.touba.com.Audio53252.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
                // Without the extra the limit is 86,400,000 ms, which is 24 hours.
                long maxAgeMillis = intent.getLongExtra(
                        "application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Any cancel flag overrides the result, even a playlist that did load. Within
                    // one instance the cancelled field is never cleared, and a builder left
                    // cancelled by an earlier EXPAND also counts here.
                    if (cancelled || ((storage != null) && storage.isCancelled()) || ((expander != null) && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            if (playlist != null)
                            {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("application.khassida.touba.com.Audio53252.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before the broadcast is sent, so a receiver calling
                                // getCurrentPlaylist sees the newly loaded playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(
                                        "application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        }
                        else
                        {
                            // Reached when loadPlaylist returned null; the STATUS extra gives the
                            // reason, such as STALE, NOT_FOUND, ERROR_LOADING, or LOADING when
                            // storage reported failure without throwing.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("application.khassida.touba.com.Audio53252.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
                else
                {
                    // A null or empty filename is treated as a load error without touching
                    // storage.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("application.khassida.touba.com.Audio53252.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist source = currentPlaylist;
                if (source != null)
                {
                    final String id = source.getId();
                    // The four extras are IDs of string-array resources; they are passed to
                    // getStringArray as received, default 0 included.
                    int filesResId = intent.getIntExtra(
                            "application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra(
                            "application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra(
                            "application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesResId = intent.getIntExtra(
                            "application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // The save flag is read only when filename is not empty; a null filename still
                    // reads it, and savePlaylist then rejects the null name with ERROR_SAVING.
                    if (!"".equals(filename))
                    {
                        saveAfterExpanding = intent.getBooleanExtra(
                                "application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    Playlist expandedPlaylist = null;
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                        return;
                    }
                    else if (source != null)
                    {
                        Resources res = getResources();
                        if (res != null)
                        {
                            // The new playlist keeps the source's ID and owner, and the chain
                            // copies its title, artist, album and comment, so only the entries
                            // come from the resources.
                            expander = new PlaylistBuilder(source.getId(), source.getOwner());
                            if (expander != null)
                            {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(typesResId);
                                expandedPlaylist = expander.setTitle(source.getTitle())
                                        .setArtist(source.getArtist()).setAlbum(source.getAlbum())
                                        .setComment(source.getComment())
                                        .setEntries(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // The builder's cancel flag is checked before the result, so a build cancelled
                    // from the main thread reports CANCELLED_EXPANDING even if build returned a
                    // playlist.
                    if ((expander != null) && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    }
                    else if (expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("application.khassida.touba.com.Audio53252.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Swapped before sending, as in LOAD, so receivers and the save below
                            // use the expanded playlist.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(
                                    "application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if (saveAfterExpanding)
                        {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("application.khassida.touba.com.Audio53252.PlaylistManager.action.SAVE".equals(action))
            {
                // With no current playlist, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(
                        "application.khassida.touba.com.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            }
        }
    }

    /**
     * Runs on the main thread for each start request before the intent is queued, so CANCEL takes
     * effect here instead of waiting behind the job it is meant to stop. It raises all three
     * cancel signals and calls stopSelf, yet still hands the intent to the superclass.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ("application.khassida.touba.com.Audio53252.PlaylistManager.action.CANCEL".equals(action))
            {
                cancelled = true;
                if (storage != null)
                {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
