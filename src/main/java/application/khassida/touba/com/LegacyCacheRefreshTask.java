/*
 * Walks the playlist off the UI thread and brings the audio cache service's caching flags and
 * playback states into line with the player service. The Boolean result reports whether the list
 * needs redrawing, which onPostExecute does through the activity's list adapter. Without a player
 * service only the caching flags are checked.
 */
package application.khassida.touba.com;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class LegacyCacheRefreshTask extends AsyncTask<Object, Object, Object> {

        /**
         * Has to be set before execute(); every step reads the playlist and both services through
         * it.
         */
        Audio53347 activity;

        @Override
        protected final Object doInBackground(Object... params) {
            // Only changes the list must show set this. Manual-mode dequeuing leaves it false.
            boolean updated = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean autoCache  = AppPrefs.isAutoCache();
                boolean manualMode = AppPrefs.isManualMode();
                if (activity.audioService != null) {
                    boolean   isPlaylist  = activity.playlist.isSame(activity.audioService.getPlaylist());
                    // isCurrent can drive the state updates below only when the activity's
                    // playlist is the service's playlist, since those updates also require
                    // isPlaylist.
                    AudioItem currentItem = isPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    // The loop checks cancellation per item, so a cancelled task stops early but
                    // keeps the changes already made.
                    for (int i = 0, playlistSize = activity.playlist.size(); i < playlistSize && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String  itemId    = item.getId();
                        boolean isCurrent = item.isSameItem(currentItem);
                        if (activity.audioCacheService.contains(itemId)) {
                            CacheItem cacheItem = activity.audioCacheService.get(itemId);
                            if (cacheItem.isCaching()) {
                                // Example: auto-cache off clears the caching flag even for a
                                // cached item. With auto-cache on, the flag is cleared only when
                                // activity.isCached reports no cached copy.
                                if (!autoCache || !activity.isCached(itemId)) {
                                    activity.audioCacheService.setCaching(itemId, false);
                                    updated = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // Manual mode dequeues QUEUED items only when they are cacheable and
                            // not from a local source.
                            if (manualMode && state == CacheState.QUEUED) {
                                if (item.isCacheable()) {
                                    if (!item.getSource().isLocal()) {
                                        activity.audioCacheService.setQueued(item.getId(), false, false);
                                    }
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Stale PLAYING or STREAMING marks on items other than the
                                // service's current one become STOPPED.
                                if (!isPlaylist || !isCurrent) {
                                    activity.audioCacheService.setState(itemId, CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }
                        // Sets the current item to STREAMING, PLAYING or PAUSED after the cleanup
                        // above. A service in none of those states leaves it alone.
                        if (isPlaylist && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setState(itemId, CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    activity.audioCacheService.setState(itemId, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setState(itemId, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                } else {
                    for (int i = 0, playlistSize = activity.playlist.size(); i < playlistSize && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String itemId = item.getId();
                        if (activity.audioCacheService.contains(itemId)) {
                            if (activity.audioCacheService.get(itemId).isCaching()) {
                                if (!autoCache || !activity.isCached(itemId)) {
                                    activity.audioCacheService.setCaching(itemId, false);
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            }
            // Boxed because the result type is Object.
            return new Boolean(updated);
        }

        @Override
        protected final void onCancelled() {}

        @Override
        protected final void onPostExecute(Object result) {
            // On the UI thread. A refresh happens only when the task was not cancelled and
            // something changed.
            if (!isCancelled()) {
                if (((Boolean) result).booleanValue()) {
                    BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }
