/*
 * Holds four static tables that turn an enum constant's ordinal into a fixed case number starting
 * at 1, for PlaylistMode, PlaylistStatus, PlayerState and RepeatMode. Each table is sized from its
 * enum's values().length when the class loads, so every constant has a slot. The numbers follow
 * the order of assignment in the static block, not the enum's own order, so a case number stays
 * tied to its constant.
 */
package application.khassida.touba.com;

final class AudioSwitchMaps {
    /**
     * Indexed by PlaylistMode ordinal: SEQUENTIAL gives 1 and SHUFFLE gives 2, whatever their
     * ordinals are.
     */
    static final int[] $SwitchMap$application$khassida$touba$com$PlaybackOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$application$khassida$touba$com$PlaylistError;
    static final int[] $SwitchMap$application$khassida$touba$com$PlayerState;
    static final int[] $SwitchMap$application$khassida$touba$com$RepeatMode;

    static {
        // Each assignment has its own try, so a constant missing from its enum throws
        // NoSuchFieldError, is skipped, and leaves its slot at the int default 0 while the others
        // are still filled.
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
        // any other status stays 0.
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
        // For example PlayerState.Paused always yields 4 and Preparing yields 1, even if Paused is
        // declared first in the enum.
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
