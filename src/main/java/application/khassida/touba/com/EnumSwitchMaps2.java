/*
 * Holds four lookup tables that turn an enum constant's ordinal into a small case number starting
 * at 1, for PlaylistMode, PlaylistStatus, PlayerState and RepeatMode. They are filled once, when
 * the class is first initialized. Each table is sized by its enum's values().length, and any
 * ordinal not listed keeps the default 0. Every store sits in its own try block catching
 * NoSuchFieldError, so a constant missing at run time leaves its slot at 0 while the others still
 * load.
 */
package application.khassida.touba.com;

final class EnumSwitchMaps2
{

    EnumSwitchMaps2()
    {
    }

    /**
     * This table is sized and indexed by PlaylistMode. SEQUENTIAL maps to 1 and SHUFFLE to 2.
     */
    static final int $SwitchMap$application$khassida$touba$com$PlayOrder[] = new int[PlaylistMode.values().length];
    static final int $SwitchMap$application$khassida$touba$com$PlaylistStatus[];
    static final int $SwitchMap$application$khassida$touba$com$PlayerState[];
    static final int $SwitchMap$application$khassida$touba$com$RepeatMode[];

    static 
    {
        try
        {
            $SwitchMap$application$khassida$touba$com$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$application$khassida$touba$com$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        // Each later table is allocated just before its own entries are stored, inside the same
        // static block.
        $SwitchMap$application$khassida$touba$com$PlaylistStatus = new int[PlaylistStatus.values().length];
        try
        {
            // Only the three error statuses get numbers: ERROR_SAVING 1, ERROR_LOADING 2,
            // ERROR_EXPANDING 3. Every other status reads 0.
            $SwitchMap$application$khassida$touba$com$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$application$khassida$touba$com$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$application$khassida$touba$com$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        $SwitchMap$application$khassida$touba$com$PlayerState = new int[PlayerState.values().length];
        try
        {
            // The mapping is Preparing 1, Stopped 2, Playing 3, Paused 4. For example,
            // table[PlayerState.Playing.ordinal()] yields 3, whatever that ordinal is.
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) { }
        $SwitchMap$application$khassida$touba$com$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            // The mapping is OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
            $SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            $SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
    }
}
