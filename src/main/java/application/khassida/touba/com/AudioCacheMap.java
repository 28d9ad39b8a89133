/*
 * Holds one CacheItem per track URI and serves it to the download tasks and screens through the
 * PendingTask methods. Setters create a record on first use through record, while getters never
 * add one and answer CacheItem.empty for an unknown URI. Only setStatus calls the listener, which
 * is why updateItem writes progress before status. The HashMap itself is what crosses a Parcel and
 * what the saver and loader write and read, so the listener is never carried along.
 */
package application.khassida.touba.com;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;

/**
 * The cache map: a record for each track URI. The cache tasks change it from a background thread
 * while the screen reads it, so every access holds the map's lock. Each state change is told to
 * the listener.
 */
final class AudioCacheMap implements PendingTask, Parcelable {

    /**
     * One shared instance rather than a new map per use; its setters add records to it as they do
     * on any other map.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Package-visible so AudioCacheSaver can serialize it directly; it locks this map while doing
     * so, as the synchronized methods here do.
     */
    final HashMap<String, CacheItem> items;
    private CacheListener listener;

    AudioCacheMap() {
        this(new HashMap<String, CacheItem>());
    }

    AudioCacheMap(HashMap<String, CacheItem> items) {
        this.items = items;
    }

    /** The record of the URI, made when it has none. */
    private CacheItem record(String itemUrl) {
        CacheItem item = items.get(itemUrl);
        if (item == null) {
            item = new CacheItem();
            items.put(itemUrl, item);
        }
        return item;
    }

    @Override
    public synchronized void setProgress(String itemUrl, int progress) {
        record(itemUrl).progress = progress;
    }

    @Override
    public synchronized void updateItem(String itemUrl, int progress, CacheState status) {
        // Both calls re-enter the lock already held. Progress goes first so the listener, called
        // from setStatus, sees the new progress together with the status.
        setProgress(itemUrl, progress);
        setStatus(itemUrl, status);
    }

    @Override
    public synchronized void setStatus(String itemUrl, CacheState status) {
        record(itemUrl).state = status;
        if (listener != null) listener.onStatusChanged(itemUrl, status);
    }

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setFilePath(String itemUrl, String path) {
        record(itemUrl).filePath = path;
    }

    @Override
    public synchronized void setDownloaded(String itemUrl, boolean downloaded) {
        record(itemUrl).downloaded = downloaded;
    }

    @Override
    public String getCacheDirectory() {
        return directory();
    }

    /**
     * Static so AudioItem can derive a cache file path without a map instance; the path lies under
     * external storage.
     */
    static String directory() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/application.khassida.touba.com/cache").getPath();
    }

    @Override
    public synchronized CacheItem getItem(String fromUri) {
        CacheItem item = items.get(fromUri);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getFilePath(String key) {
        return getItem(key).filePath;
    }

    @Override
    public String getFileName(String key) {
        return new File(getFilePath(key)).getName();
    }

    @Override
    public boolean isCached(String fromUri) {
        return getItem(fromUri).isDownloaded();
    }

    @Override
    public CacheState getStatus(String fromUri) {
        return getItem(fromUri).getState();
    }

    @Override
    public synchronized boolean containsItem(String fromUri) {
        return items.containsKey(fromUri);
    }

    /** A file in the cache directory named after the URI's hash and its last path segment. */
    @Override
    public String createFilePath(String url) {
        return filePath(url);
    }

    /**
     * Example: an address ending in /track.mp3 gives the hex of url.hashCode() followed by
     * _track.mp3 inside directory(); an address with no path segment gives the hex alone.
     */
    static String filePath(String url) {
        String segment = Uri.parse(url).getLastPathSegment();
        String name = Integer.toHexString(url.hashCode()) + (segment != null ? "_" + segment : "");
        return new File(directory(), name).getPath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel out, int flags) {
        // Writes the live HashMap while holding the lock; CREATOR reads back a separate map with
        // no listener.
        out.writeSerializable(items);
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        @SuppressWarnings("unchecked")
        public AudioCacheMap createFromParcel(Parcel in) {
            return new AudioCacheMap((HashMap<String, CacheItem>) in.readSerializable());
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
