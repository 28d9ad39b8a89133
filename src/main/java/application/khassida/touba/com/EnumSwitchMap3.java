/*
 * Holds four lookup tables that turn an enum constant's ordinal into a small case number for
 * switch statements over PlaylistMode, PlaylistStatus, PlayerState and RepeatMode. Each array is
 * sized to its enum's values() length and filled once in the static initializer, so a lookup is a
 * single array index. Listed constants get 1, 2, 3 or 4 in listing order. Any constant not listed
 * keeps the array default of 0.
 */
package application.khassida.touba.com;

final class EnumSwitchMap3 {
    /**
     * Named for PlaybackOrder but indexed by PlaylistMode ordinals: SEQUENTIAL maps to 1 and
     * SHUFFLE to 2.
     */
    static final int[] $SwitchMap$application$khassida$touba$com$PlaybackOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$application$khassida$touba$com$PlaylistResult;
    static final int[] $SwitchMap$application$khassida$touba$com$PlayerState;
    static final int[] $SwitchMap$application$khassida$touba$com$RepeatMode;

    static {
        // Each assignment has its own try. A constant absent from the loaded enum class raises
        // NoSuchFieldError, which only leaves that slot at 0 instead of failing class
        // initialization.
        try {
            $SwitchMap$application$khassida$touba$com$PlaybackOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlaybackOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$application$khassida$touba$com$PlaylistResult = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$application$khassida$touba$com$PlaylistResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlaylistResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlaylistResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        // Example: looking up PlayerState.Paused reads the slot at its ordinal and yields 4. A
        // state other than these four yields 0.
        $SwitchMap$application$khassida$touba$com$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$application$khassida$touba$com$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
