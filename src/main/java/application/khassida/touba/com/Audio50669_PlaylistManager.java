/*
 * Runs playlist work on the IntentService worker queue: LOAD reads a saved playlist file and keeps
 * it only if recent enough, EXPAND rebuilds the shared current playlist with tracks from
 * string-array resources and can save the result, and SAVE writes the current playlist to a file.
 * Every step stores a status both in a volatile field and in private shared preferences, which the
 * static getters read, and every outcome is sent as a broadcast. The static current playlist
 * connects the actions: LOAD and EXPAND replace it, EXPAND and SAVE read it. CANCEL is handled on
 * the main thread in onStartCommand, which flags the storage and builder tasks the worker checks.
 */
package application.khassida.touba.com;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio50669_PlaylistManager extends IntentService
{
	/**
	 * Holds the persisted status under the key "STATUS"; the name is specific to this class,
	 * keeping its status apart from the Audio50312 manager's.
	 */
	private static final String PREFS_NAME = "application.khassida.touba.com.Audio50669.PlaylistManager";

	/**
	 * Actions and broadcasts use this class's own prefix, so they reach only this manager; the
	 * EXTRA_ keys below are the same strings the Audio50312 manager uses.
	 */
	public static final String ACTION_LOAD = "application.khassida.touba.com.Audio50669.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "application.khassida.touba.com.Audio50669.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "application.khassida.touba.com.Audio50669.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "application.khassida.touba.com.Audio50669.PlaylistManager.action.CANCEL";

	public static final String BROADCAST_PLAYLIST_LOADED = "application.khassida.touba.com.Audio50669.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "application.khassida.touba.com.Audio50669.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "application.khassida.touba.com.Audio50669.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "application.khassida.touba.com.Audio50669.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "application.khassida.touba.com.Audio50669.PlaylistManager.broadcast.ERROR";

	public static final String EXTRA_FILENAME = "application.khassida.touba.com.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS = "application.khassida.touba.com.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "application.khassida.touba.com.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Maximum age in milliseconds for LOAD; absent, it defaults to one day (86,400,000 ms), and
	 * zero or less disables the age check.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "application.khassida.touba.com.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Ids of the string arrays read during EXPAND; a missing extra yields 0, for which
	 * Resources.getStringArray throws Resources.NotFoundException, not caught in onHandleIntent.
	 */
	public static final String EXTRA_FILES_RES_ID = "application.khassida.touba.com.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "application.khassida.touba.com.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "application.khassida.touba.com.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "application.khassida.touba.com.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Has no effect when the filename extra is empty; with a null filename the save is still
	 * attempted and ends in ERROR_SAVING.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "application.khassida.touba.com.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Last status passed to setStatus, read by broadcasts and onDestroy; the static getters read
	 * the persisted copy instead.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Written on the main thread by a CANCEL intent and read on the worker thread, hence volatile;
	 * it is never reset within this service instance.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Builder of the latest EXPAND and storage task of the latest load or save, kept so
	 * onStartCommand and onDestroy can cancel them from the main thread.
	 */
	private volatile PlaylistBuilder expander;
	private volatile PlaylistStorage storage;
	
	/**
	 * Static, so it survives this service instance and is shared with other code in the process;
	 * null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	static void setCurrentPlaylist(Playlist pl) { currentPlaylist = pl; }

	/**
	 * EXPANDING is reported as both loading and saving, since an expansion replaces the current
	 * playlist and may end in a save.
	 */
	static boolean isLoading(ContextWrapper context) { PlaylistStatus status = getStatus(context); return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING); }
	static boolean isExpanding(ContextWrapper context) { return (getStatus(context) == PlaylistStatus.EXPANDING); }
	static boolean isSaving(ContextWrapper context) { PlaylistStatus status = getStatus(context); return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING); }
	
	/**
	 * Uses the persisted status, so any context can query it without holding the service, and
	 * gives UNKNOWN before anything is stored. PlaylistStatus.valueOf throws
	 * IllegalArgumentException for a name that is not an enum constant; setStatus only stores
	 * s.name().
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    if (prefs != null)
	    {
        	if (prefs.contains("STATUS"))
        	{
        		result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        	}
	    }
	    
	    return result;
	}
	
	public Audio50669_PlaylistManager()
	{
		// Name given to the IntentService worker thread.
		super("Audio50669_PlaylistManager");
	}
	
	@Override
    public void onCreate()
    {
        super.onCreate();
    }
    
    @Override
    public void onDestroy()
    {
    	// cancel the storage task, unless a playlist is being saved
    	if (status != PlaylistStatus.SAVING && storage != null)
    	{
    		// Cancellation reaches PlaylistStorage through its state field, which the worker later
    		// reads via isCancelled.
    		if (storage.isPending() || storage.isRunning())
    		{
    			storage.state = TaskState.CANCELLED;
    		}
    	}

    	// cancel the expander
    	if (expander != null)
    	{
    		if (expander.isPending() || expander.isRunning())
    		{
    			expander.cancel();
    		}
    	}
    	
    	// finally, call the superclass method
        super.onDestroy();
    }
    
    /**
     * The field is updated first so later broadcasts carry the same value, and commit() blocks
     * until the write is done, so getStatus sees the new status once this returns.
     */
    private void setStatus(PlaylistStatus s)
    {
    	status = s;
    	
    	SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    if (prefs != null)
	    {
	        SharedPreferences.Editor editor = prefs.edit();
	        if (editor != null)
	        {
	        	editor.putString("STATUS", s.name());	        	
	        	editor.commit();
	        }
	    }
    }
	
	/**
	 * Receivers learn the cause only from the status name, so setStatus must run before this;
	 * filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
    {
    	Intent intent = new Intent();
    	intent.setAction(Audio50669_PlaylistManager.BROADCAST_ERROR);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra(EXTRA_STATUS, status.name());    	
    	if (filename != null) { intent.putExtra(EXTRA_FILENAME, filename); }
    	if (playlistId != null) { intent.putExtra(EXTRA_PLAYLIST_ID, playlistId); }
    	    	
    	sendBroadcast(intent);
    }
    
    /**
     * Gives back the playlist only when the read succeeded and the file is recent enough;
     * otherwise null, with STALE, NOT_FOUND or ERROR_LOADING in status, or with the status
     * unchanged when the read was cancelled or failed without an exception. The storage object is
     * stored in the field so a CANCEL can reach it mid-read.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
    	Playlist result = null;
    	storage = new PlaylistStorage();
    	if (storage != null)
    	{
	    	try 
	    	{
	        	// Taken before the read so reading time is not counted in the age.
	        	long now = System.currentTimeMillis();
	        	
	        	// read the saved playlist file
	    		storage.readInfo(this, filename);
	        	
	        	// A read that is cancelled or fails without an exception sets no status here, so
	        	// after such a failure the status stays LOADING and the not-loaded broadcast
	        	// carries LOADING.
	        	if (!storage.isCancelled() && !storage.hasFailed())
	        	{
		        	// load the saved playlist only if it is not too old
		        	long age = now - storage.timestamp;
					// Example: maxAgeMillis 86,400,000 with a timestamp 100,000,000 ms old gives
					// age 100,000,000 and so STALE; a timestamp in the future makes age negative,
					// also STALE.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{			    
					    // If reading the tracks throws, control goes to the catch below, so FRESH
					    // follows only a completed read.
					    result = storage.readPlaylist(this);
					    setStatus(PlaylistStatus.FRESH);
					}
	        	}
			} 
	    	catch (FileNotFoundException ex) 
	    	{
				// Caught before IOException because it is a subclass, so a missing file reports
				// NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
	    	catch (IOException ex) 
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);				
			}
    	}
    	
		return result;		
    }
    
    /**
     * Needs a non-null playlist and a non-empty filename; any path that does not end in the saved
     * broadcast sets ERROR_SAVING and broadcasts an error with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {    	
    	if (playlist != null && filename != null && !"".equals(filename))
    	{
	    	setStatus(PlaylistStatus.SAVING);
	    	// Putting the writer in the storage field exposes it to CANCEL and onDestroy;
	    	// onDestroy skips it while the status is SAVING.
	    	storage = new PlaylistStorage(playlist);
	    	if (storage != null)
	    	{
		    	try
		    	{
		    		// save the playlist to a file
					storage.writePlaylist(this, filename);
					// Stored before broadcasting, so a receiver calling getStatus already sees
					// SAVED.
					setStatus(PlaylistStatus.SAVED);
					
			    	// send broadcast indicating that the playlist has been saved
					Intent intent = new Intent();
			    	intent.setAction(Audio50669_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
			    	intent.addCategory(Intent.CATEGORY_DEFAULT);
			    	intent.putExtra(EXTRA_FILENAME, filename);
			    	sendBroadcast(intent);
			    	
			    	// return from the method
			    	return;
				}
		    	catch (IOException ex)
		    	{
		    		ex.printStackTrace();
				}
	    	}
    	}
    	
	 	// if we got here, then we have not been able to save the playlist...     	
    	setStatus(PlaylistStatus.ERROR_SAVING);    	
    	broadcastError(filename, null);
    }
    
     
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // Stored at once, so isLoading is true for the whole read.
                setStatus(PlaylistStatus.LOADING);
                
                // get the filename of the playlist to load
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                
                // get the max age of the playlist
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                
                // A null or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename))
                {
	                // load the playlist from a file (if the file is too old, then null will be returned)
	                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
	                
	                // if the process was cancelled, then report it (without setting a new current Playlist instance)
	                if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled()))
	                {            	
	                	// Any of the three cancellation signals overrides a loaded playlist, which
	                	// is discarded without touching the current one; the expander may remain
	                	// from an earlier EXPAND in this instance.
	                	setStatus(PlaylistStatus.CANCELLED_LOADING);
	                	broadcastError(filename, null);
	                }
	                else if (playlist != null)
	                {
	                	// if the playlist was not too stale, then set the current playlist
	                	if (playlist != null)
	            	    {
	                		// send broadcast indicating that the playlist has been loaded
	            	    	Intent broadcastIntent = new Intent();
	            	    	broadcastIntent.setAction(Audio50669_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
	            	    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	            	    	// Assigned before sending, so receivers calling getCurrentPlaylist get
	            	    	// the loaded playlist.
	            	    	currentPlaylist = playlist;
	                		broadcastIntent.putExtra(EXTRA_FILENAME, filename);            	    	
	            	    	sendBroadcast(broadcastIntent);
	            	    }
	                }
	                else
	                {
	                	// otherwise, send a broadcast indicating that the playlist was not loaded
	        	    	Intent broadcastIntent = new Intent();
	        	    	broadcastIntent.setAction(Audio50669_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
	        	    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        	    	// Carries the reason left by loadPlaylist: STALE, NOT_FOUND,
	        	    	// ERROR_LOADING, or LOADING after a failure without an exception.
	        	    	broadcastIntent.putExtra(EXTRA_STATUS, status.name());        	    	
	            		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	        	    	sendBroadcast(broadcastIntent);
	                }
                }
                else
                {
                	// no filename was given
                	setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
                }
            } 
            else if (ACTION_EXPAND.equals(action))
            {
            	// isLoading and isSaving both report true until a final status is stored.
            	setStatus(PlaylistStatus.EXPANDING);
            	
            	Playlist playlist = null;
            	
            	// Local copy of the static playlist, so all reads below use one instance even if
            	// setCurrentPlaylist runs meanwhile.
            	Playlist currentPlaylist = getCurrentPlaylist();
            	if (currentPlaylist != null)
            	{
                	String playlistId = currentPlaylist.getId();
            		
	                // get the ids of the different arrays
	                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	            	
	                String filename = intent.getStringExtra(EXTRA_FILENAME);
	                
	                // An empty filename disables saving here; a null one is passed on and refused
	                // by savePlaylist.
	                boolean saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
	                	                	               
	                // if the expansion process has been cancelled before we started, only report it
	                if (cancelled)
	                {
	                	// Checked only before building; a CANCEL during the build is seen through
	                	// the builder's own state below.
	                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                	broadcastError(null, currentPlaylist.getId());
	                	return;
	                }
					else if (currentPlaylist != null)
					{        
						Resources resources = getResources();
						if (resources != null)
						{
			            	// create a new playlist expander
							expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getTitle());            	
			            	if (expander != null)
			            	{
			            		// Each id must name a string-array resource; the four arrays go to
			            		// addTracks together after the builder is seeded from the current
			            		// playlist.
			            		String[] files = resources.getStringArray(filesResId);
			            		String[] titles = resources.getStringArray(titlesResId);
			            		String[] descriptions = resources.getStringArray(descriptionsResId);
			            		String[] tracktypes = resources.getStringArray(trackTypesResId);
			
			            		// expand the current playlist
			            		playlist = expander
			            		.withDescription(currentPlaylist.getDescription())
			            		.withTracks(currentPlaylist.getTracks())
			            		.withCreationTime(currentPlaylist.getCreationTime())
			            		.withOptions(currentPlaylist.getOptions())
			            		.addTracks(files, titles, descriptions, tracktypes)
			            		.build();
			            	}
						}
			        }
	                
	                
	                // if the process was cancelled, then report it (without setting a new current Playlist instance)
	                if (expander != null && expander.isCancelled())
	                {    
	                	// Only the builder's own cancel state is checked, and a cancelled build
	                	// leaves the current playlist as it was.
	                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                	broadcastError(null, playlistId);
	                }
	                else if (playlist != null)
	                {
	                	// Stored even when a save follows; savePlaylist then replaces it with
	                	// SAVING and then SAVED or ERROR_SAVING.
	                	setStatus(PlaylistStatus.EXPANDED);
	                	if (playlist != null)
                	    {
                    		// send broadcast indicating that the playlist has been expanded
                	    	Intent broadcastIntent = new Intent();
                	    	broadcastIntent.setAction(Audio50669_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                	    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                	    	// set the current playlist to the one expanded
                	    	setCurrentPlaylist(playlist);
                    		// The expanded playlist is identified by id; any saved broadcast comes
                    		// separately from savePlaylist.
                    		broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                	    	sendBroadcast(broadcastIntent);
                	    }

	                	// then call save playlist
	                	if (saveAfterExpanding)
	                	{
	                		// Same worker thread, after the expanded broadcast, so
	                		// PLAYLIST_EXPANDED always reaches receivers before PLAYLIST_SAVED or
	                		// the error broadcast.
	                		savePlaylist(playlist, filename);
	                	}
	                }
	                else
	                {
	                    // otherwise broadcast a message to say that the playlist could not be expanded
	                	setStatus(PlaylistStatus.ERROR_EXPANDING);
	                	// Reached when getResources or build returned null.
	                	broadcastError(null, playlistId);
	                }
            	}
            	else
            	{
                	// No current playlist exists, so no playlist id is attached.
                	setStatus(PlaylistStatus.ERROR_EXPANDING);            		
                	broadcastError(null, null);
            	}
            }
            else if (ACTION_SAVE.equals(action))
            {                
            	// Stored before savePlaylist checks its arguments, so a missing current playlist
            	// moves the status from SAVING directly to ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	savePlaylist(getCurrentPlaylist(), filename);           	
            }
            else if (ACTION_CANCEL.equals(action))
            {
            	// nothing to do here; cancelling is handled in onStartCommand
            }
        }
    }
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
	    if (intent != null)
	    {
	        final String action = intent.getAction();
	        // Handled here on the main thread before the intent is queued; in onHandleIntent a
	        // cancel would only run after the work it should stop.
	        if (ACTION_CANCEL.equals(action))
	        {
	        	// Seen by the worker only at its next check of this flag; the storage and builder
	        	// states set below reach work already under way.
	        	cancelled = true;
	        	
	        	if (storage != null)
	        	{
	        		storage.state = TaskState.CANCELLED;
	        	}
	        	
	        	if (expander != null)
	        	{
	        		expander.cancel();
	        	}
	        	
    			// Triggers onDestroy, which again cancels a pending or running builder, and the
    			// storage task unless saving.
    			stopSelf();
	        }
	    }
	    // The cancel intent still goes to the superclass, which queues it for onHandleIntent,
	    // where CANCEL is a no-op.
	    return super.onStartCommand(intent, flags, startId);
	}
    
}
