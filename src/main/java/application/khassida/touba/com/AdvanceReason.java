/*
 * Marks whether a playlist advance came from the user or from a track finishing.
 */
package application.khassida.touba.com;

/** Why a playlist moves on: a user's request, or the end of the current track. */
enum AdvanceReason {
    MANUAL, COMPLETED
}
