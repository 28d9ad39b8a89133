/*
 * Holds int lookup tables that map enum ordinals to small case numbers (1, 2, 3…), built once when
 * the class loads. Each table is sized to its enum's values().length, so every ordinal has a slot,
 * and constants not listed keep 0. Each assignment sits in its own try, so a NoSuchFieldError for
 * one constant leaves only that slot at 0 while the rest still fill.
 */
package application.khassida.touba.com;

final class EnumSwitchMaps {

    /**
     * Despite its name, this table is sized and indexed by PlaylistMode: SEQUENTIAL maps to 1 and
     * SHUFFLE to 2.
     */
    static final int[] $SwitchMap$application$khassida$touba$com$ShuffleMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$application$khassida$touba$com$PlaylistStatus;
    static final int[] $SwitchMap$application$khassida$touba$com$PlayerState;
    static final int[] $SwitchMap$application$khassida$touba$com$RepeatMode;

    static  {
        // The field initializer above runs before this block, so the array exists when these slots
        // are written.
        try {
            $SwitchMap$application$khassida$touba$com$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        
        try {
            $SwitchMap$application$khassida$touba$com$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        
        // ERROR_SAVING maps to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3.
        $SwitchMap$application$khassida$touba$com$PlaylistStatus = new int[PlaylistStatus.values().length];
        
        try {
            $SwitchMap$application$khassida$touba$com$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        
        try {
            $SwitchMap$application$khassida$touba$com$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        
        try {
            $SwitchMap$application$khassida$touba$com$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        
        // For example, PlayerState.Playing.ordinal() indexes a slot holding 3, and Paused indexes
        // a slot holding 4.
        $SwitchMap$application$khassida$touba$com$PlayerState = new int[PlayerState.values().length];
        
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        
        try {
            $SwitchMap$application$khassida$touba$com$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        
        // OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
        $SwitchMap$application$khassida$touba$com$RepeatMode = new int[RepeatMode.values().length];
        
        try {
            $SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        
        try {
            $SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        
        try {
            $SwitchMap$application$khassida$touba$com$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
    }
}
