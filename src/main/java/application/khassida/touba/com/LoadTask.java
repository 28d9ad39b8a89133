/*
 * AsyncTask whose doInBackground reads Audio52283's playlist, cache service and audio service on
 * the worker thread and writes corrections back through the cache service. onPostExecute, on the
 * main thread, only refreshes the adapter. The Boolean result says whether anything was written.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * A pass over Audio52283's rows in the cache: a downloaded flag stays only while its file is on
 * disk, and a playing or streaming mark only on the track the player plays from this playlist.
 * The list is redrawn when an entry changed.
 */
final class LoadTask
  extends AsyncTask<Void, Void, Boolean>
{
  final Audio52283 activity;

  LoadTask(Audio52283 activity)
  {
    this.activity = activity;
  }

  @Override
  protected final Boolean doInBackground(Void... params)
  {
    boolean changed = false;
    // Without a playlist or cache service the pass does nothing and reports no change.
    if (activity.playlist != null && activity.audioCacheService != null)
    {
      // When the player is not on this playlist, each mark is compared against AudioItem.empty()
      // instead of a real track.
      AudioItem current = activity.isPlayingCurrentPlaylist() ? activity.audioService.getCurrentItem() : AudioItem.empty();
      // isCancelled is checked per row, so a cancelled pass stops early; rows already changed stay
      // changed.
      for (int i = 0; i < activity.playlist.size() && !isCancelled(); i++)
      {
        AudioItem item = activity.playlist.getItem(i);
        String uri = item.getUri();
        // Rows with no cache entry are skipped, so getItem below only sees known URIs.
        if (!activity.audioCacheService.containsItem(uri))
          continue;
        CacheItem cacheItem = activity.audioCacheService.getItem(uri);
        // Both checks use this one cacheItem read, and one row can have both corrected.
        if (cacheItem.isDownloaded() && !Audio52283.access$3300(activity, uri))
        {
          activity.audioCacheService.setDownloaded(uri, false);
          changed = true;
        }
        CacheState state = cacheItem.getState();
        if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !item.isSameAs(current))
        {
          // A PLAYING or STREAMING mark on any other track becomes STOPPED, e.g. after the player
          // moved to another item.
          activity.audioCacheService.setStatus(uri, CacheState.STOPPED);
          changed = true;
        }
      }
    }
    return changed;
  }

  @Override
  protected final void onPostExecute(Boolean changed)
  {
    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
    // No redraw when nothing changed or the list has no adapter.
    if (changed && adapter != null)
    {
      adapter.notifyDataSetChanged();
    }
  }
}
