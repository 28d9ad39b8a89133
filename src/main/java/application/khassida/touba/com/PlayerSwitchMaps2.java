/*
 * Holds four static tables mapping enum ordinals to fixed case numbers starting at 1, for
 * PlaylistMode, PlaylistStatus, PlayerState and RepeatMode. Each array is sized by its enum's
 * values().length at class load, so every constant owns a slot. Numbers come from the order of
 * assignment below, not from declaration order, so they stay bound to their constants if the enum
 * is reordered.
 */
package application.khassida.touba.com;

final class PlayerSwitchMaps2 {
    /**
     * Indexed by PlaylistMode ordinal: SEQUENTIAL maps to 1 and SHUFFLE to 2.
     */
    static final int[] $SwitchMap$application$khassida$touba$com$PlaybackOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$application$khassida$touba$com$PlaylistError;
    static final int[] $SwitchMap$application$khassida$touba$com$PlayerState;
    static final int[] $SwitchMap$application$khassida$touba$com$RepeatMode;

    static {
        // Every assignment is wrapped alone, so a constant absent from its enum raises
        // NoSuchFieldError, is skipped, and its slot keeps the int default 0 while the remaining
        // slots are still set.
        try {
            $SwitchMap$application$khassida$touba$com$PlaybackOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlaybackOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        // Indexed by PlaylistStatus ordinal: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3;
        // other statuses read 0.
        $SwitchMap$application$khassida$touba$com$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$application$khassida$touba$com$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
        }
        // For example Playing always maps to 3 and Stopped to 2, whatever their ordinals are.
        $SwitchMap$application$khassida$touba$com$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {
        }
        // Indexed by RepeatMode ordinal: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
        $SwitchMap$application$khassida$touba$com$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
        }
    }
}
