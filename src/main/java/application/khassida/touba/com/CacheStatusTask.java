/*
 * Background pass that brings each playlist item's cache record in line with the playback service
 * and reports whether it wrote anything. doInBackground walks the owner's playlist, clears
 * downloaded flags except on a pinned current item, starts preload downloads for queued items, and
 * sets PLAYING, STREAMING, PAUSED or STOPPED from the service's state. onPostExecute, on the UI
 * thread, redraws the owner's list only when that result is true and the task was not cancelled.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask
{

    /**
     * Returns false and touches nothing when the owner has no playlist or no cache service. Both
     * loops check isCancelled() before each item, so cancelling stops between items and keeps
     * earlier writes.
     */
    protected final Object doInBackground(Object params[])
    {
        boolean needsUpdate = false;
        if(owner.playlist != null && owner.audioCacheService != null)
        {
            // Read once per run, so a preference change takes effect on the next run.
            boolean cacheEnabled = AppPrefs.isCacheEnabled();
            boolean preloadEnabled = AppPrefs.isPreloadEnabled();
            int index;
            // With a playback service, statuses are synced as well; without one, only downloaded
            // flags are cleared.
            if(owner.audioService != null)
            {
                boolean sameAsPlayingPlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());
                // When the service plays another playlist, currentItem is an empty item, and the
                // checks below also require sameAsPlayingPlaylist, so no row is treated as
                // current.
                AudioItem currentItem = sameAsPlayingPlaylist ? owner.audioService.getCurrentItem() : AudioItem.createEmpty();
                index = 0; 

                for(int size = owner.playlist.size(); index < size && !isCancelled(); index++)
                {
                    AudioItem item = owner.playlist.getItem(index);
                    if(item != null)
                    {
                        String key = item.getKey();
                        boolean isCurrentOnlineItem = item.isSameAs(currentItem);
                        if(owner.audioCacheService.containsItem(key))
                        {
                            CacheItem cacheItem = owner.audioCacheService.getItem(key);
                            // With caching on, the owner's current item keeps its downloaded flag;
                            // every other downloaded flag is cleared and counts as a change.
                            boolean pinCurrentLocalReference = cacheEnabled && owner.isCurrentItem(key);
                            if(cacheItem.isDownloaded() && !pinCurrentLocalReference)
                            {
                                owner.audioCacheService.setDownloaded(key, false);
                                needsUpdate = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // Queued items start a download only when cacheable and not local;
                            // starting one does not set needsUpdate.
                            if(preloadEnabled && cacheState == CacheState.QUEUED)
                            {
                                if(item.isCacheable() && !item.getType().isLocal())
                                    owner.audioCacheService.download(item.getKey(), false, false);
                            } else 
                            if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!sameAsPlayingPlaylist || !isCurrentOnlineItem))
                            {
                                // Any row still marked PLAYING or STREAMING that is not the
                                // service's current item, or every such row when the service plays
                                // another playlist, becomes STOPPED.
                                owner.audioCacheService.setStatus(key, CacheState.STOPPED);
                                needsUpdate = true;
                            }
                        }
                        // Runs even when the cache has no record for key. Playing and streaming
                        // gives STREAMING, playing otherwise PLAYING, paused PAUSED; any other
                        // state writes nothing. Example: the service streaming row 2 sets it to
                        // STREAMING, while row 5 left as PLAYING was set to STOPPED above.
                        if(sameAsPlayingPlaylist && isCurrentOnlineItem)
                        {
                            if(owner.audioService.isPlaying())
                            {
                                if(owner.audioService.isStreaming())
                                {
                                    owner.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    needsUpdate = true;
                                } else
                                {
                                    owner.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    needsUpdate = true;
                                }
                            } else
                            if(owner.audioService.isPaused())
                            {
                                owner.audioCacheService.setStatus(key, CacheState.PAUSED);
                                needsUpdate = true;
                            }
                        }
                    }
                }

            } else
            {
                // Without a service, statuses are left alone and only downloaded flags are
                // cleared, with the same pin on the current item.
                index = 0; 

                for(int size = owner.playlist.size(); index < size && !isCancelled(); index++)
                {
                    AudioItem item = owner.playlist.getItem(index);
                    if(item != null)
                    {
                        String key = item.getKey();
                        if(owner.audioCacheService.containsItem(key) && owner.audioCacheService.getItem(key).isDownloaded())
                        {
                            boolean pinCurrentLocalReference = cacheEnabled && owner.isCurrentItem(key);
                            if(!pinCurrentLocalReference)
                            {
                                owner.audioCacheService.setDownloaded(key, false);
                                needsUpdate = true;
                            }
                        }
                    }
                }

            }
        } else
        if(owner.playlist != null)
        {
            AudioCacheService cacheService = owner.audioCacheService;
        }
        // Every status write for the current item sets the flag even when the status is unchanged,
        // so a playing or paused item makes every run return true.
        return new Boolean(needsUpdate);
    }

    /**
     * A cancelled task gets this call instead of onPostExecute, so its list is never redrawn.
     */
    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object value)
    {
        Boolean result = (Boolean)value;
        // A cancelled task never redraws the list.
        if(!isCancelled())
        {
            boolean needsUiUpdate = result.booleanValue();
            if(needsUiUpdate)
            {
                // The adapter is cast to BaseAdapter; a null adapter skips the redraw.
                BaseAdapter baseAdapter = (BaseAdapter)owner.getListAdapter();
                if(baseAdapter != null)
                    baseAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Not set by any constructor here; it must be assigned before execute(), because
     * doInBackground reads it first.
     */
    Audio52286 owner;
}
