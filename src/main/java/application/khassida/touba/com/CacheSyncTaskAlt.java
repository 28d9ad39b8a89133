/*
 * Reconciles the cache entries of an Audio49900 playlist with the player in the background, keyed
 * by each item's getId(). For every item, doInBackground clears marks that isItemProtected does
 * not protect and queues downloads for missing remote items. It also demotes PLAYING or STREAMING
 * entries that are no longer current, and copies the service's playing, streaming or paused state
 * onto the current item. Any write makes the result true, which leads onPostExecute to refresh the
 * list adapter. With no player service bound only marks are handled.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt extends AsyncTask {

    /**
     * Must be assigned before execute(), since doInBackground dereferences it at once and no
     * constructor sets it.
     */
    Audio49900 audio;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Turned on by any mark or state write; the UI refresh depends on it alone.
        boolean forceUpdate = false;
        // A missing playlist or cache service skips all work, giving false.
        if (audio.playlist != null && audio.cacheService != null) {
            // Preferences are sampled once, before the loop, so they stay fixed for this pass.
            boolean deleteAfterPlay = AppPrefs.isDeleteAfterPlay();
            boolean downloadMissing = AppPrefs.isDownloadMissing();
            if (audio.audioService != null) {
                // The current item only counts when both sides hold the same playlist; otherwise
                // AudioItem.empty() is matched against, but isCurrentItem is only used together
                // with listHasCurrent.
                boolean listHasCurrent = audio.playlist.isSameAs(audio.audioService
                        .getPlaylist());
                AudioItem currentItem = listHasCurrent ? audio.audioService
                        .getCurrentItem() : AudioItem.empty();
                int totalItems = audio.playlist.size();
                for (int i = 0; i < totalItems; i++) {
                    // Checked per item so cancel() ends the walk early; changes already written
                    // stay.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem listItem = audio.playlist.get(i);
                    if (listItem != null) {
                        String audioId = listItem.getId();
                        boolean isCurrentItem = listItem
                                .matches(currentItem);
                        if (audio.cacheService.contains(audioId)) {
                            CacheItem cacheEntry = audio.cacheService
                                    .getItem(audioId);
                            // Delete-after-play off unmarks every marked entry; on, it unmarks
                            // only those for which isItemProtected returns false.
                            if (cacheEntry.isMarked()) {
                                boolean protectedFromDeletion = false;
                                if (deleteAfterPlay) {
                                    protectedFromDeletion = Audio49900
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
                            // A QUEUED entry triggers a download only when download-missing is on,
                            // the item is remote and audio.isCached reports its id as not cached.
                            if (downloadMissing
                                    && entryState == CacheState.QUEUED) {
                                if (listItem.isRemote()
                                        && !audio.isCached(listItem.getId())) {
                                    audio.cacheService
                                            .download(
                                                    listItem
                                                            .getId(),
                                                    false,
                                                    false);
                                }
                            } else if (entryState == CacheState.PLAYING
                                    || entryState == CacheState.STREAMING) {
                                // Entries left PLAYING or STREAMING for an item that is not
                                // currently playing, including every item when the lists differ,
                                // become STOPPED.
                                if (!listHasCurrent || !isCurrentItem) {
                                    audio.cacheService
                                            .setState(audioId,
                                                    CacheState.STOPPED);
                                    forceUpdate = true;
                                }
                            }
                        }
                        // Applied whether or not the cache held the id; a service that is neither
                        // playing nor paused writes nothing here.
                        if (listHasCurrent && isCurrentItem) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService
                                        .isStreaming()) {
                                    // The flag is raised even if the state did not change, so each
                                    // run during playback refreshes the list.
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
                // Without a player service, only the unmarking pass runs, with the same protection
                // rule.
                int totalItems = audio.playlist.size();
                for (int i = 0; i < totalItems; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem listItem = audio.playlist.get(i);
                    if (listItem != null) {
                        String audioId = listItem.getId();
                        if (audio.cacheService.contains(audioId)) {
                            CacheItem cacheEntry = audio.cacheService
                                    .getItem(audioId);
                            if (cacheEntry.isMarked()) {
                                boolean protectedFromDeletion = false;
                                if (deleteAfterPlay) {
                                    protectedFromDeletion = Audio49900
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
            // Cast assumes a BaseAdapter; a null adapter is skipped, and only a true, uncancelled
            // result gets this far.
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
