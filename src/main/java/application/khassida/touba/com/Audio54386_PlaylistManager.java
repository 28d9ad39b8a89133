/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: LOAD reads a
 * playlist file, EXPAND builds a fuller playlist from string-array resources, and SAVE writes the
 * cached playlist back. A static cached playlist links the actions, since EXPAND and SAVE act on
 * what LOAD or an earlier EXPAND left there. Each step stores a status in a field and in private
 * shared preferences for the static query methods, and reports its result by broadcast. A CANCEL
 * intent is handled in onStartCommand on the main thread, where it flags the store and the builder
 * that the worker may be using.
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

public class Audio54386_PlaylistManager extends IntentService {
	/**
	 * Static, so the playlist outlives any one service instance and stays readable through
	 * getPlaylist; setPlaylist is its only writer.
	 */
	private static Playlist cachedPlaylist = null;
    /**
     * Volatile because the main thread (onStartCommand, onDestroy) and the worker thread
     * (onHandleIntent) both read and write these fields.
     */
    private volatile PlaylistStorage store = null;
    private volatile PlaylistBuilder expander = null;
    /**
     * Read by broadcastError and the NOT_LOADED notice, so the status must be set before either is
     * sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * No code in this class resets it, so after one CANCEL it stays true for the rest of this
     * instance's life.
     */
    private volatile boolean cancelled;

	public Audio54386_PlaylistManager() {
        super("Audio54386_PlaylistManager");
	}

    static Playlist getPlaylist() {
        return cachedPlaylist;
    }

    /**
     * Returns a playlist only when the file loads, the store reports neither done nor failed, and
     * the file is within the age limit; otherwise it returns null. When the store reports done, no
     * status is set here and the caller's LOADING remains.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        store = new PlaylistStorage();
        if ( store != null ) {
            try {
				long nowMillis = System.currentTimeMillis();
                store.load(this, filename);
				if ( !store.isDone() && !store.isFailed() ) {
					// With the default limit of 86,400,000 ms, a file modified 30 hours earlier
					// has age 108,000,000, which is over the limit, so it is STALE and not read; a
					// negative age from a future modified time is STALE as well. A limit of zero
					// or less skips the check.
					long ageMillis = nowMillis - store.lastModified;
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.read(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if ( store.isFailed() ) {
					// A failed store is reported as ERROR_LOADING, the same status an IOException
					// gives.
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
            catch (FileNotFoundException e) {
                // A missing file is kept apart from other errors as NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
			catch (IOException e) {
				e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
			}
        }

        return playlist;
    }

    /**
     * Reads the status from preferences rather than the field, so it works from any context and
     * after the service is gone; it is UNKNOWN when nothing is stored. valueOf throws
     * IllegalArgumentException for text that names no constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("application.khassida.touba.com.Audio54386.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

	static void setPlaylist(Playlist playlist) {
		cachedPlaylist = playlist;
	}

    /**
     * A null playlist, a null or empty file name, or an IOException from save all end in
     * ERROR_SAVING with an error broadcast. Success ends in SAVED plus a PLAYLIST_SAVED broadcast,
     * and the early return skips the failure tail.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStorage(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent notice = new Intent();
                    notice.setAction("application.khassida.touba.com.Audio54386.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    notice.addCategory(Intent.CATEGORY_DEFAULT);
                    notice.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(notice);
                    return; // success
                }
                catch (IOException e) { e.printStackTrace(); }
            } else {
                return;
            }
        }
        // fall-through on failure
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so the stored status is in place before any broadcast that
     * follows.
     */
    private void setStatus(PlaylistStatus s) {
        this.status = s;

        // persist the status across life of the process
        SharedPreferences prefs = getSharedPreferences("application.khassida.touba.com.Audio54386.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("STATUS", s.name());
                ed.commit();
            }
        }
    }

    /**
     * Optional extras are added only when their values are non-null.
     */
    private void broadcastError(String filename, String pid) {
        Intent error = new Intent();
        error.setAction("application.khassida.touba.com.Audio54386.PlaylistManager.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("application.khassida.touba.com.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            error.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
        }
        if (pid != null) {
            error.putExtra("application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID", pid);
        }
        sendBroadcast(error);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING makes both this method and isSaving return true.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
		super.onCreate();
	}

    @Override
    public void onDestroy() {
		// The store is marked cancelled only when it is loading or saving and the status is not
		// SAVING, which lets a running save complete.
		if (status != PlaylistStatus.SAVING && store != null && (store.isLoading() || store.isSaving())) {
			store.state = TaskState.CANCELLED;
		}
		if ( expander != null && (expander.isRunning() || expander.isFinished()) ) {
			expander.cancel();
		}
		super.onDestroy();
	}

