/*
 * Brings the cache service's entry for each playlist item in line with storage and the player on a
 * background thread, then redraws the list if any entry changed. The background pass returns true
 * once it clears a cached flag or rewrites a play state. onPostExecute, on the UI thread, turns
 * that result into notifyDataSetChanged.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask7 extends AsyncTask
{
   /**
    * Read by doInBackground on the worker thread and by onPostExecute on the UI thread.
    */
   Audio54711 activity;

   protected final void onCancelled()
   {
   }

   protected final Object doInBackground(Object params[])
   {
      boolean changed;
      // A missing playlist or cache service ends the pass with false.
      if(activity.playlist != null && activity.cacheService != null)
      {
         boolean storageAvailable = AppPrefs.isStorageAvailable();
         boolean downloadEnabled = AppPrefs.isDownloadEnabled();
         if(activity.audioService != null)
         {
            // The player's current item is consulted only when the player is playing this very
            // playlist.
            boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
            AudioItem currentItem;
            if(samePlaylist)
               currentItem = activity.audioService.getCurrentItem();
            else
               currentItem = AudioItem.empty();
            int count = activity.playlist.size();
            changed = false;
            // Each iteration first checks isCancelled, so a cancel stops the walk between items.
            for(int i = 0; i < count && !isCancelled(); i++)
            {
               AudioItem item = activity.playlist.get(i);
               if(item != null)
               {
                  String key = item.getKey();
                  boolean isCurrent = item.isSameAs(currentItem);
                  if(activity.cacheService.contains(key))
                  {
                     CacheItem cacheItem = activity.cacheService.get(key);
                     // A cached entry loses its flag when storage is unavailable or when
                     // access$3300 returns false for the key.
                     if(cacheItem.isCached() && (!storageAvailable || !Audio54711.access$3300(activity, key)))
                     {
                        activity.cacheService.setCached(key, false);
                        changed = true;
                     }
                     CacheState state = cacheItem.getState();
                     // QUEUED entries start a download only when downloads are enabled and the
                     // item is downloadable from a non-local source. This path leaves changed as
                     // it is.
                     if(downloadEnabled && state == CacheState.QUEUED)
                     {
                        if(item.isDownloadable() && !item.getSource().isLocal())
                           activity.cacheService.download(item.getKey(), false, false);
                     } else
                     if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                     {
                        // A PLAYING or STREAMING entry is stopped unless it belongs to the
                        // player's current item on this playlist.
                        activity.cacheService.setState(key, CacheState.STOPPED);
                        changed = true;
                     }
                  }
                  // The current item's entry mirrors the player: STREAMING if it streams while
                  // playing, PLAYING otherwise, and PAUSED when paused. Any other player state
                  // leaves the entry as it was.
                  if(samePlaylist && isCurrent)
                  {
                     if(activity.audioService.isPlaying())
                     {
                        if(activity.audioService.isStreaming())
                        {
                           activity.cacheService.setState(key, CacheState.STREAMING);
                           changed = true;
                        } else
                        {
                           activity.cacheService.setState(key, CacheState.PLAYING);
                           changed = true;
                        }
                     } else
                     if(activity.audioService.isPaused())
                     {
                        activity.cacheService.setState(key, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }

         } else
         {
            // With no player bound, only stale cached flags are cleared, using the same storage
            // test.
            int count = activity.playlist.size();
            changed = false;
            for(int i = 0; i < count && !isCancelled(); i++)
            {
               AudioItem item = activity.playlist.get(i);
               if(item != null)
               {
                  String key = item.getKey();
                  if(activity.cacheService.contains(key) && activity.cacheService.get(key).isCached() && (!storageAvailable || !Audio54711.access$3300(activity, key)))
                  {
                     activity.cacheService.setCached(key, false);
                     changed = true;
                  }
               }
            }

         }
      } else
      {
         changed = false;
      }
      return new Boolean(changed);
   }

   protected final void onPostExecute(Object result)
   {
      Boolean changed = (Boolean)result;
      if(!isCancelled() && changed.booleanValue())
      {
         BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
         if(adapter != null)
            adapter.notifyDataSetChanged();
      }
   }

}
