/*
 * Parses a track type word into one of three constants and answers two checks: live means STREAM
 * and local means ASSET. The remaining boolean methods are extra names for those two checks.
 */
package application.khassida.touba.com;

/**
 * Where a track comes from, as the track types arrays name it: a file bundled in the screen's
 * asset folder, a remote file that may be cached, or a live stream.
 */
enum SourceType {
    ASSET, URL, STREAM;

    /** Reads a track types array entry, for example "asset" or "stream". */
    static SourceType parse(String name) {
        // Spaces are trimmed and case is ignored, so " Url " gives URL; an unknown word makes
        // valueOf throw IllegalArgumentException, and null throws NullPointerException.
        return valueOf(name.trim().toUpperCase(java.util.Locale.US));
    }

    boolean isLive() {
        return this == STREAM;
    }

    boolean isLiveStream() {
        return isLive();
    }

    boolean isLocal() {
        return this == ASSET;
    }

    /** The name CacheRefreshTask calls. */
    boolean isLocalFile() {
        return isLocal();
    }

    /** The name Audio50276 calls. */
    boolean b() {
        return isLive();
    }

    // Names Audio50691, Audio50707, Audio50709, Audio50748 and Audio50841 call.


    boolean isStream() {
        return isLive();
    }

}