@Override
protected  void onHandleIntent(Intent intent) {
	if (intent != null) {
		final String action = intent.getAction();
		if ("application.khassida.touba.com.Audio54386.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			String filename = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
			// Without the extra, the age limit defaults to 86,400,000 ms.
			long maxMsec = intent.getLongExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000l); // default 24 hours

			if (filename != null && !"".equals(filename)) {
				Playlist playlist = loadPlaylist(filename, maxMsec);
				// If we were cancelled, throw away the results.
				if ( cancelled || (store != null && store.isDone()) || (expander != null && expander.isCancelled()) ) {
					// Taken when the cancelled flag is set, the store reports done, or a builder
					// from an earlier EXPAND on this instance was cancelled; the loaded playlist,
					// if any, is not cached.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError( filename, null ); }
				else if (playlist != null) {
					if (playlist != null) {
						Intent notice = new Intent();
						notice.setAction("application.khassida.touba.com.Audio54386.PlaylistManager.broadcast.PLAYLIST_LOADED");
						notice.addCategory(Intent.CATEGORY_DEFAULT);
						// The cache is updated before sending, so receivers calling getPlaylist
						// get this playlist.
						Audio54386_PlaylistManager.setPlaylist(playlist);
						notice.putExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(notice);
					} }
				else {
					// The status extra tells receivers why, such as STALE, NOT_FOUND or
					// ERROR_LOADING.
					Intent notice = new Intent();
					notice.setAction("application.khassida.touba.com.Audio54386.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					notice.addCategory(Intent.CATEGORY_DEFAULT);
					notice.putExtra ( "application.khassida.touba.com.PlaylistManager.extra.STATUS", status.name() );
					notice.putExtra ( "application.khassida.touba.com.PlaylistManager.extra.FILENAME", filename );
					sendBroadcast(notice);
				} }
			else {
				// A null or empty file name skips loading.
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError( filename, null );
			}
		}
		else if ("application.khassida.touba.com.Audio54386.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			// Needs a playlist cached by an earlier LOAD or EXPAND; with none, it ends in
			// ERROR_EXPANDING and an error broadcast without an id.
			Playlist pl = Audio54386_PlaylistManager.getPlaylist();
			if ( pl != null ) {
				String pid = pl.getId();
				// A missing resource id extra yields 0.
				int trackfilesid    = intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID", 0);
				int tracktitlesid   = intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID", 0);
				int trackdescid     = intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int tracktypesid    = intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String filename     = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
				// A null file name passes the empty-string test, so with SAVE_AFTER_EXPANDING
				// true, autosave is on and savePlaylist later reports ERROR_SAVING for the null
				// name.
				boolean autosave    = (!"".equals(filename)) && intent.getBooleanExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

				// This will hold the results of expanding this playlist, if successful.
				Playlist cl = null;

                // If we were cancelled, throw away the results.
                if ( cancelled ) {
                    // A CANCEL that arrived before this point ends the expand before a builder
                    // exists.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError ( null, pl.getId() );
                    return; }
                else if ( pl != null ) {
					Resources r = getResources();
					if ( r != null ) {
						// Held in the field so a CANCEL or onDestroy on the main thread can cancel
						// it mid-build.
						expander = new PlaylistBuilder ( pl.getId(), pl.getTracks() );
						if ( expander != null ) {
							String[] track_filenames   = r.getStringArray(trackfilesid);
							String[] track_titles      = r.getStringArray(tracktitlesid);
							String[] track_descriptions= r.getStringArray(trackdescid);
							String[] track_types       = r.getStringArray(tracktypesid);
							// Copies the cached playlist's name, subtitle, description and type
							// and adds the four resource arrays as tracks.
							cl = expander
								.withName(pl.getName())
								.withSubtitle(pl.getSubtitle())
								.withDescription(pl.getDescription())
								.withType(pl.getType())
								.withTracks(track_filenames, track_titles, track_descriptions, track_types)
								.build();
						}
					}
				}

				// If we were cancelled, throw away the results.
				if ( expander != null && expander.isCancelled() ) {
					// A builder cancelled during build throws away whatever it produced.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError ( null, pid ); }
				else if ( cl != null ) { // success
					setStatus(PlaylistStatus.EXPANDED);
                    if ( cl != null ) {
                        Intent notice = new Intent();
                        notice.setAction("application.khassida.touba.com.Audio54386.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        notice.addCategory(Intent.CATEGORY_DEFAULT);
						// Replacing the cache here means a later SAVE writes the expanded
						// playlist.
						Audio54386_PlaylistManager.setPlaylist(cl);
						notice.putExtra("application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID", cl.getId());
                        sendBroadcast(notice);
                    }
					// Autosave follows the EXPANDED broadcast and moves the status on to SAVING,
					// then SAVED or ERROR_SAVING.
					if ( autosave ) {
						savePlaylist(cl, filename);
					}
				}
				else {
					// Reached when build returned null or getResources gave null.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError ( null, pid );
				}

			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError ( null, null );
			}

		}
		else if ("application.khassida.touba.com.Audio54386.PlaylistManager.action.SAVE".equals(action)) {
			// Saves the currently cached playlist; savePlaylist reports ERROR_SAVING when there is
			// none.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist( Audio54386_PlaylistManager.getPlaylist(), intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME") );
		}
		else if ("application.khassida.touba.com.Audio54386.PlaylistManager.action.CANCEL".equals(action)) {
			// No-Op. The method onStartCommand() got it.
		}
	}
}

@Override
public int onStartCommand(Intent intent, int flags, int startId) {
    // This runs on the main thread before the intent joins the worker queue, so a CANCEL can reach
    // work that the worker thread is already running.
    if ( intent != null && "application.khassida.touba.com.Audio54386.PlaylistManager.action.CANCEL".equals(intent.getAction()) ) {
        cancelled = true;
        if (store != null) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null) {
            expander.cancel();
        }
        stopSelf();
    }

	// CANCEL still goes to super and is queued, so onHandleIntent receives it and ignores it.
	return super.onStartCommand(intent, flags, startId);
}

}
