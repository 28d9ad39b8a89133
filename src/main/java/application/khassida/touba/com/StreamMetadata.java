/*
 * An immutable value: one song title and six ints taken from a status page. Each field has a main
 * getter plus several other names that return the same value, so callers get the same data
 * whichever name they use.
 */
package application.khassida.touba.com;

/**
 * What a stream server's status page tells: the song now playing, whether the source is online,
 * the bitrate and the listener counts. empty() is the shared result of a failed lookup; the
 * screens compare it by identity.
 */
final class StreamMetadata {

    /**
     * This shared instance has an empty title and every count at zero. Callers detect it with ==,
     * so a failed lookup must return this object, not a new empty one, or it won't be recognised.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata("", 0, 0, 0, 0, 0, 0);

    private final String songTitle;
    /**
     * Nothing is checked: every int, including a negative one, is stored as given.
     */
    private final int status, bitrate, currentListeners, peakListeners, maxListeners, uniqueListeners;

    StreamMetadata(String songTitle, int status, int bitrate, int currentListeners,
                   int peakListeners, int maxListeners, int uniqueListeners) {
        this.songTitle = songTitle;
        this.status = status;
        this.bitrate = bitrate;
        this.currentListeners = currentListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
    }

    static StreamMetadata empty() {
        return EMPTY;
    }

    /**
     * none() and a() both return the same EMPTY object as empty().
     */
    static StreamMetadata none() {
        return empty();
    }

    static StreamMetadata a() {
        return empty();
    }

    String getSongTitle() {
        return songTitle;
    }

    String getTitle() {
        return getSongTitle();
    }

    String getStreamTitle() {
        return getSongTitle();
    }

    /**
     * getDescription, like getTitle and getStreamTitle, returns the song title rather than a
     * separate field.
     */
    String getDescription() {
        return getSongTitle();
    }

    String h() {
        return getSongTitle();
    }

    /** 1 while the source is online, 0 when not. */
    int getStatus() {
        return status;
    }

    int getOnlineStatus() {
        return getStatus();
    }

    int getOnlineState() {
        return getStatus();
    }

    int c() {
        return getStatus();
    }

    int getBitrate() {
        return bitrate;
    }

    int g() {
        return getBitrate();
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getListeners() {
        return getCurrentListeners();
    }

    int b() {
        return getCurrentListeners();
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int d() {
        return getPeakListeners();
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getListenerLimit() {
        return getMaxListeners();
    }

    int e() {
        return getMaxListeners();
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    /**
     * getTotalListeners returns the unique-listener count, which the screens pass as the second
     * number of metadata_current_listeners.
     */
    int getTotalListeners() {
        return getUniqueListeners();
    }

    int f() {
        return getUniqueListeners();
    }
}
