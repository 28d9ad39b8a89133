/*
 * Each default calls the next in the order onMetadataLoaded, onMetadataReceived, onMetadata,
 * onMetadataReady, onMetadataResult, onInfoReceived, onStreamInfoLoaded, onStatsReceived, a.
 */
package application.khassida.touba.com;

/**
 * Receives what a stream lookup read from the stream server. TrackInfoAsyncTask calls
 * onMetadataLoaded; the screens' listeners implement it under one of the other names, so each
 * name hands on to the next until the one a listener overrides.
 */
interface MetadataListener {

    /**
     * A listener that overrides one name receives calls made to any earlier name, but not calls
     * made straight to a later one.
     */
    default void onMetadataLoaded(StreamMetadata metadata) {
        onMetadataReceived(metadata);
    }

    default void onMetadataReceived(StreamMetadata metadata) {
        onMetadata(metadata);
    }

    default void onMetadata(StreamMetadata metadata) {
        onMetadataReady(metadata);
    }

    default void onMetadataReady(StreamMetadata metadata) {
        onMetadataResult(metadata);
    }

    default void onMetadataResult(StreamMetadata metadata) {
        onInfoReceived(metadata);
    }

    default void onInfoReceived(StreamMetadata metadata) {
        onStreamInfoLoaded(metadata);
    }

    default void onStreamInfoLoaded(StreamMetadata metadata) {
        onStatsReceived(metadata);
    }

    default void onStatsReceived(StreamMetadata metadata) {
        a(metadata);
    }

    /**
     * End of the chain: with no override anywhere, the metadata is dropped.
     */
    default void a(StreamMetadata metadata) {
    }
}
