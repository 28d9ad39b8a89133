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
 * Runs load, expand and save requests one at a time on the IntentService worker thread. Cancel is
 * taken in onStartCommand on the main thread, and the status is kept in SharedPreferences so the
 * static helpers can read it without a service instance.
 */
public class Audio50707_PlaylistManager extends IntentService {

  // Filename extra parameter, used in intent extras
  private static final String EXTRA_FILENAME =
    "application.khassida.touba.com.PlaylistManager.extra.FILENAME";
  // Max age millisecs extra
  private static final String EXTRA_MAX_AGE =
    "application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS";
  // Resource ID extra for playlist files
  private static final String EXTRA_FILES_RES_ID =
    "application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID";
  // Resource ID extra for playlist titles
  private static final String EXTRA_TITLES_RES_ID =
    "application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID";
  // Resource ID extra for playlist descriptions
  private static final String EXTRA_DESCRIPTIONS_RES_ID =
    "application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  // Resource ID extra for playlist track types
  private static final String EXTRA_TRACK_TYPES_RES_ID =
    "application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  // Playlist ID extra, used in intent extras
  private static final String EXTRA_PLAYLIST_ID =
    "application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID";
  // Extra used for service status reporting
  private static final String EXTRA_STATUS =
    "application.khassida.touba.com.PlaylistManager.extra.STATUS";
  // Option, used in intent extras
  private static final String EXTRA_SAVE_AFTER_EXPANDING =
    "application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  // Duration in days of when loaded playlist is considered stale
  private static final int MAX_AGE_DAYS = 1;
  /**
   * The long cast makes the product long before any multiply, so scaling by MAX_AGE_DAYS stays in
   * long range; one day is 86,400,000 ms.
   */
  private static final long MILLISECS_PER_DAY = (long)1000*60*60*24;
  private static final long MAX_AGE_MILLISECS = MILLISECS_PER_DAY * MAX_AGE_DAYS;

  // Action to load the playlist in the service's entry point
  private static final String ACTION_LOAD =
    "application.khassida.touba.com.Audio50707.PlaylistManager.action.LOAD";

  // Action to expand the playlist in the service's entry point
  private static final String ACTION_EXPAND =
    "application.khassida.touba.com.Audio50707.PlaylistManager.action.EXPAND";

  // Action to save the playlist in the service's entry point
  private static final String ACTION_SAVE =
    "application.khassida.touba.com.Audio50707.PlaylistManager.action.SAVE";

  // Action to cancel any queued or active actions
  private static final String ACTION_CANCEL =
    "application.khassida.touba.com.Audio50707.PlaylistManager.action.CANCEL";

  // Broadcasts of events
  // Broadcast to indicate the playlist was loaded
  private static final String PLAYLIST_LOADED_BROADCAST =
    "application.khassida.touba.com.Audio50707.PlaylistManager.broadcast.PLAYLIST_LOADED";
  // Broadcast to indicate the playlist had to be expanded
  private static final String PLAYLIST_EXPANDED_BROADCAST =
    "application.khassida.touba.com.Audio50707.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  // Broadcast to indicate the playlist was NOT loaded from file
  private static final String PLAYLIST_NOT_LOADED_BROADCAST =
    "application.khassida.touba.com.Audio50707.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  // Broadcast to indicate the playlist was saved to file
  private static final String PLAYLIST_SAVED_BROADCAST =
    "application.khassida.touba.com.Audio50707.PlaylistManager.broadcast.PLAYLIST_SAVED";
  // Broadcast to indicate an internal error has occurred
  private static final String ERROR_BROADCAST =
    "application.khassida.touba.com.Audio50707.PlaylistManager.broadcast.ERROR";

  /**
   * Preference file for the persisted status; its name carries this class's own prefix, so other
   * managers with other names keep separate status.
   */
  private static final String STATUS_SP =
    "application.khassida.touba.com.Audio50707.PlaylistManager";
  private static final String STATUS_KEY = "STATUS";

  // Managing entry for the currently loaded playlist
  private static Playlist currentPlaylist = null;

  // Task to save/load files
  private volatile PlaylistStorage fileTask;

  // Builder for expand operations
  private volatile PlaylistBuilder expander;

  // Cancellation flag
  private volatile boolean cancelled;

  // Status
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  // Manager methods

  // Return static ref to loaded Playlist
  static Playlist getCurrentPlaylist() {
    // Static, so the playlist is shared by every instance in the process and outlives a destroyed
    // service.
    return currentPlaylist;
  }

