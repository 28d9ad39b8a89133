/*
 * Each default forwards to the next in a fixed order, from onTrackInfoLoaded down to a. Overriding
 * one name stops the chain there, so the later names are never called for that listener.
 */
package application.khassida.touba.com;

/**
 * Receives the tags a lookup read from a bundled or remote file. The lookups call
 * onTrackInfoLoaded; the screens' listeners implement it under one of the other names, so each
 * name hands on to the next until the one a listener overrides.
 */
interface TrackInfoListener {

    default void onTrackInfoLoaded(TrackInfo info) {
        onTrackInfo(info);
    }

    default void onTrackInfo(TrackInfo info) {
        onTrackInfoReceived(info);
    }

    default void onTrackInfoReceived(TrackInfo info) {
        onInfoLoaded(info);
    }

    default void onInfoLoaded(TrackInfo info) {
        onInfoReceived(info);
    }

    default void onInfoReceived(TrackInfo info) {
        onInfoResult(info);
    }

    default void onInfoResult(TrackInfo info) {
        onInfoReady(info);
    }

    default void onInfoReady(TrackInfo info) {
        onMetadataReceived(info);
    }

    default void onMetadataReceived(TrackInfo info) {
        a(info);
    }

    /**
     * a has an empty body, so a listener that overrides none of the names drops the result without
     * effect.
     */
    default void a(TrackInfo info) {
    }
}
