/*
 * Holds four int tables that map enum ordinals to small case numbers starting at 1, for playlist
 * mode, playlist status, player state and repeat mode. Each table has one slot per enum constant.
 * Slots left at 0 belong to constants that have no listed case.
 */
package application.khassida.touba.com;

// Ordinal lookup tables used by switch statements over the player enums.
final class SwitchMapsAudio49827 {
    /**
     * This table is indexed by PlaylistMode ordinals: SEQUENTIAL maps to 1 and SHUFFLE maps to 2.
     */
    static final int[] $SwitchMap$application$khassida$touba$com$ShuffleMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$application$khassida$touba$com$StorageError;
    static final int[] $SwitchMap$application$khassida$touba$com$PlayerState;
    static final int[] $SwitchMap$application$khassida$touba$com$RepeatMode;

    static {
        // Each entry is filled in its own try block. If an enum loses a constant, only that entry
        // is skipped with NoSuchFieldError, and the rest of the table is still filled.
        try {
            $SwitchMap$application$khassida$touba$com$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$application$khassida$touba$com$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // This table is indexed by PlaylistStatus ordinals. The three error statuses map to 1 to
        // 3, and every other status stays 0.
        $SwitchMap$application$khassida$touba$com$StorageError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$application$khassida$touba$com$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$application$khassida$touba$com$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$application$khassida$touba$com$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // This table maps PlayerState Preparing, Stopped, Playing and Paused to 1 to 4, in that
        // order.
        $SwitchMap$application$khassida$touba$com$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // This table maps RepeatMode OFF, ONE_TRACK and ALL_TRACKS to 1 to 3.
        $SwitchMap$application$khassida$touba$com$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
