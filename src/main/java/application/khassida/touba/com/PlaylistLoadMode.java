/*
 * Load modes a playlist is built and saved with; AUTOMATIC is the only one and the builder's
 * default.
 */
package application.khassida.touba.com;

/** How a playlist is loaded; kept with the playlist. */
enum PlaylistLoadMode {
    AUTOMATIC
}
