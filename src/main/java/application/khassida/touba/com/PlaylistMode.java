/*
 * Track order: SEQUENTIAL keeps the added order, and SHUFFLE makes the builder shuffle once it has
 * built the playlist.
 */
package application.khassida.touba.com;

/** Playing order of a playlist. */
enum PlaylistMode {
    SEQUENTIAL, SHUFFLE
}
