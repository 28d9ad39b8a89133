/*
 * Has the single constant STREAM, so any value read is STREAM or null.
 */
package application.khassida.touba.com;

/** The player preference the screens read. */
enum PlaybackMode {
    STREAM
}
