/*
 * Four states; a Playlist starts in Stopped, and the service connections check for Paused.
 */
package application.khassida.touba.com;

/** State of the player that plays a playlist. */
enum PlayerState {
    Stopped, Preparing, Playing, Paused
}
