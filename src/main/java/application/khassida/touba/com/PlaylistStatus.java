/*
 * The stages of loading, expanding and saving a playlist, each with its own outcome states, plus
 * UNKNOWN and a freshness pair.
 */
package application.khassida.touba.com;

/**
 * A playlist manager's status, kept in its preferences and sent with its ERROR and PLAYLIST_NOT_LOADED
 * broadcasts.
 */
enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