  // Set static ref to 'loaded' Playlist
  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  // Check to see if the service is in the expanding state now
  static boolean isExpanding(ContextWrapper context) {
    // Reads the persisted status, not the instance field, so this may report the last status of an
    // earlier run.
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.EXPANDING);
  }

  // Check if loading or expanding now
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.LOADING ||
      status == PlaylistStatus.EXPANDING);
  }

  // Check if saving or expanding now
  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.SAVING ||
      status == PlaylistStatus.EXPANDING);
  }

  // Get cached service status
  static PlaylistStatus getStatus(ContextWrapper context) {
    PlaylistStatus resultStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences sp = context.getSharedPreferences(STATUS_SP,
      Context.MODE_PRIVATE);
    if (sp != null && sp.contains(STATUS_KEY)) {
      String status = sp.getString(STATUS_KEY,
        PlaylistStatus.UNKNOWN.name());
      // valueOf throws IllegalArgumentException for a stored name that is not a PlaylistStatus
      // constant, so renaming a constant breaks reads of older stored values.
      resultStatus = PlaylistStatus.valueOf(status);
    }
    return resultStatus;
  }

  public Audio50707_PlaylistManager() {
    // Name given to the worker thread.
    super("Audio50707_PlaylistManager");
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  // Cleanup the services resources
  @Override
  public void onDestroy() {

    // Cancel in-progress operations if queued/running

    // Cancel load operation
    if ((status != PlaylistStatus.SAVING) && (fileTask != null) &&
      (fileTask.isPending() || fileTask.isRunning())) {
      // A running save is left alone so the file write is not cut off; only a load is marked
      // cancelled.
      fileTask.state = TaskState.CANCELLED;
    }

    // Cancel expand operation
    if ((expander != null) && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }

    super.onDestroy();
  }

  // Service entry point called by intent
  @Override
  protected void onHandleIntent(Intent intent) {

    if (intent != null) {

      final String action = intent.getAction();

      if (ACTION_LOAD.equals(action)) {

        // Set before the filename check, so a bad request still passes through LOADING before
        // ERROR_LOADING.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Defaults to one day; zero or a negative value turns the age check off in loadPlaylist.
        long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE,
          MAX_AGE_MILLISECS);

        if (filename != null && !"".equals(filename)) {
          final Playlist pl = loadPlaylist(filename, maxAgeMillis);
          // A cancel can arrive on the main thread while the load runs, so both the service flag
          // and the task flags are checked afterwards.
          if (!cancelled && (fileTask == null || !fileTask.isCancelled()) &&
            (expander == null || !expander.isCancelled())) {
            if (pl != null) {
              if (pl != null) {
                Intent i = new Intent();
                i.setAction(PLAYLIST_LOADED_BROADCAST);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                // The shared playlist is replaced only after a load that was not cancelled.
                currentPlaylist = pl;
                i.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(i);
              }
            } else {
              Intent i = new Intent();
              i.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
              i.addCategory(Intent.CATEGORY_DEFAULT);
              // Carries the status left by loadPlaylist, such as STALE or NOT_FOUND, so receivers
              // can tell why nothing was loaded.
              i.putExtra(EXTRA_STATUS, status.name());
              i.putExtra(EXTRA_FILENAME, filename);
              sendBroadcast(i);
            }
          }
          else {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);

        boolean saveAfterExpanding = false;
        // Snapshot of the shared playlist, so a later setCurrentPlaylist does not change the base
        // midway.
        final Playlist pl0 = currentPlaylist; // original pl
        String newId = null;
        if (pl0 != null) {
          newId = pl0.getId();
          // Each id must name a string-array resource; 0 is what arrives when the extra is absent.
          final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsResId =
            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesResId =
            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename still enables the option here; savePlaylist then rejects it and
          // reports ERROR_SAVING.
          if (!"".equals(filename)) {
            saveAfterExpanding =
              intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          }

          Playlist pl = null;
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, pl0.getId());
            return;
          } else if (pl0 != null) {
            Resources res = getResources();
            if (res != null) {

              // Kept in a field so onStartCommand and onDestroy can cancel this build.
              expander = new PlaylistBuilder(pl0.getId(), pl0.getTitle());
              if (expander != null) {
                String[] files = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descriptions = res.getStringArray(descriptionsResId);
                String[] trackTypes = res.getStringArray(trackTypesResId);
                // Existing tracks, shuffle, repeat and position carry over, and the resource
                // arrays are added to them.
                pl = expander.withTracks(pl0.getTracks()).withShuffle(pl0.getShuffle())
                  .withRepeat(pl0.getRepeat()).withPosition(pl0.getPosition())
                  .addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }

          // Cancellation is tested before the result, so a playlist built while a cancel arrived
          // is dropped and the shared playlist is left unchanged.
          if((expander != null) && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, newId);
          } else if (pl != null) {
            setStatus(PlaylistStatus.EXPANDED);
            if (pl != null) {
              Intent i = new Intent();
              i.setAction(PLAYLIST_EXPANDED_BROADCAST);
              i.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = pl;
              i.putExtra(EXTRA_PLAYLIST_ID, pl.getId());
              sendBroadcast(i);
            }

            if (saveAfterExpanding) {
              // Runs after the EXPANDED broadcast; a failed save leaves the status at
              // ERROR_SAVING, not EXPANDED.
              savePlaylist(pl, filename);
            }
          }
          else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, newId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // With no current playlist or no filename this ends in ERROR_SAVING and an error
        // broadcast.
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      } else if (ACTION_CANCEL.equals(action)) {
        // Specific intents for this class are ignored and handled in
        // onStartCommand for immediate cancellation
      }
    }
  }

  // Check for the cancel intent ASAP
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    // Runs on the main thread as the intent arrives, so the flags change while the worker is still
    // busy. The intent still goes to super and is queued, and onHandleIntent ignores it.
    if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
      // Never reset on this instance, so every later load or expand it handles reports cancelled.
      cancelled = true;

      // Cancel operations in progress
      if (fileTask != null) {
        fileTask.state = TaskState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }

      // Requests that the service stop; onDestroy then cancels any load or build still pending.
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  // Load Playlist from file
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist result = null;
    fileTask = new PlaylistStorage();
    if (fileTask != null) {
      try {
        /****** BEGIN exception-prone operation group ******/
        final long loadTimestamp = System.currentTimeMillis();
        // The time is taken before the read, so the time spent loading does not count toward the
        // age.
        fileTask.load(this, filename);

        // Only proceed if the load was neither cancelled nor failed
        if (!fileTask.isCancelled() && !fileTask.isFailed()) {
          // File time 10:00, load at 11:00 the next day: age 90,000,000 ms, above the 86,400,000
          // default, so STALE.
          final long loadAge = loadTimestamp - fileTask.timestamp;
          // A negative age, with the file time later than now, also counts as stale.
          if (maxAgeMillis > 0 && (loadAge < 0 || loadAge > maxAgeMillis)) {
            setStatus(PlaylistStatus.STALE);
          } else {
            result = fileTask.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        } else if (fileTask.isFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        /****** END exception-prone operation group ******/
      } catch (FileNotFoundException e) {
        // Must stay before the IOException catch, since it is a subclass.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return result;
  }

  private void savePlaylist(Playlist pl, String filename) {
    if ((pl != null) && (filename != null) && !"".equals(filename)) {
      // Set again here because the expand path calls this without passing through ACTION_SAVE.
      setStatus(PlaylistStatus.SAVING);
      fileTask = new PlaylistStorage(pl);

      if (fileTask == null) {
        return;
      }

      try {
        /****** BEGIN exception-prone operation group ******/
        fileTask.save(this, filename);
        // Set before the broadcast so receivers that read the status see SAVED.
        setStatus(PlaylistStatus.SAVED);
        Intent i = new Intent();
        i.setAction(PLAYLIST_SAVED_BROADCAST);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(i);
        /****** END exception-prone operation group ******/
        return;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // Error
    setStatus(PlaylistStatus.ERROR_SAVING);
    // Reached on bad arguments or when save threw.
    broadcastError(filename, null);
  }

  private void setStatus(PlaylistStatus status) {
    this.status = status;
    // commit writes synchronously, so a static getStatus called right after sees the new value.
    SharedPreferences sp = getSharedPreferences(STATUS_SP, Context.MODE_PRIVATE);
    if (sp != null) {
      SharedPreferences.Editor editor = sp.edit();
      if (editor != null) {
        // Set status
        editor.putString(STATUS_KEY, status.name());
        editor.commit();
      }
    }
  }

  private void broadcastError(String filename, String playlistId) {
    Intent i = new Intent();
    i.setAction(ERROR_BROADCAST);
    i.addCategory(Intent.CATEGORY_DEFAULT);
    // Sends the current status, so callers set the status before calling.
    i.putExtra(EXTRA_STATUS, status.name());
    if (filename != null)
      i.putExtra(EXTRA_FILENAME, filename);
    if (playlistId != null)
      i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    sendBroadcast(i);
  }
}
