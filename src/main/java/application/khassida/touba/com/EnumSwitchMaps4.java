/*
 * Holds four lookup tables that turn an enum constant's ordinal into a small case number, so
 * switches over PlaylistMode, PlaylistStatus, PlayerState and RepeatMode can branch on ints. Each
 * array is sized to its enum's values().length and filled once in the static initializer. Entries
 * not assigned stay 0.
 */
package application.khassida.touba.com;

final class EnumSwitchMaps4
{

    /**
     * The ShuffleMode, ErrorType, PlayerState and RepeatMode tables are indexed by the ordinals of
     * PlaylistMode, PlaylistStatus, PlayerState and RepeatMode respectively.
     */
    static final int $SwitchMap$application$khassida$touba$com$ShuffleMode[];
    static final int $SwitchMap$application$khassida$touba$com$ErrorType[];
    static final int $SwitchMap$application$khassida$touba$com$PlayerState[];
    static final int $SwitchMap$application$khassida$touba$com$RepeatMode[];

    static 
    {
        $SwitchMap$application$khassida$touba$com$ShuffleMode = new int[PlaylistMode.values().length];
        // Each assignment sits in its own try block, so a constant missing at run time
        // (NoSuchFieldError) leaves only that slot at 0 while the rest still fill.
        try
        {
            $SwitchMap$application$khassida$touba$com$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$application$khassida$touba$com$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        // PlaylistStatus constants other than the three errors map to 0. For example,
        // ERROR_LOADING gives 2, and any other status gives 0.
        $SwitchMap$application$khassida$touba$com$ErrorType = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$application$khassida$touba$com$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$application$khassida$touba$com$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$application$khassida$touba$com$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        // The four PlayerState cases run from 1 to 4 in the order Preparing, Stopped, Playing,
        // Paused, independent of their ordinals.
        $SwitchMap$application$khassida$touba$com$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError ignored) { }
        $SwitchMap$application$khassida$touba$com$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) { }
        try
        {
            $SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) { }
    }
}
