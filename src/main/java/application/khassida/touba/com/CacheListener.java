/*
 * Callback receiving the item's URL and its new cache state.
 */
package application.khassida.touba.com;

/** Told of each state change in a cache map. */
interface CacheListener {
    void onStatusChanged(String itemUrl, CacheState status);
}
