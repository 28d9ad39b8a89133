/*
 * Reconciles the cache service's per-item records with the playlist and the player in the
 * background, then refreshes the list when anything changed. doInBackground walks the playlist,
 * clears cached flags that fail the storage check, starts queued downloads and aligns play states
 * with audioService. Its Boolean result tells onPostExecute whether to call notifyDataSetChanged.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AltCacheSyncTask2 extends AsyncTask
{
   /**
    * Cancelling needs no cleanup: the item loops stop at their next isCancelled check, and
    * onPostExecute is skipped for a cancelled task.
    */
   protected final void onCancelled()
   {
   }

   protected final Object doInBackground(Object params[])
   {
      boolean changed;
      // Without a playlist or a cache service there is nothing to reconcile, so the result is
      // false.
      if(activity.playlist != null && activity.audioCacheService != null)
      {
         boolean storageAvailable = AppPrefs.isStorageAvailable();
         boolean downloadEnabled = AppPrefs.isDownloadEnabled();
         if(activity.audioService != null)
         {
            // The player's current item only counts when the player holds this same playlist.
            boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
            AudioItem currentItem;
            if(samePlaylist)
               currentItem = activity.audioService.getCurrentItem();
            else
               currentItem = AudioItem.empty();
            int count = activity.playlist.size();
            changed = false;
            for(int i = 0; i < count && !isCancelled(); i++)
            {
               AudioItem item = activity.playlist.get(i);
               if(item != null)
               {
                  String key = item.getKey();
                  boolean isCurrent = item.isSameAs(currentItem);
                  if(activity.audioCacheService.contains(key))
                  {
                     CacheItem cacheItem = activity.audioCacheService.get(key);
                     // The cached flag is cleared when storage is unavailable or when access$3300
                     // returns false for the key.
                     if(cacheItem.isCached() && (!storageAvailable || !Audio55088.access$3300(activity, key)))
                     {
                        activity.audioCacheService.setCached(key, false);
                        changed = true;
                     }
                     CacheState state = cacheItem.getState();
                     // A queued item is downloaded only if downloads are enabled and the item is
                     // downloadable from a non-local source. Starting a download does not set
                     // changed.
                     if(downloadEnabled && state == CacheState.QUEUED)
                     {
                        if(item.isDownloadable() && !item.getSource().isLocal())
                           activity.audioCacheService.download(item.getKey(), false, false);
                     } else
                     if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                     {
                        // A PLAYING or STREAMING record on an item the player is not on goes back
                        // to STOPPED. For example, after the player moves from item 2 to item 3,
                        // item 2 is reset here.
                        activity.audioCacheService.setState(key, CacheState.STOPPED);
                        changed = true;
                     }
                  }
                  // The current item then takes the player's state: STREAMING or PLAYING while
                  // playing, PAUSED while paused, and unchanged otherwise. This also runs for keys
                  // the cache service did not contain.
                  if(samePlaylist && isCurrent)
                  {
                     if(activity.audioService.isPlaying())
                     {
                        if(activity.audioService.isStreaming())
                        {
                           activity.audioCacheService.setState(key, CacheState.STREAMING);
                           changed = true;
                        } else
                        {
                           activity.audioCacheService.setState(key, CacheState.PLAYING);
                           changed = true;
                        }
                     } else
                     if(activity.audioService.isPaused())
                     {
                        activity.audioCacheService.setState(key, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }

         } else
         {
            int count = activity.playlist.size();
            changed = false;
            for(int i = 0; i < count && !isCancelled(); i++)
            {
               AudioItem item = activity.playlist.get(i);
               if(item != null)
               {
                  String key = item.getKey();
                  if(activity.audioCacheService.contains(key) && activity.audioCacheService.get(key).isCached() && (!storageAvailable || !Audio55088.access$3300(activity, key)))
                  {
                     activity.audioCacheService.setCached(key, false);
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

   Audio55088 activity;
}
