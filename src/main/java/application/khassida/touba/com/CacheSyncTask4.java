/*
 * Reconciles the cache service's per-item records with an Audio51035 playlist off the UI thread,
 * then refreshes the list if anything changed. Each row's URI is looked up in the cache service,
 * and downloaded entries are unmarked unless the activity keeps them. When a player service is
 * bound, queued items are started, stale PLAYING or STREAMING entries are stopped, and the current
 * row takes the player's live state. doInBackground returns whether any status changed, and
 * onPostExecute uses that result.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheSyncTask4 extends AsyncTask
{
  /**
   * Must be assigned before execute, since doInBackground dereferences it immediately.
   */
  Audio51035 activity;
  
  @Override
  protected final void onCancelled()
  {
  }
  
  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed = false;
    // Without a playlist or a cache service there is nothing to reconcile, so the task reports no
    // change.
    if (activity.playlist == null || activity.audioCacheService == null)
    {
      if (activity.playlist != null)
      {
        AudioCacheService service = activity.audioCacheService;
      }
      return new Boolean(changed);
    }
    // Both preferences are read once per run, so a change made mid-pass only applies on the next
    // run.
    boolean keepCache = AppPrefs.isKeepCache();
    boolean queueDownloads = AppPrefs.isQueueEnabled();
    String id = null;
    
    if (activity.audioService != null)
    {
      boolean inSyncPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
      // When the service holds a different playlist, no row may count as current, so rows are
      // compared against AudioItem.empty() instead.
      AudioItem item = inSyncPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
      int size = activity.playlist.size();
      for (int i = 0; i < size; i++)
      {
        // Checked on every row so a cancel stops the pass early. AsyncTask then calls onCancelled
        // instead of onPostExecute, so the list is not refreshed for partial changes.
        if (isCancelled())
        {
          return new Boolean(changed);
        }
        AudioItem listItem = activity.playlist.getItem(i);
        if (listItem == null)
        {
          continue;
        }
        id = listItem.getUri();
        boolean isCurrent = listItem.isSameAs(item);
        if (activity.audioCacheService.containsItem(id))
        {
          CacheItem cacheItem = activity.audioCacheService.getItem(id);
          if (cacheItem.isDownloaded())
          {
            // A downloaded item survives only when the keep-cache preference is set and the activity reports it
            boolean needsDeletion = true;
            if (keepCache && Audio51035.access$3300(activity, id))
            {
              needsDeletion = false;
            }
            if (needsDeletion)
            {
              activity.audioCacheService.setDownloaded(id, false);
              changed = true;
            }
          }
          CacheState state = cacheItem.getState();
          // Because of the else-if, a QUEUED entry is never stopped, and with queueing off it is
          // left alone. Starting a download does not set changed.
          if (queueDownloads && state == CacheState.QUEUED)
          {
            if (listItem.isDownloadable() && ! listItem.getSource().isLocal())
            {
              activity.audioCacheService.download(listItem.getUri(), false, false);
            }
          }
          else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (inSyncPlaylist == false || isCurrent == false))
          {
            // Example: a row still in STREAMING state while the service plays a different playlist
            // is reset to STOPPED here.
            activity.audioCacheService.setStatus(id, CacheState.STOPPED);
            changed = true;
          }
        }
        // This runs whether or not the cache held the id, and after the stop step. A current row
        // that was STREAMING is therefore set straight back to its live state, and every run while
        // the player plays reports a change.
        if (inSyncPlaylist && isCurrent)
        {
          if (activity.audioService.isPlaying())
          {
            if (activity.audioService.isStreaming())
            {
              activity.audioCacheService.setStatus(id, CacheState.STREAMING);
            }
            else
            {
              activity.audioCacheService.setStatus(id, CacheState.PLAYING);
            }
            changed = true;
          }
          else if (activity.audioService.isPaused())
          {
            activity.audioCacheService.setStatus(id, CacheState.PAUSED);
            changed = true;
          }
        }
      }
    }
    else
    {
      // With no player service bound, only the download cleanup runs and playback states are left
      // unchanged.
      int size = activity.playlist.size();
      for (int i = 0; i < size; i++)
      {
        if (isCancelled())
        {
          return new Boolean(changed);
        }
        AudioItem listItem = activity.playlist.getItem(i);
        if (listItem == null)
        {
          continue;
        }
        id = listItem.getUri();
        if (activity.audioCacheService.containsItem(id))
        {
          CacheItem cacheItem = activity.audioCacheService.getItem(id);
          if (cacheItem.isDownloaded())
          {
            boolean needsDeletion = true;
            if (keepCache && Audio51035.access$3300(activity, id))
            {
              needsDeletion = false;
            }
            if (needsDeletion)
            {
              activity.audioCacheService.setDownloaded(id, false);
              changed = true;
            }
          }
        }
      }
    }
    return new Boolean(changed);
  }
  
  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean) result;
    // Only a completed run that changed something refreshes the list. The cast assumes the list
    // adapter is a BaseAdapter.
    if (isCancelled() == false && changed)
    {
      ListAdapter adapter = activity.getListAdapter();
      if (adapter != null)
      {
        ((BaseAdapter) adapter).notifyDataSetChanged();
      }
    }
  }
}
