package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Walks the Audio53318 playlist on a background thread and syncs each item's cache-service entry
 * with the player. Downloaded entries are reset to not downloaded unless cleanup is on and the
 * track is busy. Queued entries start downloading when queueing is enabled. Stale PLAYING or
 * STREAMING marks become STOPPED, and the current track of the shared playlist gets STREAMING,
 * PLAYING or PAUSED. On completion the adapter is notified only if the task was not cancelled and
 * at least one entry changed. The audio field has to be assigned before execute, as every step
 * dereferences it.
 */
final class CacheStatusRefreshTask extends AsyncTask
{
    CacheStatusRefreshTask()
    {
    }

    // Brings the cached entries' states in line with the player; returns whether any entry changed
    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed = false;
        // A missing playlist or cache service leaves everything untouched, and the result is
        // false.
        if(audio.playlist != null && audio.audioCacheService != null)
        {
            // Both preferences are sampled once per run, so a change during the walk applies on
            // the next run.
            boolean cleanupEnabled = AppPrefs.isCleanupEnabled();
            boolean queueEnabled = AppPrefs.isQueueEnabled();
            if(audio.audioService != null)
            {
                // If the service plays another playlist, no item counts as current, since the
                // status updates below also need samePlaylist.
                boolean samePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem currentItem;
                int count;
                int index;
                if(samePlaylist)
                    currentItem = audio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                count = audio.playlist.size();
                index = 0;
                // Testing isCancelled on every pass lets cancel() end the walk between items. A
                // cancelled task then gets onCancelled rather than onPostExecute.
                while(index < count && !isCancelled()) 
                {
                    AudioItem item = audio.playlist.getItem(index);
                    if(item != null)
                    {
                        String key = item.getKey();
                        boolean isCurrent = item.isSameTrack(currentItem);
                        if(audio.audioCacheService.containsItem(key))
                        {
                            CacheItem cacheitem = audio.audioCacheService.getItem(key);
                            // A busy track keeps its downloaded flag while cleanup is enabled. For
                            // example, with cleanup disabled, every downloaded entry is cleared
                            // and changed is set.
                            if(cacheitem.isDownloaded() && !(cleanupEnabled && Audio53318.isTrackBusy(audio, key)))
                            {
                                audio.audioCacheService.setDownloaded(key, false);
                                changed = true;
                            }
                            // The state is read from the CacheItem fetched above, before this pass
                            // calls setStatus.
                            CacheState cachestate = cacheitem.getState();
                            // A queued entry only triggers a download, which does not count as a
                            // change. Local and non-downloadable items are skipped.
                            if(queueEnabled && cachestate == CacheState.QUEUED)
                            {
                                if(item.isDownloadable() && !item.getSource().isLocal())
                                    audio.audioCacheService.download(item.getKey(), false, false);
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // An entry marked PLAYING or STREAMING for any track but the
                                // service's current one is set to STOPPED.
                                audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This applies to the current track even if it has no cache entry. For
                        // example, paused gives PAUSED, and a stopped player leaves the status as
                        // it was.
                        if(samePlaylist && isCurrent)
                            if(audio.audioService.isPlaying())
                            {
                                if(audio.audioService.isStreaming())
                                {
                                    audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(audio.audioService.isPaused())
                            {
                                audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                    index++;
                }
            } else
            {
                // With no player service, only downloaded flags are reset.
                int count = audio.playlist.size();
                int index = 0;
                while(index < count && !isCancelled()) 
                {
                    AudioItem item = audio.playlist.getItem(index);
                    if(item != null)
                    {
                        String key = item.getKey();
                        if(audio.audioCacheService.containsItem(key) && audio.audioCacheService.getItem(key).isDownloaded() && !(cleanupEnabled && Audio53318.isTrackBusy(audio, key)))
                        {
                            audio.audioCacheService.setDownloaded(key, false);
                            changed = true;
                        }
                    }
                    index++;
                }
            }
        } else
        {
            AudioCacheService cacheService;
            if(audio.playlist != null)
                cacheService = audio.audioCacheService;
        }
        // The result is boxed because this AsyncTask passes it as Object.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        if(!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * The activity whose playlist, services and adapter the task reads.
     */
    Audio53318 audio;
}
