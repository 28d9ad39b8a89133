/*
 * Builds int tables once at class load that map enum ordinals to case numbers counting from 1.
 * Each array has one slot per constant of its enum, so constants that are not listed keep 0. Every
 * assignment has its own try block catching NoSuchFieldError, so a constant absent at run time
 * leaves only its slot at 0 rather than failing the static initializer.
 */
package application.khassida.touba.com;

// Ordinal lookup tables used by switch statements over the player's enums.
final class PlayerEnumSwitchMap {
    /**
     * Indexed by PlaylistMode ordinal: SEQUENTIAL gives 1, SHUFFLE gives 2, so
     * table[SHUFFLE.ordinal()] reads 2.
     */
    static final int[] $SwitchMap$application$khassida$touba$com$PlayOrder = new int[PlaylistMode.values().length];
    /**
     * Left unassigned here and sized in the static block, after the first table is filled.
     */
    static final int[] $SwitchMap$application$khassida$touba$com$PlaylistStatus;
    static final int[] $SwitchMap$application$khassida$touba$com$PlayerState;
    static final int[] $SwitchMap$application$khassida$touba$com$RepeatMode;

    static {
        try {
            // A switch over one of these enums looks up table[value.ordinal()]; a 0 matches none
            // of the numbered cases.
            $SwitchMap$application$khassida$touba$com$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        // Sized from PlaylistStatus: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3, any other
        // status 0.
        $SwitchMap$application$khassida$touba$com$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$application$khassida$touba$com$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        // PlayerState: Preparing 1, Stopped 2, Playing 3, Paused 4.
        $SwitchMap$application$khassida$touba$com$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        // RepeatMode: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
        $SwitchMap$application$khassida$touba$com$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
    }
}
