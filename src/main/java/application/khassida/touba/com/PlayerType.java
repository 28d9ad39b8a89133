/*
 * Holds only STREAM, so a value read is STREAM or null.
 */
package application.khassida.touba.com;

/** The player preference some screens read under this name. */
enum PlayerType {
    STREAM
}
