/*
 * Holds four int tables, each indexed by an enum constant's ordinal, that give the listed
 * constants case numbers from 1 upward. Slots for constants not listed stay 0. All tables are
 * built once in the static initialiser, top to bottom, when the class is first used.
 */
package application.khassida.touba.com;

// Lookup tables for switch statements over enum values
final class SwitchMapHolder {

    /**
     * Named for PlayOrder but sized and filled from PlaylistMode, so its length always equals
     * PlaylistMode.values().length; SEQUENTIAL maps to 1 and SHUFFLE to 2.
     */
    static final int[] $SwitchMap$application$khassida$touba$com$PlayOrder = new int[PlaylistMode
            .values().length];
    static final int[] $SwitchMap$application$khassida$touba$com$PlaylistError;
    static final int[] $SwitchMap$application$khassida$touba$com$PlayerState;
    static final int[] $SwitchMap$application$khassida$touba$com$LoopMode;

    static {
        // Each assignment has its own try, so a constant missing from the enum at run time throws
        // NoSuchFieldError only for that entry; the rest are still filled and the missing slot
        // keeps 0.
        try {
            $SwitchMap$application$khassida$touba$com$PlayOrder[PlaylistMode.SEQUENTIAL
                    .ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlayOrder[PlaylistMode.SHUFFLE
                    .ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        // Created from PlaylistStatus just before filling; a lookup with an ordinal past
        // values().length would throw ArrayIndexOutOfBoundsException.
        $SwitchMap$application$khassida$touba$com$PlaylistError = new int[PlaylistStatus
                .values().length];
        try {
            // ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get 1, 2 and 3; any other
            // PlaylistStatus reads as 0.
            $SwitchMap$application$khassida$touba$com$PlaylistError[PlaylistStatus.ERROR_SAVING
                    .ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlaylistError[PlaylistStatus.ERROR_LOADING
                    .ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlaylistError[PlaylistStatus.ERROR_EXPANDING
                    .ordinal()] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        // PlayerState numbering: Preparing 1, Stopped 2, Playing 3, Paused 4, so the slot at
        // Paused.ordinal() holds 4.
        $SwitchMap$application$khassida$touba$com$PlayerState = new int[PlayerState
                .values().length];
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Preparing
                    .ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Stopped
                    .ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Playing
                    .ordinal()] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Paused
                    .ordinal()] = 4;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        // Sized from RepeatMode though named LoopMode; OFF, ONE_TRACK and ALL_TRACKS get 1, 2 and
        // 3.
        $SwitchMap$application$khassida$touba$com$LoopMode = new int[RepeatMode
                .values().length];
        try {
            $SwitchMap$application$khassida$touba$com$LoopMode[RepeatMode.OFF
                    .ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$LoopMode[RepeatMode.ONE_TRACK
                    .ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            $SwitchMap$application$khassida$touba$com$LoopMode[RepeatMode.ALL_TRACKS
                    .ordinal()] = 3;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
    }
}
