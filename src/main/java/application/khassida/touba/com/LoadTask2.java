/*
 * Walks the playlist on the worker thread, writes setCached(false) through the cache service where
 * needed and returns whether it wrote anything; onPostExecute redraws on the main thread.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over Audio55090's playlist that clears the cached flag of entries whose file is
 * gone, then refreshes the list if something changed.
 */
final class LoadTask2 extends AsyncTask<Void, Void, Boolean> {
    final Audio55090 activity;

    LoadTask2(Audio55090 activity) {
        this.activity = activity;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        boolean changed = false;
        // Without a playlist or cache service nothing is checked and false is returned.
        if (activity.playlist != null && activity.audioCacheService != null) {
            // isCancelled is checked before each row; changes made before a cancel stay.
            for (int i = 0; i < activity.playlist.size() && !isCancelled(); i++) {
                String key = activity.playlist.getItem(i).getUri();
                // A cached entry is cleared when storage is unavailable or isCached(key) is false;
                // with storage missing, every cached entry is cleared.
                if (activity.audioCacheService.contains(key) && activity.audioCacheService.get(key).isCached()
                        && (!AppPrefs.isStorageAvailable() || !activity.isCached(key))) {
                    activity.audioCacheService.setCached(key, false);
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override
    protected final void onPostExecute(Boolean changed) {
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        // Redraws only when something changed and an adapter is set.
        if (changed && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
