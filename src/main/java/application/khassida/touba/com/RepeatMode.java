/*
 * Three repeat choices: no repeat, repeat the current track, or repeat the whole playlist.
 */
package application.khassida.touba.com;

/** What happens when a track or the playlist ends. */
enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
