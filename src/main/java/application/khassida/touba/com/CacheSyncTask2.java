/*
 * Walks the Audio50705 playlist off the UI thread and brings each item's cache-service record into
 * line with the player service, then has the adapter redraw on the UI thread if anything was
 * written. With a player service, several steps run: records with c() true go to a(key, false)
 * unless in use, queued cacheable non-local items get a further a() call, and stale PLAYING or
 * STREAMING records become STOPPED. The current item then gets PLAYING, STREAMING or PAUSED.
 * Without a player service, only the c() cleanup runs. The audio field must be assigned before
 * execute.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Task for synchronizing the audio service cache with the current state
final class CacheSyncTask2 extends AsyncTask {
    /**
     * Not assigned by this class; both callbacks dereference it without a null check.
     */
    Audio50705 audio;
    
    protected final Object doInBackground(Object[] voids) {
        // Every cache write below sets this except the queued-item call, and only true makes
        // onPostExecute notify the adapter.
        boolean changed = false;
        
        if (audio.playlist != null && audio.cacheService != null) {
            // Read once per run, so a preference change made during the loop applies on the next
            // sync.
            boolean autoRemove = AppPrefs.a();
            boolean queueEnabled = AppPrefs.b();

            if (audio.audioService != null) {
                AudioItem playingItem;
                AudioItem currentItem;
                String itemName;
                boolean playing;
                boolean currentItemMatch;
                
                // playing is true only when the service's playlist is the same one this activity
                // shows, as judged by isSamePlaylist.
                playing = audio.playlist.isSamePlaylist(audio.audioService.t());
                
                // currentItemMatch is only acted on when playing is true, so the value from
                // AudioItem.empty() never marks an item current.
                if (playing)
                    currentItem = audio.audioService.z();
                else
                    currentItem = AudioItem.empty();
                
                // Read once, so the walk is bounded by the size at the start of the run.
                int numItems = audio.playlist.size();
                
                // A cancel is noticed before each item, so items already processed keep their
                // writes.
                for (int itemPos = 0; itemPos < numItems && !isCancelled(); itemPos++) {
                    playingItem = audio.playlist.getItem(itemPos);
                    
                    // A null entry is skipped, including the current-item write below.
                    if (playingItem != null) {
                        itemName = playingItem.getKey();
                        currentItemMatch = playingItem.isSameAs(currentItem);
                        
                        // An item without a record skips cleanup and stop checks but can still get
                        // a state written below if it is current.
                        if (audio.cacheService.b(itemName)) {
                            CacheItem cacheItem = audio.cacheService.a(itemName);
                            
                            // With autoRemove on, an item that isInUse keeps its record; in every
                            // other case, a c() true record is passed to a(itemName, false).
                            if (cacheItem.c() && !(autoRemove && Audio50705.isInUse(audio, itemName))) {
                                audio.cacheService.a(itemName, false);
                                changed = true;
                            }
                            
                            // Read from the CacheItem fetched before any a(itemName, false) call
                            // above.
                            CacheState cacheState = cacheItem.b();
                            
                            // With the queue preference off, a QUEUED record also fails the
                            // else-if, so it is left alone.
                            if (queueEnabled && cacheState == CacheState.QUEUED) {
                                // Only cacheable items whose type is not local qualify, and this
                                // call does not set changed.
                                if (playingItem.isCacheable() && !playingItem.getType().isLocal())
                                    audio.cacheService.a(playingItem.getKey(), false, false);
                            }
                            else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // For example, with playing false, every PLAYING or STREAMING
                                // record in the list becomes STOPPED.
                                if (!playing || !currentItemMatch) {
                                    audio.cacheService.a(itemName, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        
                        // This write and the stop above exclude each other; when neither B() nor
                        // C() is true, the record is left as it is.
                        if (playing && currentItemMatch) {
                            if (audio.audioService.B()) {
                                // F() picks STREAMING over PLAYING.
                                CacheState newState = audio.audioService.F() 
                                        ? CacheState.STREAMING 
                                        : CacheState.PLAYING;
                                audio.cacheService.a(itemName, newState);
                                changed = true;
                            }
                            else if (audio.audioService.C()) {
                                audio.cacheService.a(itemName, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without a player service, states are never written; only the c() cleanup runs.
                for (int itemPos = 0, numItems = audio.playlist.size(); itemPos < numItems && !isCancelled(); itemPos++) {
                    AudioItem audioItem = audio.playlist.getItem(itemPos);
                    
                    if (audioItem != null) {
                        String itemName = audioItem.getKey();
                        
                        if (audio.cacheService.b(itemName) && audio.cacheService.a(itemName).c()
                                && !(autoRemove && Audio50705.isInUse(audio, itemName))) {
                            audio.cacheService.a(itemName, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        
        // Boxed because the untyped AsyncTask hands results over as Object.
        return new Boolean(changed);
    }

    protected final void onCancelled() {
        // Do nothing on cancelled
    }

    /**
     * Runs on the UI thread, where the adapter may be notified.
     */
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        
        // A run with no writes leaves the list untouched, and a null adapter skips the refresh.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
