/*
 * Reconciles the cache entries of the activity's playlist with the player, off the UI thread.
 * doInBackground walks each playlist item once. It clears deletion marks that isItemProtected does
 * not protect, starts downloads for queued remote items whose cache file is missing, and moves
 * stale PLAYING or STREAMING entries to STOPPED. It also writes the current item's PLAYING,
 * STREAMING or PAUSED state from the service. Any of these writes makes the task return true, and
 * onPostExecute then calls notifyDataSetChanged so the rows redraw. Without a bound player service
 * only the mark pass runs.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {

    /**
     * Activity whose playlist, cacheService, audioService and list adapter the task reads; no
     * constructor sets it, so it has to be assigned before execute().
     */
    Audio49828 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Becomes true on any mark or state write, and it is the only thing the UI step looks at.
        boolean forceUpdate = false;
        // Without both a playlist and a cache service nothing is touched and false comes back.
        if (audio.playlist != null && audio.cacheService != null) {
            // Both preferences are read once per run, so a change made during the loop applies
            // from the next run.
            boolean deleteAfterPlay = AppPrefs.isDeleteAfterPlay();
            boolean downloadMissing = AppPrefs.isDownloadMissing();
            if (audio.audioService != null) {
                // An item can only be the playing one when this list is the service's playlist;
                // otherwise AudioItem.empty() is compared against, and isCurrentItem is then never
                // acted on because every use also needs listHasCurrent.
                boolean listHasCurrent = audio.playlist.isSameAs(audio.audioService
                        .getPlaylist());
                AudioItem currentItem = listHasCurrent ? audio.audioService
                        .getCurrentItem() : AudioItem.empty();
                int totalItems = audio.playlist.size();
                for (int i = 0; i < totalItems; i++) {
                    // Cancellation is checked per item, so cancel() stops a long list early while
                    // keeping the writes already made.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem listItem = audio.playlist.getItem(i);
                    if (listItem != null) {
                        String audioId = listItem.getUri();
                        boolean isCurrentItem = listItem
                                .isSameAs(currentItem);
                        if (audio.cacheService.contains(audioId)) {
                            CacheItem cacheEntry = audio.cacheService
                                    .getItem(audioId);
                            // With delete-after-play off, every marked entry is unmarked; with it
                            // on, only entries for which isItemProtected returns false lose their
                            // mark.
                            if (cacheEntry.isMarked()) {
                                boolean protectedFromDeletion = false;
                                if (deleteAfterPlay) {
                                    protectedFromDeletion = Audio49828
                                            .isItemProtected(audio,
                                                    audioId);
                                }
                                if (!protectedFromDeletion) {
                                    audio.cacheService
                                            .setMarked(audioId,
                                                    false);
                                    forceUpdate = true;
                                }
                            }
                            CacheState entryState = cacheEntry
                                    .getState();
                            // Downloads start only for QUEUED entries while download-missing is
                            // on, and only for remote items whose cache file does not exist, so
                            // local or already saved items are skipped.
                            if (downloadMissing
                                    && entryState == CacheState.QUEUED) {
                                if (listItem.isRemote()
                                        && !listItem.getCacheFile().exists()) {
                                    audio.cacheService
                                            .download(
                                                    listItem
                                                            .getUri(),
                                                    false,
                                                    false);
                                }
                            } else if (entryState == CacheState.PLAYING
                                    || entryState == CacheState.STREAMING) {
                                // A PLAYING or STREAMING entry is reset to STOPPED when it is not
                                // the service's current item, or when this list is not the
                                // service's playlist at all.
                                if (!listHasCurrent || !isCurrentItem) {
                                    audio.cacheService
                                            .setState(audioId,
                                                    CacheState.STOPPED);
                                    forceUpdate = true;
                                }
                            }
                        }
                        // This runs whether or not the cache held the item; when the service is
                        // neither playing nor paused nothing is written, so the entry keeps the
                        // state left by the steps above.
                        if (listHasCurrent && isCurrentItem) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService
                                        .isStreaming()) {
                                    // forceUpdate is set even if the state was already the same,
                                    // so while an item plays every run refreshes the list.
                                    audio.cacheService
                                            .setState(
                                                    audioId,
                                                    CacheState.STREAMING);
                                    forceUpdate = true;
                                } else {
                                    audio.cacheService
                                            .setState(
                                                    audioId,
                                                    CacheState.PLAYING);
                                    forceUpdate = true;
                                }
                            } else if (audio.audioService
                                    .isPaused()) {
                                audio.cacheService
                                        .setState(
                                                audioId,
                                                CacheState.PAUSED);
                                forceUpdate = true;
                            }
                        }
                    }
                }
            } else {
                // Without a player service only the unmarking pass runs, under the same protection
                // rule as above.
                int totalItems = audio.playlist.size();
                for (int i = 0; i < totalItems; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem listItem = audio.playlist.getItem(i);
                    if (listItem != null) {
                        String audioId = listItem.getUri();
                        if (audio.cacheService.contains(audioId)) {
                            CacheItem cacheEntry = audio.cacheService
                                    .getItem(audioId);
                            if (cacheEntry.isMarked()) {
                                boolean protectedFromDeletion = false;
                                if (deleteAfterPlay) {
                                    protectedFromDeletion = Audio49828
                                            .isItemProtected(audio,
                                                    audioId);
                                }
                                if (!protectedFromDeletion) {
                                    audio.cacheService
                                            .setMarked(audioId,
                                                    false);
                                    forceUpdate = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            AudioCacheService cacheClient = null;
            if (audio.playlist != null) {
                cacheClient = audio.cacheService;
            }
        }
        return new Boolean(forceUpdate);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean updateNeeded = (Boolean) result;
        if (!isCancelled() && updateNeeded) {
            // The adapter is assumed to be a BaseAdapter; a null adapter is skipped, and a false
            // or cancelled result never reaches this call.
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
