/*
 * Handles playlist load, expand and save requests one by one on the IntentService worker thread,
 * choosing by intent action and announcing each result in a broadcast with the default category. A
 * load reads a stored playlist through PlaylistStorage and publishes it as the static
 * currentPlaylist only when it is young enough. An expand rebuilds that playlist with
 * PlaylistBuilder from four string-array resources and may then save it. Each stage records its
 * PlaylistStatus in a field and in private shared preferences, where the static helpers read it
 * from any ContextWrapper. Cancel intents act in onStartCommand, raising a flag and cancelling
 * whichever storage or builder task is active.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio50276_PlaylistManager extends IntentService {

  /**
   * Actions dispatched in onHandleIntent. Any other action is ignored, and CANCEL is acted on in
   * onStartCommand.
   */
  private static final String
          ACTION_LOAD   = "application.khassida.touba.com.Audio50276.PlaylistManager.action.LOAD" ,
          ACTION_EXPAND = "application.khassida.touba.com.Audio50276.PlaylistManager.action.EXPAND",
          ACTION_SAVE   = "application.khassida.touba.com.Audio50276.PlaylistManager.action.SAVE"  ,
          ACTION_CANCEL = "application.khassida.touba.com.Audio50276.PlaylistManager.action.CANCEL"
  ;

  /**
   * Keys for broadcast extras. onHandleIntent reads the filename through an identical literal
   * instead of this constant.
   */
  public static final String
          EXTRA_FILENAME                  = "application.khassida.touba.com.PlaylistManager.extra.FILENAME"                  ,
          EXTRA_PLAYLIST_ID               = "application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID"               ,
          EXTRA_STATUS                    = "application.khassida.touba.com.PlaylistManager.extra.STATUS"
  ;

  /**
   * Age limit applied when a load intent lacks the MAX_AGE_MILLISECS extra: 1 * 24 * 3600000 =
   * 86,400,000 ms, a day. The int product stays below the int maximum.
   */
  private static final long DEFAULT_MAX_AGE_MILLISECS = 1 * 24 * 3600000;

  /**
   * Private preferences file, and the key where setStatus writes the status name and getStatus
   * reads it.
   */
  public static final String
          SHARED_PREFS_FILENAME           = "application.khassida.touba.com.Audio50276.PlaylistManager",
          SHARED_PREF_STATUS              = "STATUS"
  ;

  /**
   * Result broadcast actions. Each broadcast also carries CATEGORY_DEFAULT, which receivers must
   * match.
   */
  public static final String
          BROADCAST_ERROR_ACTION          = "application.khassida.touba.com.Audio50276.PlaylistManager.broadcast.ERROR" ,
          BROADCAST_PLAYLIST_LOADED       = "application.khassida.touba.com.Audio50276.PlaylistManager.broadcast.PLAYLIST_LOADED",
          BROADCAST_PLAYLIST_NOT_LOADED   = "application.khassida.touba.com.Audio50276.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
          BROADCAST_PLAYLIST_EXPANDED     = "application.khassida.touba.com.Audio50276.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
          BROADCAST_PLAYLIST_SAVED        = "application.khassida.touba.com.Audio50276.PlaylistManager.broadcast.PLAYLIST_SAVED"
  ;

  /**
   * Most recent status of this instance, sent by broadcastError and the not-loaded broadcast and
   * tested by onDestroy. It is volatile since the main thread and the worker both touch it.
   */
  private volatile
  PlaylistStatus status
          = PlaylistStatus.UNKNOWN;
  /**
   * Storage task of the newest load or save, which the main thread can mark cancelled.
   */
  private volatile
  PlaylistStorage playlistFile
          ;
  /**
   * Builder of the newest expand, held so a cancel can reach it during build.
   */
  private volatile
  PlaylistBuilder expander
          ;
  /**
   * Raised by a cancel intent and not lowered anywhere here. From then on this instance reports
   * CANCELLED_LOADING for loads, and CANCELLED_EXPANDING for expands that have a current playlist.
   */
  private volatile
  boolean cancelled       ;

  /**
   * Static playlist visible to all instances and callers. A successful load or expand sets it, and
   * expand and save read it.
   */
  private static Playlist currentPlaylist;



  /**
   * Gives the shared playlist, which is null until a load, an expand or setCurrentPlaylist
   * supplies one.
   */
  static
  Playlist
  getCurrentPlaylist() {
    return currentPlaylist;
  }



  public Audio50276_PlaylistManager() {
    // IntentService uses this name for the worker thread that runs onHandleIntent.
    super("Audio50276_PlaylistManager");
  }



  /**
   * Returns the stored playlist only if it is fresh, else null, setting FRESH, STALE, NOT_FOUND or
   * ERROR_LOADING as it goes. If the open is cancelled, the status stays LOADING and null is
   * returned.
   */
  private
  Playlist
  loadPlaylist(
    String filename  ,
    long   maxAgeMillis
  ) {
    Playlist playlist = null;
    // The task is stored in the field before opening, so a main-thread cancel can find it.
    playlistFile = new PlaylistStorage();
    if (playlistFile != null) {
      try {

        // Taken before open. The age is this time minus the file's stored timestamp.
        long timestamp = System.currentTimeMillis();

        playlistFile.open(Audio50276_PlaylistManager.this, filename);
        if (!(playlistFile.isCancelled() || playlistFile.isFailed())) {

          long age = timestamp - playlistFile.timestamp;
          // A limit of zero or below skips the age test, and a negative age counts as stale.
          // Example: with a limit of 3,600,000, an age of 7,200,000 gives STALE without reading,
          // while an age of 60,000 reads the file.
          if (maxAgeMillis <= 0 || age >= 0 && age <= maxAgeMillis) {
            playlist = playlistFile.read(this);
            setStatus(PlaylistStatus.FRESH);
          } else {
            setStatus(PlaylistStatus.STALE);
          }
        } else if (playlistFile.isFailed()) {
          // A cancelled open hits neither branch, so the status is untouched. onHandleIntent
          // notices the cancellation after the call.
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException e) { setStatus(PlaylistStatus.NOT_FOUND  );
      } catch (IOException           e) { setStatus(PlaylistStatus.ERROR_LOADING); e.printStackTrace();
      }
    }
    return (playlist);
  }



  /**
   * Parses the stored status name into the enum, defaulting to UNKNOWN without the key. A name
   * with no matching constant makes valueOf throw IllegalArgumentException.
   */
  static
  PlaylistStatus
  getStatus(
    ContextWrapper context
  )
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPrefs = context.getSharedPreferences(
      SHARED_PREFS_FILENAME, Context.MODE_PRIVATE
    );
    if (
      sharedPrefs != null && sharedPrefs.contains(SHARED_PREF_STATUS)
    ) {
      status = PlaylistStatus.valueOf(sharedPrefs.getString(
        SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name()
      ));
    }
    return (status);
  }



  /**
   * Sets the shared playlist used as the source by expand and save.
   */
  static
  void
  setCurrentPlaylist(
    Playlist playlist
  ) {
    currentPlaylist = playlist;
  }



  /**
   * Writes the playlist to the filename and broadcasts PLAYLIST_SAVED when it succeeds. A null
   * playlist, a null or empty filename, or an IOException reaches ERROR_SAVING and an error
   * broadcast carrying the filename.
   */
  private
  void
  savePlaylist(
    Playlist playlist,
    String   filename
  ) {
    if (
      playlist == null || filename == null || "".equals(filename)
    ) {
    } else {

      setStatus(PlaylistStatus.SAVING);
      // From here, a cancel targets this write task. onDestroy skips it while the status is
      // SAVING.
      playlistFile = new PlaylistStorage(playlist);
      if (playlistFile == null) {
        return;
      } else {

        try {

          playlistFile.write(this, filename);
          setStatus(PlaylistStatus.SAVED);

          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction (BROADCAST_PLAYLIST_SAVED);
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          broadcastIntent.putExtra   (EXTRA_FILENAME, filename);
          sendBroadcast (broadcastIntent);
          // The early return keeps the error handling below for failures only.
          return;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }



  /**
   * Updates the field and saves the name with commit, a synchronous write, so getStatus elsewhere
   * reads the new value as soon as this returns.
   */
  private
  void
  setStatus(
    PlaylistStatus status
  ) {
    this.status = status;
    SharedPreferences sharedPrefs = getSharedPreferences(
      SHARED_PREFS_FILENAME, Context.MODE_PRIVATE
    );
    if (sharedPrefs != null) {
      SharedPreferences.Editor editor = sharedPrefs.edit();
      if (editor != null) {
        editor.putString(SHARED_PREF_STATUS, status.name());
        editor.commit();
      }
    }
  }



  /**
   * Broadcasts the error action with the current status name, so receivers learn which step
   * failed. The filename and playlist id are included only when not null.
   */
  private
  void
  broadcastError(
    String filename   ,
    String playlistId
  ) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_ERROR_ACTION   );
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra   (EXTRA_STATUS, status.name());

    if (filename != null) {
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    sendBroadcast(broadcastIntent);
  }



  static
  boolean
  isExpanding(
    ContextWrapper context
  ) {
    boolean expanding = false;
    expanding = getStatus(context) == PlaylistStatus.EXPANDING;
    return (expanding);
  }



  /**
   * True for LOADING and also for EXPANDING.
   */
  static
  boolean
  isLoading(
    ContextWrapper context
  ) {
    PlaylistStatus status = getStatus(context);
    boolean loading = status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    return (loading);
  }



  /**
   * True for SAVING and also for EXPANDING, as in isLoading.
   */
  static
  boolean
  isSaving(
    ContextWrapper context
  ) {
    PlaylistStatus status = getStatus(context);
    boolean saving = status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    return (saving);
  }



  @Override
  public
  void
  onCreate() {

    super.onCreate();
  }



  /**
   * Unless the status is SAVING, marks a pending or running storage task cancelled, then cancels a
   * pending or running builder before teardown.
   */
  @Override
  public
  void
  onDestroy() {

    if (status != PlaylistStatus.SAVING ) {
      if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
        playlistFile.state = TaskState.CANCELLED;
      }
    }
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }



  /**
   * Called on the worker thread for one intent at a time. Every branch records a starting status,
   * works, then leaves a final status and sends a broadcast.
   */
  @Override
  protected
  void
  onHandleIntent(
    Intent intent
  ) {
    if   (intent != null) {
        final String action = intent.getAction();

        if   (ACTION_LOAD.equals(action)) {
              // Stored before the filename is validated, so isLoading holds for the entire
              // request.
              setStatus(PlaylistStatus.LOADING);
          final String  filename   = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
          // Without the extra, one day applies. Zero or less disables the age test in
          // loadPlaylist.
          final long    maxAgeMilliSecs
                                   = intent.getLongExtra("application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS", DEFAULT_MAX_AGE_MILLISECS);
                Playlist playlist  = null;
          if   (filename == null || filename.equals(""  )) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);

          } else {

                playlist
                         = loadPlaylist(filename, maxAgeMilliSecs);
                // Evaluated after loading, so a cancel during the load replaces the outcome. The
                // builder test sees a builder left by any earlier expand.
                if  (cancelled
                ||  (playlistFile  != null && playlistFile.isCancelled())
                ||  ( expander != null &&  expander.isCancelled())
                    ) {
                     setStatus (PlaylistStatus.CANCELLED_LOADING);
                     broadcastError(filename, null);
                } else {
                  // Only a fresh, successfully read playlist is published. Receivers get it
                  // through getCurrentPlaylist, because the broadcast holds only the filename.
                  if (playlist != null) {
                      if (playlist!= null) {

                          Intent broadcastIntent = new Intent();
                          broadcastIntent.setAction  (BROADCAST_PLAYLIST_LOADED);
                          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT  );
                          currentPlaylist = playlist;
                          broadcastIntent.putExtra   (EXTRA_FILENAME, filename);
                          sendBroadcast(broadcastIntent);
                      }
                  } else {

                      // The status extra shows STALE, NOT_FOUND or ERROR_LOADING, or FRESH if read
                      // returned null.
                      Intent broadcastIntent = new Intent();
                      broadcastIntent.setAction (BROADCAST_PLAYLIST_NOT_LOADED);
                      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT     );
                      broadcastIntent.putExtra   (EXTRA_STATUS  , status.name());
                      broadcastIntent.putExtra   (EXTRA_FILENAME, filename);
                      sendBroadcast(broadcastIntent);
                  }
                }
          }
        } else if (ACTION_EXPAND.equals(action)) {
              setStatus(PlaylistStatus.EXPANDING);
          // The source is the shared playlist. Without one, the request ends at once with
          // ERROR_EXPANDING and an error broadcast with no ids.
          final Playlist original  = currentPlaylist;
          if   (original == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);

          } else {

           final String     playlistId   = original.getId();
           // Ids of four string-array resources. An absent extra yields 0, for which
           // getStringArray throws Resources.NotFoundException.
           final int        filesResId   = intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID"      ,  0)
                     ,      titlesResId  = intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID"     ,  0)
                     ,      descrsResId  = intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0)
                     ,      typesResId   = intent.getIntExtra("application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0)
          ;         final String     filename     = intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME");
          // Saving requires the SAVE_AFTER_EXPANDING extra and a filename that is not empty. A
          // null filename passes here, and savePlaylist then sets ERROR_SAVING.
          final boolean
                           saveWhenDone = !("".equals(filename))
                                        &&  intent.getBooleanExtra("application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                     Playlist playlist  = null;
                final Resources   resources  = (cancelled || (original == null)) ? null : getResources();
            // A cancel received before this intent started ends the expand before a builder
            // exists.
            if (cancelled ) {
                 setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                 broadcastError((String) null, original.getId());
                 return;
            } else {
                if (original == null) {
                } else
                if (resources == null) {
                } else {

                     // Held in the field ahead of build, so onStartCommand can cancel it while
                     // building. The source supplies its id and title.
                     expander = new PlaylistBuilder(original.getId(), original.getTitle());
                     playlist = null;
                  if (expander == null) {
                  } else {
                     String[] filenames  = resources.getStringArray(filesResId );
                     String[] titles      = resources.getStringArray(titlesResId);
                     String[] descriptions= resources.getStringArray(descrsResId);
                     String[] trackTypes  = resources.getStringArray(typesResId );
                     // The source's artist, album, comment and owner are copied, and setTracks
                     // receives files, titles, descriptions and types in that order.
                     playlist =
                     expander.setArtist(original.getArtist())
                             .setAlbum (original.getAlbum ())
                             .setComment(original.getComment())
                             .setOwner(original.getOwner()  )
                             .setTracks(filenames, titles, descriptions, trackTypes)
                         .build(
                     );
                  }
                }
            }
            // Cancellation during build overrides whatever build returned.
            if  (( expander != null && (expander.isCancelled()))
            ) {
                 setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                 broadcastError((String) null, playlistId);

            } else
            if (playlist != null) {
                 // The new playlist becomes current before the broadcast, which sends only its id.
                 setStatus (PlaylistStatus.EXPANDED);
              if (playlist != null) {

                  Intent broadcastIntent = new Intent();
                  broadcastIntent.setAction  (BROADCAST_PLAYLIST_EXPANDED);
                  broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT    );
                  currentPlaylist = playlist;
                  broadcastIntent.putExtra   (EXTRA_PLAYLIST_ID, playlist.getId());
                  sendBroadcast(broadcastIntent);
              }
               // The save happens on the same worker thread, so the status passes EXPANDED,
               // SAVING, then SAVED or ERROR_SAVING before any further intent runs.
               if (saveWhenDone) {
                   savePlaylist(playlist, filename);
               }
            } else {
                 setStatus (PlaylistStatus.ERROR_EXPANDING);
                 broadcastError((String) null, playlistId);
            }
          }
        } else if (ACTION_SAVE.equals(action)) {

            // Writes the current shared playlist. SAVING is stored here too, so it is recorded
            // even if savePlaylist rejects the arguments.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra("application.khassida.touba.com.PlaylistManager.extra.FILENAME"));

        } else if (ACTION_CANCEL.equals(action)) {
            // cancellation is handled in onStartCommand
        }
    }
  }



  /**
   * Runs on the main thread for each arriving intent, before super queues it, so a cancel lands
   * while another intent is in progress. The cancel intent is queued anyway, and onHandleIntent
   * does nothing with it.
   */
  @Override
  public
  int
  onStartCommand(
    Intent intent ,
    int    flags   ,
    int    startId
  ) {
    if  (intent != null) {
        final String action   = intent.getAction();

        if  (ACTION_CANCEL.equals(action)) {
            cancelled         = true;
            if  (playlistFile  != null) {
                // Assigning state directly flags the storage task as cancelled. onHandleIntent
                // tests isCancelled once the load returns.
                playlistFile. state = TaskState.CANCELLED;
            }
            if  (expander  != null) {
                expander.   cancel();
            }
            // Requests that the service stop, which results in onDestroy.
            stopSelf();
        }
    }
    return(super.onStartCommand(intent, flags, startId));
  }

}
